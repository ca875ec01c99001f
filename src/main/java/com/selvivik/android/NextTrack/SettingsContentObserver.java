/*
 * Turns volume key presses made with the screen off into next and previous track commands.
 * onChange compares the current music volume with the held level stored under "control". A higher
 * volume broadcasts a next command and a lower one a previous command, and cancelVolumeChange then
 * sets the volume back. Because that reset triggers onChange again, a "cancelrun" flag in the
 * shared preferences marks it, so the next call skips it and clears the flag. setContext must be
 * called before any change arrives, since every method reads lctx.
 */
package com.selvivik.android.NextTrack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;

public class SettingsContentObserver extends ContentObserver {
	
	long lastTimeofCall = 0;
	long lastTimeofUpdate = 0;
	
	long threshold_time = 10000;
	
	private Context lctx = null;
	
	int prevol = 0;
	int currentVolume = 0;
	int firstvalue = 0;
	
	int control = 0;
	
	String cancelrun = "";

	public SettingsContentObserver(Handler handler) {
		super(handler);
	}
	

	public void setContext(Context ctx) {
		lctx = ctx;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		AudioManager audio = (AudioManager) lctx
				.getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		SharedPreferences volSettings = lctx.getSharedPreferences("VolumeNext",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = volSettings.edit();
		
		control = volSettings.getInt("control", 7);
		cancelrun = volSettings.getString("cancelrun", "no");
		
		
		
		


		
		
		
		
		// Skip the change caused by our own volume reset
		if (cancelrun.equals("yes")) {
			prefEditor.putString("cancelrun", "no");
			prefEditor.commit();	
			
		} else {
		
		// Keeps the held level one step inside 0..15 so a press can land on either side of it. For
		// example, a stored 15 becomes 14, so a press up to 15 reads as higher and skips forward.
		if (control == 15) {
			control = 14;
		}
		
		if (control == 0) {
			control = 1;
		}
		
		

		
		
		
		
			// With the screen off, volume up skips to the next track and
			// volume down to the previous one, then the set level is restored
			PowerManager powermanager = (PowerManager)lctx.getSystemService(Context.POWER_SERVICE);
	        if (!powermanager.isScreenOn()) {
					// Example with control 7: a press up leaves volume 8, so next is sent; a press
					// down leaves 6, so previous is sent; at 7 nothing is sent.
					if (currentVolume > control) {
						Intent intent = new Intent();
						intent.setAction("com.android.music.musicservicecommand.next");
						intent.putExtra("command", "next");
						lctx.sendBroadcast(intent);

						
					} else if (currentVolume < control) {
						
						Intent i = new Intent();
						i.setAction("com.android.music.musicservicecommand.previous");
						i.putExtra("command", "previous");
						lctx.sendBroadcast(i);
						

					} 
					
	                // Only after a broadcast: at the held level no reset follows to clear the flag.
	                if (currentVolume != control) {
	                	cancelVolumeChange();
	                }
				
	        }
	        
		
	        }
		
	}

        
	/**
	 * Sets the music volume back to the held level, showing the volume UI, and flips the
	 * "cancelrun" flag. From no it becomes yes and false is returned; from yes it becomes no and
	 * true is returned.
	 */
	public boolean cancelVolumeChange() {
		boolean ret = false;
		
		
		
		
		
		AudioManager audio = (AudioManager) lctx
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, control, AudioManager.FLAG_SHOW_UI);
		
		SharedPreferences volSettings = lctx.getSharedPreferences("VolumeNext",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = volSettings.edit();
		
		 cancelrun = volSettings.getString("cancelrun", "no");
		
		if (cancelrun.equals("no")) {
		
			prefEditor.putString("cancelrun", "yes");
			prefEditor.commit();
						
			
		} else {
			
			prefEditor.putString("cancelrun", "no");
			prefEditor.commit();
			
			ret = true;
		}
		
		
		
		
		return ret;
	}
	
	/**
	 * Alternates on each call. With "ranalready" and "cancelrun" both no, it stores ranalready yes
	 * and returns false. Otherwise, including whenever "cancelrun" is yes, it stores ranalready no
	 * and returns true.
	 */
	public boolean ToggleRun() { 
		boolean pass = false;

		SharedPreferences volSettings;
		
		SharedPreferences.Editor prefEditor;
		
		volSettings = lctx.getSharedPreferences("VolumeNext",
				Context.MODE_PRIVATE);
		prefEditor = volSettings.edit();
		
		String ranAlready = volSettings.getString("ranalready", "no");
		cancelrun = volSettings.getString("cancelrun", "no");
		
		if (ranAlready.equals("yes") || cancelrun.equals("yes")) {
			ranAlready = "yes";
		}
		
		if (ranAlready.equals("no")) {
			
				volSettings = lctx.getSharedPreferences("VolumeNext",
					Context.MODE_PRIVATE);
				prefEditor = volSettings.edit();
				
			prefEditor.putString("ranalready", "yes");
			prefEditor.commit();
			
		} else { 
			
				volSettings = lctx.getSharedPreferences("VolumeNext",
					Context.MODE_PRIVATE);
				prefEditor = volSettings.edit();
				
			prefEditor.putString("ranalready", "no");
			prefEditor.commit();
			
			pass = true;  
		} 

		return pass;

	}
}
