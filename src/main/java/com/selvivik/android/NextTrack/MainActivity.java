/*
 * Shows a seek bar for the held music volume and a button that switches track skipping on and off.
 * Both values live in the "VolumeNext" preferences, which the settings observer also reads:
 * "control" is the level it restores, and "ison" records whether the background service was
 * started. onCreate restores the bar and the button's look from those keys. Each click flips
 * "ison", saves the bar's level when turning on, and starts or stops the service to match.
 */
package com.selvivik.android.NextTrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity {
	
	SeekBar sb = null;
	Context lctx = this;
	/**
	 * The default of 7 matches the observer's fallback for "control", so both sides agree when
	 * nothing has been stored yet.
	 */
	int lockvolume = 7;
	private Intent myIntent = null;
	String lock = "off";
	
	Button regBt;
	
    private AdView adView;
    
    SharedPreferences volSettings;
	SharedPreferences.Editor prefEditor;

    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

			LinearLayout layout = findViewById(R.id.linearLayout);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		    adView.loadAd(adRequest);
		
		regBt = findViewById(R.id.registerBt);
		regBt.setOnClickListener(mRegisterListener);
		
		sb = findViewById(R.id.seekBar1);
		
		volSettings = lctx.getSharedPreferences("VolumeNext",
    			Context.MODE_PRIVATE);
		prefEditor = volSettings.edit();
		
		// A stored value other than "on" or "off" leaves the button's default background and makes
		// clicks do nothing.
		lock = volSettings.getString("ison", "off");
		lockvolume = volSettings.getInt("control", 7);
		
		sb.setProgress(lockvolume);
	
		if (lock.equals("off")) {
			regBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.unreg));
		} else if (lock.equals("on")) {
			regBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.reg));
		} 
		
	}
	
	
	View.OnClickListener mRegisterListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	// Rereads the stored state instead of trusting the field, so the toggle follows
	    	// whatever was last committed.
	    	lock = volSettings.getString("ison", "off");
	       	Log.d("lock", lock);
	    	
	    	if (lock.equals("off")) {
	    		
				SharedPreferences volSettings = 
						  getSharedPreferences("VolumeNext", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = volSettings.edit();
						// The level is saved only when switching on. Moving the bar while on has
						// no effect until the control is turned off and on again.
						prefEditor.putInt("control", sb.getProgress());
						prefEditor.putString("ison", "on");
						prefEditor.commit();	
	    		
				regBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.reg));
				
				Toast toast = Toast.makeText(lctx, "Volume Control On", 2000);
		        toast.show();
				
		        myIntent = new Intent(MainActivity.this, BackgroundService.class);
				startService(myIntent);
						
	    	} else if (lock.equals("on")) {
        		regBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.unreg));
				Toast toast = Toast.makeText(lctx, "Volume Control Off", 2000);
		        toast.show();
						
	    		SharedPreferences volSettings = 
					  getSharedPreferences("VolumeNext", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = volSettings.edit();

					prefEditor.putString("ison", "off");
					prefEditor.commit();	
					
					myIntent = new Intent(MainActivity.this, BackgroundService.class);
					stopService(myIntent);	
	    	} 
			
	    }
	};
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		return true;
	}
	
}
