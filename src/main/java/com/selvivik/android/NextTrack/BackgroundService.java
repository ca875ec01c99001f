/*
 * Keeps a settings observer alive while the service runs. onCreate registers one observer and puts
 * the service in the foreground, and onDestroy unregisters that same instance, so the observer
 * lives exactly as long as the service.
 */
package com.selvivik.android.NextTrack;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

public class BackgroundService extends Service {
	
	/**
	 * Created in register and reused by unregister; the resolver only drops the observer if the
	 * same instance is passed to both calls.
	 */
	private SettingsContentObserver mSettingsContentObserver = null;

	@Override
	public void onCreate() {
		register(this);
	}

	public void register(Context ctx) {
		mSettingsContentObserver = new SettingsContentObserver(new Handler());
		mSettingsContentObserver.setContext(ctx);
		Uri uri_1 = Uri.parse("content://settings/system/volume_music_headset");
		Uri uri_2 = Uri.parse("content://settings/system/volume_music_speaker");
		Uri uri_3 = Uri
				.parse("content://settings/system/volume_music_last_audible_speaker");
		// Watches the whole system settings table, descendants included, so onChange fires for any
		// system setting change, not only music volume.
		ctx.getApplicationContext()
				.getContentResolver()
		.registerContentObserver(Settings.System.CONTENT_URI, true,
				mSettingsContentObserver);
		
		startForeground(15478, new Notification());
	}
	
	@Override
	public void onDestroy() {
		unregister(this);
		super.onDestroy();
	}
	
	public void unregister(Context ctx) {
		mSettingsContentObserver.setContext(ctx);
		ctx.getApplicationContext().getContentResolver()
		.unregisterContentObserver(mSettingsContentObserver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
}
