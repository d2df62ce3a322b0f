/*
 * Stand-in for the NotifyMob ad SDK's Notify class, which can't be had here. It only keeps the
 * markers that are started and logs each call under the tag "Notify"; no ad is shown.
 */
package com.notifymob.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Notify {

    private static final String TAG = "Notify";
    private final String appId;
    private final List<String> markers = new ArrayList<String>();

    public Notify(Context context, String appId) {
        this.appId = appId;
    }

    public void startMarker(String name, int value) {
        markers.add(name);
        Log.i(TAG, appId + " startMarker " + name + " " + value);
    }

    public void stopAllMarkers() {
        Log.i(TAG, appId + " stopAllMarkers " + markers);
        markers.clear();
    }
}
