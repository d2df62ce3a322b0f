/*
 * Acts as a home-button trampoline with no layout. It reads the saved "launcher" package from the
 * "defaultLauncher" preferences. It opens HomeConfigurationMain when no package is saved or the
 * saved one is this app, and otherwise sends a HOME intent pinned to that package. Both paths then
 * broadcast a request to close system dialogs and finish.
 */
package com.tellazo.keypad.lock.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tellazo.keypad.lock.screen.home.HomeConfigurationMain;

public class HomeStartLockScreen extends Activity {
	
	private static final String PREFS_NAME = "defaultLauncher";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String launcher = getValue(getApplicationContext(), "launcher", "defaultValue");
		Log.d("launcher", launcher );
		// An unset value and this app's own package both go to configuration instead of a HOME
		// intent pinned to this app.
		if (launcher.equalsIgnoreCase("defaultValue") || launcher.equalsIgnoreCase(getPackageName())) {
			Intent newactivity = new Intent(getApplicationContext(),HomeConfigurationMain.class);
	        startActivity(newactivity);
		} else {
			
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.addCategory(Intent.CATEGORY_HOME);
			myIntent.addCategory(Intent.CATEGORY_DEFAULT);
			myIntent.setPackage(launcher);
			
			Log.e("launcher", launcher);
			startActivity(myIntent);
		}
		
		Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(i);
		finish();

	}
	
	/**
	 * Reads from the private "defaultLauncher" file rather than the default preferences, so the
	 * key must be written there.
	 */
	String getValue(Context context, String key, String defaultValue){
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    return settings.getString(key, defaultValue);
	}

}
