package com.tellazo.keypad.lock.screen;

import ads.home.system.Interstitial;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.tellazo.keypad.lock.screen.helper.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, started as the launcher, and what its preferences do. */
public class SettingsTest extends AppHarness {

    private ActivityController<StartLockScreen> settings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartLockScreen.class, launch).setup();
    }

    @Test
    public void firstStartStoresWallpaperStartsServiceAlarmAndInterstitial() {
        ActivityController<StartLockScreen> controller = settings();
        assertEquals(R.drawable.wallpaper1, prefs.loadPreferenceInteger("wallpaper"));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(30 * 3600000L, alarm.interval);
        assertTrue(startedClass(nextStarted(), Interstitial.class));
        assertTrue(ShadowLog.getLogsForTag("Notify").get(0).msg.contains("startMarker Start_Lock_Screen"));
        controller.destroy();
        assertTrue(ShadowLog.getLogsForTag("Notify").get(1).msg.contains("stopAllMarkers"));
    }
}
