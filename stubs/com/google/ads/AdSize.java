// Stand-in for the ad SDK's AdSize: the one size that MainActivity asks for.
package com.google.ads;

public final class AdSize {
	/**
	 * This holds no dimensions, unlike the SDK's banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
