/*
 * Exercises the lock screen end to end on top of AppHarness: the service's screen-off launch,
 * MainActivity's pages and key handling, PIN entry through the keypad, and the missed-call list
 * built from the SQLite call log and contacts. Each test builds its own lock screen with
 * lock(pin). Results are checked through activity state, started intents, the vibrator and log
 * output.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.AdActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellazo.keypad.lock.screen.helper.CallMissed;
import com.tellazo.keypad.lock.screen.helper.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock service, the lock screen, its keypad and its missed calls. */
public class LockScreenTest extends AppHarness {

    @Test
    public void screenOffStartsLockScreenWhileServiceRuns() {
        // create registers the receiver; the later destroy must stop any further launches.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = nextStarted();
        assertTrue(startedClass(started, MainActivity.class));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // No start after destroy shows the receiver is gone.
        assertNull(nextStarted());
    }

    @Test
    public void lockScreenShowsWallpaperOnCentrePageSpringsBackAndSwallowsKeys() {
        MainActivity lock = lock("");
        ImageView wallpaper = (ImageView) lock.findViewById(R.id.imageView1);
        assertEquals(R.drawable.wallpaper2, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        ImageView blur = (ImageView) lock.findViewById(R.id.imageView_blur);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // The blurred copy is expected at 45 pixels wide.
        assertEquals(45, blurred.getWidth());
        // The pager opens on page 1, the centre.
        assertEquals(1, lock.pager.getCurrentItem());
        // Home and volume keys are consumed; power is left to the system.
        assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
        // Page 2 snaps straight back to the centre without closing; with an empty PIN, reaching
        // page 0 finishes the lock screen at once.
        lock.pager.setCurrentItem(2);
        assertEquals(1, lock.pager.getCurrentItem());
        assertFalse(lock.isFinishing());
        lock.pager.setCurrentItem(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void killBroadcastClosesLockScreen() {
        MainActivity lock = lock("1357");
        // The kill broadcast is delivered on the main looper, hence the idle.
        app.sendBroadcast(new Intent(MainActivity.KILL_ACTIVITY));
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fullScreenLockWhenNotificationBarBlocked() {
        // The preference is tapped before the lock screen is built, so the screen opens with the
        // full-screen flag.
        click(settings().get(), "block_notification_bar");
        int flags = lock("").getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void keypadUnlocksWithRightPinOnlyAfterWrongEntryIsCleared() {
        MainActivity lock = lock("1357");
        // DPAD_LEFT moves to page 0, the keypad; with a PIN set, this does not finish the
        // activity.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, lock.pager.getCurrentItem());
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong four-digit entry gives a 500 ms vibration and a log line under the "Notify" tag.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowLog.getLogsForTag("Notify").get(0).msg.contains("startMarker Start_Lock_Screen"));
        ImageView dot = (ImageView) lock.slideAdapter.getItem(0).getView().findViewById(R.id.iv_dot1);
        assertEquals(R.drawable.fulldot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        // After 800 ms the dots clear, so "1" starts a fresh entry and "357" completes the right
        // PIN.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.emptydot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        type(lock, "1");
        assertEquals(R.drawable.fulldot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        type(lock, "357");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void missedCallLeadsThroughPinToCallLogOrSms() {
        // Two unseen missed calls (type 3, new 1); only 555 has a contact, so its row shows the
        // name and 777's row shows "777 (1)".
        phone.execSQL("INSERT INTO calls VALUES (null, '555', 3, 1, 100), (null, '777', 3, 1, 200)");
        phone.execSQL("INSERT INTO contacts VALUES ('555', 'Bob')");
        prefs.savePreference("TEXT_COLOR", Color.RED);
        MainActivity lock = lock("1357");
        TextView bob = findText(lock.slideAdapter.getItem(1).getView(), "Bob (1)");
        assertEquals(Color.RED, bob.getCurrentTextColor());
        // A tap moves to the keypad; the right PIN then opens the call log, recognised by its
        // directory MIME type.
        bob.performClick();
        assertEquals(0, lock.pager.getCurrentItem());
        type(lock, "1357");
        assertEquals("vnd.android.cursor.dir/calls", nextStarted().getType());
        assertTrue(lock.isFinishing());

        MainActivity again = lock("1357");
        // A long press leads, after the PIN, to an SMS intent for that number.
        findText(again.slideAdapter.getItem(1).getView(), "777 (1)").performLongClick();
        type(again, "1357");
        assertEquals(Uri.fromParts("sms", "777", null), nextStarted().getData());
    }

    @Test
    public void callMissedKeepsNewMissedCallsMergedPerNumberWithNameFoundWithoutPrefix() {
        // Rows: two unseen missed calls from +48123, a seen missed call from 555, and an unseen
        // incoming call from 777. Only +48123 remains, with a count of 2 and the later date 200,
        // and the contact stored as "123" still names it.
        phone.execSQL("INSERT INTO calls VALUES (null, '+48123', 3, 1, 100), (null, '+48123', 3, 1, 200),"
                + " (null, '555', 3, 0, 300), (null, '777', 1, 1, 400)");
        phone.execSQL("INSERT INTO contacts VALUES ('123', 'Anna')");
        List<CallMissed.CallMissedUser> calls = new CallMissed(app).listMissedCallUsers();
        assertEquals(1, calls.size());
        assertEquals("Anna", calls.get(0).getName());
        assertEquals(2, calls.get(0).getCount());
        assertEquals(200, calls.get(0).getDate());
    }

    @Test
    public void goToPinIgnoresOtherTypesAndSwipeBackDropsPendingAction() {
        MainActivity lock = lock("1357");
        // ACTION_NORMAL leaves the pager on the centre page.
        lock.goToPin(MainActivity.ACTION_NORMAL, "555");
        assertEquals(1, lock.pager.getCurrentItem());
        lock.goToPin(MainActivity.ACTION_SMS, "555");
        // Swiping back to the centre drops the pending SMS, so unlocking starts nothing.
        lock.pager.setCurrentItem(1);
        lock.pager.setCurrentItem(0);
        type(lock, "1357");
        assertNull(nextStarted());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void mockClassAndAdActivityCloseAtOnce() {
        // Both activities are expected to finish during onCreate.
        assertTrue(Robolectric.buildActivity(MockClass.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AdActivity.class).create().get().isFinishing());
    }
}
