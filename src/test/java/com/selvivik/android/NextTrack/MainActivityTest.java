/*
 * Tests MainActivity under Robolectric by setting its seek bar, clicking its toggle button, and
 * checking four results: the shared preferences, the button's background drawable, the latest
 * toast, and the service start or stop requests the shadow application records. The preferences
 * file is state shared by the activity and the tests. A test that needs a stored state writes it
 * before setupActivity, because a freshly created activity shows the stored level and switch.
 */
package com.selvivik.android.NextTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Opens the same private "VolumeNext" file the app uses, so tests can seed state and read back
	 * what a click stored; SettingsContentObserverTest imports this too.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("VolumeNext", Context.MODE_PRIVATE);
	}

	/**
	 * Gets the resource id the button's background was inflated from, through the drawable shadow,
	 * so it can be compared with R.drawable.reg or R.drawable.unreg.
	 */
	static int background(MainActivity activity) {
		return shadowOf(activity.regBt.getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensWithStoredLevelAndSwitch() {
		// With empty preferences the activity is expected to open at level 7 with the unreg (off)
		// background.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(7, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(R.drawable.unreg, background(activity));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));

		// commit() writes synchronously, so the activity created on the next line already reads
		// "on" and 3.
		prefs().edit().putString("ison", "on").putInt("control", 3).commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(3, activity.sb.getProgress());
		assertEquals(R.drawable.reg, background(activity));
	}

	@Test
	public void clickWhileOffHoldsSeekBarLevelAndStartsService() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// While off, a click stores the seek bar's current level as "control" and switches on.
		activity.sb.setProgress(10);
		activity.regBt.performClick();

		assertEquals(10, prefs().getInt("control", 0));
		assertEquals("on", prefs().getString("ison", null));
		assertEquals(R.drawable.reg, background(activity));
		assertEquals("Volume Control On", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void clickWhileOnSwitchesOffAndStopsService() {
		prefs().edit().putString("ison", "on").putInt("control", 4).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// While on, a click only switches off: "control" keeps the stored 4 even though the seek
		// bar now reads 12.
		activity.sb.setProgress(12);
		activity.regBt.performClick();

		assertEquals("off", prefs().getString("ison", null));
		assertEquals(4, prefs().getInt("control", 0));
		assertEquals(R.drawable.unreg, background(activity));
		assertEquals("Volume Control Off", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
