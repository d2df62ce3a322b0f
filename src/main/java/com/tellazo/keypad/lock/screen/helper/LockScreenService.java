/*
 * Registers a screen-off receiver for as long as the service lives and uses it to launch
 * MainActivity each time the screen goes off.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tellazo.keypad.lock.screen.MainActivity;

/**
 * While running, starts the lock screen each time the screen turns off.
 */
public class LockScreenService extends Service {

    private BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one from it.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the launches once the service is destroyed.
        unregisterReceiver(screenOff);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
