/*
 * Tests SettingsContentObserver, which BackgroundService registers on system settings. Each test
 * switches on through MainActivity, creates the started service, and then simulates volume key
 * presses. With the screen off, a music volume above the held level broadcasts a next-track
 * command and one below it broadcasts previous. Each broadcast is followed by a reset of the
 * volume to the held level. With the screen on, or at the held level, nothing is sent. The
 * "cancelrun" and "ranalready" preferences carry flags from one observer call to the next.
 */
package com.selvivik.android.NextTrack;

import static com.selvivik.android.NextTrack.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsContentObserverTest {

	Application app = RuntimeEnvironment.getApplication();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Set by switchOn, so a test can click the toggle again to switch off.
	 */
	MainActivity activity;

	/** Switches on at the held level from MainActivity and creates the service it starts. */
	ServiceController<BackgroundService> switchOn(int held) {
		activity = Robolectric.setupActivity(MainActivity.class);
		activity.sb.setProgress(held);
		activity.regBt.performClick();
		// Robolectric only records startService, so the service is built from the recorded intent,
		// and create() runs onCreate, which registers the observer.
		Intent started = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(BackgroundService.class, started).create();
	}

	/**
	 * Only valid after switchOn; with no registered observer, next() throws
	 * NoSuchElementException.
	 */
	SettingsContentObserver observer() {
		return (SettingsContentObserver) shadowOf(app.getContentResolver())
				.getContentObservers(Settings.System.CONTENT_URI).iterator().next();
	}

	void screenOn(boolean on) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
	}

	/** The volume changes as the host reports it: a settings notification, then the looper. */
	void volume(int level) {
		// The shadow AudioManager changes the level without notifying anyone, so the test sends
		// the settings change by hand.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		app.getContentResolver().notifyChange(
				Uri.parse("content://settings/system/volume_music_speaker"), null);
		// Runs the onChange call that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	int musicVolume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void serviceRegistersObserverUntilStopped() {
		ServiceController<BackgroundService> service = switchOn(7);
		assertEquals(1, shadowOf(app.getContentResolver())
				.getContentObservers(Settings.System.CONTENT_URI).size());
		// The service must have gone to the foreground with notification id 15478.
		assertEquals(15478, shadowOf(service.get()).getLastForegroundNotificationId());

		activity.regBt.performClick(); // stops the service
		// A click only records a stop request; destroy() runs onDestroy, which is what unregisters
		// the observer.
		service.destroy();
		assertTrue(shadowOf(app.getContentResolver())
				.getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	@Test
	public void screenOffVolumeUpSendsNextAndDownSendsPrevious() {
		switchOn(7);
		screenOn(false);

		// The music volume is 9, above the held 7: next is broadcast and the volume is put back to
		// 7.
		volume(9);
		Intent next = broadcasts().get(0);
		assertEquals("com.android.music.musicservicecommand.next", next.getAction());
		assertEquals("next", next.getStringExtra("command"));
		assertEquals(7, musicVolume());

		// The reset's own notification leaves "cancelrun" back at "no", ready for the next press.
		volume(7); // the app's own reset is skipped
		assertEquals(1, broadcasts().size());
		assertEquals("no", prefs().getString("cancelrun", null));

		volume(5);
		Intent previous = broadcasts().get(1);
		assertEquals("com.android.music.musicservicecommand.previous", previous.getAction());
		assertEquals("previous", previous.getStringExtra("command"));
		assertEquals(7, musicVolume());
	}

	@Test
	public void screenOnOrEqualLevelSendsNothing() {
		switchOn(7);
		// The screen is still on, so even a higher level is left as it is and nothing is
		// broadcast.
		volume(9);
		assertTrue(broadcasts().isEmpty());
		assertEquals(9, musicVolume());
		assertEquals("no", prefs().getString("cancelrun", "no"));

		screenOn(false);
		volume(7); // back at the held level
		assertTrue(broadcasts().isEmpty());
		volume(8); // the next press is still acted on
		assertEquals("com.android.music.musicservicecommand.next", broadcasts().get(0).getAction());
	}

	@Test
	public void heldLevelIsClampedToOneThroughFourteen() {
		// A held level of 15 is clamped to 14, so a volume of 15 counts as a press up and is reset
		// to 14.
		switchOn(15);
		screenOn(false);
		volume(15);
		assertEquals("com.android.music.musicservicecommand.next", broadcasts().get(0).getAction());
		assertEquals(14, musicVolume());

		volume(14); // own reset
		volume(14); // another setting changes at 14
		assertEquals(1, broadcasts().size());
		// A stored 0 is clamped to 1, so a volume of 0 counts as a press down and is reset to 1.
		prefs().edit().putInt("control", 0).commit();
		volume(0);
		assertEquals("com.android.music.musicservicecommand.previous", broadcasts().get(1).getAction());
		assertEquals(1, musicVolume());
		volume(1); // own reset
		volume(1); // another setting changes at 1
		assertEquals(2, broadcasts().size());
	}

	@Test
	public void cancelVolumeChangeFlipsFlag() {
		switchOn(7);
		// Each call flips "cancelrun": the first returns false and stores "yes", the second
		// returns true and stores "no".
		assertFalse(observer().cancelVolumeChange());
		assertEquals("yes", prefs().getString("cancelrun", null));
		assertTrue(observer().cancelVolumeChange());
		assertEquals("no", prefs().getString("cancelrun", null));
	}

	@Test
	public void toggleRunAlternatesAndCountsPendingCancel() {
		switchOn(7);
		SettingsContentObserver observer = observer();
		// Alternates false, true, false on successive calls.
		assertFalse(observer.ToggleRun());
		assertTrue(observer.ToggleRun());
		assertFalse(observer.ToggleRun());

		// With "cancelrun" seeded to "yes", the fourth call must return true and leave
		// "ranalready" at "no".
		prefs().edit().putString("cancelrun", "yes").commit();
		assertTrue(observer.ToggleRun());
		assertEquals("no", prefs().getString("ranalready", null));
	}
}
