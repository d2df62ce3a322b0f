/*
 * Checks the settings screen, started as the launcher, and what each preference does: starting or
 * stopping the lock service, the PIN, the wallpaper, the text colour, the event date, the home
 * launcher and the back key. Each test opens settings through the harness, clicks a preference by
 * its key, and then reads the stored preference values, the started or stopped services and
 * intents, the latest dialog or ShadowLog. Intents are read in start order, so a bare
 * nextStarted() clears the interstitial that opening settings starts. The PIN, gallery and
 * wallpaper tests build a lock screen afterwards, to show it uses what settings stored.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.Exit;
import ads.home.system.Interstitial;
import ads.home.system.OtherApps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tellazo.keypad.lock.screen.helper.LockScreenService;
import com.tellazo.keypad.lock.screen.home.HomeConfigurationMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, started as the launcher, and what its preferences do. */
public class SettingsTest extends AppHarness {

    @Test
    public void firstStartStoresWallpaperStartsServiceAlarmAndInterstitial() {
        ActivityController<StartLockScreen> controller = settings();
        // First start stores wallpaper1 as the default wallpaper.
        assertEquals(R.drawable.wallpaper1, prefs.loadPreferenceInteger("wallpaper"));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // The repeating alarm's interval is 30 hours: 30 × 3,600,000 ms = 108,000,000 ms.
        assertEquals(30 * 3600000L, alarm.interval);
        assertTrue(startedClass(nextStarted(), Interstitial.class));
        // The Notify class logs "startMarker" when settings opens and "stopAllMarkers" on destroy,
        // so the log order shows both calls.
        assertTrue(ShadowLog.getLogsForTag("Notify").get(0).msg.contains("startMarker Start_Lock_Screen"));
        controller.destroy();
        assertTrue(ShadowLog.getLogsForTag("Notify").get(1).msg.contains("stopAllMarkers"));
    }

    @Test
    public void lockScreenUseStopsAndStartsServiceKeepingCheckboxAndRun() {
        StartLockScreen settings = settings().get();
        // Clears the start made on opening, so the later null check only sees what reopening does.
        shadowOf(app).getNextStartedService();
        click(settings, "pref_lockscreen_use");
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_lockscreen_use")).isChecked());
        // Unchecking also stores "run" as false, which keeps the service from starting when
        // settings opens again.
        assertFalse(prefs.loadPreferenceBoolean("run", true));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        settings();
        // Reopening with "run" false starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        click(settings, "pref_lockscreen_use");
        assertTrue(prefs.loadPreferenceBoolean("run", false));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pinEnableOpensPinScreenAndDisableClearsPin() {
        StartLockScreen settings = settings().get();
        nextStarted();
        Preference setPin = settings.findPreference("pref_pin");
        // "Set PIN" stays disabled until the enable box is checked.
        assertFalse(setPin.isEnabled());
        click(settings, "pref_pin_enable");
        assertTrue(setPin.isEnabled());
        assertTrue(startedClass(nextStarted(), PinPreference.class));
        prefs.savePreference("pin", "1357");
        click(settings, "pref_pin_enable");
        assertFalse(setPin.isEnabled());
        // Disabling the PIN both disables "Set PIN" and clears the stored PIN to an empty string.
        assertEquals("", prefs.loadPreferenceString("pin"));
    }

    @Test
    public void pinScreenStoresFourDigitsThatTheKeypadThenAccepts() {
        PinPreference pinScreen = Robolectric.buildActivity(PinPreference.class).setup().get();
        // Five digits are typed but only the first four, "2026", are stored, and the PIN screen
        // closes.
        type(pinScreen.getWindow().getDecorView(), "20261");
        assertEquals("2026", prefs.loadPreferenceString("pin"));
        assertTrue(pinScreen.isFinishing());
        MainActivity lock = lock(prefs.loadPreferenceString("pin"));
        // Page 0 holds the keypad; typing the stored PIN there unlocks and closes the lock screen.
        lock.pager.setCurrentItem(0);
        type(lock, "2026");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void galleryPickStoresMediaPathThatTheLockScreenShows() throws Exception {
        File picture = new File(folder.getRoot(), "picture.png");
        // A real PNG is copied so that the lock screen can decode the stored path.
        Files.copy(Paths.get("src/main/res/drawable/wallpaper1.png"), picture.toPath());
        // Row 42 of the images table is what the document URI "image:42" below resolves to.
        phone.execSQL("INSERT INTO images VALUES (42, ?)", new Object[] {picture.getPath()});
        StartLockScreen settings = settings().get();
        nextStarted();
        click(settings, "pref_gallery_choser");
        Intent chooser = nextStarted();
        // The chooser wraps an ACTION_OPEN_DOCUMENT intent, which is unwrapped here.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image:42")));
        assertEquals(picture.getPath(), prefs.loadPreferenceString("wallpaper_custom"));
        ImageView wallpaper = (ImageView) lock("").findViewById(R.id.imageView1);
        // The bitmap's source path shows the lock screen decoded the custom file and not a
        // built-in wallpaper.
        assertEquals(picture.getPath(), shadowOf(((BitmapDrawable) wallpaper.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void appWallpaperDialogSelectsCurrentPageWhichTheNextStartKeeps() {
        // A custom path is stored first so that picking a built-in wallpaper can be seen to clear
        // it.
        prefs.savePreference("wallpaper_custom", "/sdcard/old.png");
        StartLockScreen settings = settings().get();
        click(settings, "pref_gallery_app");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.custom_dialog_pager);
        // The dialog pages through two built-in wallpapers; page 1 is wallpaper2.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        dialog.findViewById(R.id.custom_dialog_btn_select).performClick();
        assertEquals(R.drawable.wallpaper2, prefs.loadPreferenceInteger("wallpaper"));
        assertEquals("", prefs.loadPreferenceString("wallpaper_custom"));
        assertFalse(dialog.isShowing());
        settings();
        // Reopening settings keeps the picked wallpaper instead of restoring the first-start
        // default.
        assertEquals(R.drawable.wallpaper2, prefs.loadPreferenceInteger("wallpaper"));
    }

    @Test
    public void colourPickerStoresPickedColour() {
        click(settings().get(), "pref_color_picker");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hue bar is the one with maximum 360; saturation is the 100-step bar that starts at
        // 0.
        SeekBar hue = (SeekBar) find(picker.getWindow().getDecorView(), v -> v instanceof SeekBar && ((SeekBar) v).getMax() == 360);
        SeekBar saturation = (SeekBar) find(picker.getWindow().getDecorView(),
                v -> v instanceof SeekBar && ((SeekBar) v).getMax() == 100 && ((SeekBar) v).getProgress() == 0);
        hue.setProgress(120);
        saturation.setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Hue 120 at full saturation, with brightness left untouched, gives 0xFF00FF00, which is
        // Color.GREEN.
        assertEquals(Color.GREEN, prefs.loadPreferenceInteger("TEXT_COLOR"));
    }

    @Test
    public void eventDateDialogSavesDateAndName() {
        click(settings().get(), "pref_event_date");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2027, 4, 9);
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Birthday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar saved = Calendar.getInstance();
        // The date is kept as milliseconds under "DATE" in the default shared preferences;
        // Calendar months count from 0, so 4 is May.
        saved.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(app).getLong("DATE", 0));
        assertEquals(2027, saved.get(Calendar.YEAR));
        assertEquals(4, saved.get(Calendar.MONTH));
        assertEquals(9, saved.get(Calendar.DAY_OF_MONTH));
        assertEquals("Birthday", prefs.loadPreferenceString("EVENT"));
    }

    @Test
    public void overrideHomeListsOtherHomeAppsAndStoresPicked() {
        StartLockScreen settings = settings().get();
        nextStarted();
        click(settings, "pref_override_home");
        Intent intent = nextStarted();
        assertTrue(startedClass(intent, HomeConfigurationMain.class));
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.launcher";
        other.nonLocalizedLabel = "Other";
        // Registers one other home app for the HOME intent, so the list shows exactly that entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        HomeConfigurationMain home = Robolectric.buildActivity(HomeConfigurationMain.class, intent).setup().get();
        assertEquals(1, home.getListAdapter().getCount());
        shadowOf(home.getListView()).performItemClick(0);
        // The picked package is stored under "launcher" in "defaultLauncher", and the screen
        // closes.
        assertEquals("com.other.launcher", app.getSharedPreferences("defaultLauncher", 0).getString("launcher", null));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeGoesToSavedLauncherElseToConfiguration() {
        HomeStartLockScreen home = Robolectric.buildActivity(HomeStartLockScreen.class).create().get();
        assertTrue(startedClass(nextStarted(), HomeConfigurationMain.class));
        // With no saved launcher, home first broadcasts close-system-dialogs, then opens the
        // configuration screen and finishes.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(home.isFinishing());
        // A saved launcher equal to this app's own package still leads to the configuration
        // screen.
        app.getSharedPreferences("defaultLauncher", 0).edit().putString("launcher", app.getPackageName()).commit();
        Robolectric.buildActivity(HomeStartLockScreen.class).create();
        assertTrue(startedClass(nextStarted(), HomeConfigurationMain.class));
        app.getSharedPreferences("defaultLauncher", 0).edit().putString("launcher", "com.other.launcher").commit();
        Robolectric.buildActivity(HomeStartLockScreen.class).create();
        // Any other saved package gets a HOME intent limited to that package.
        Intent launcher = nextStarted();
        assertEquals("com.other.launcher", launcher.getPackage());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOpensExitWhileShownElseOtherAppsAndCloses() {
        StartLockScreen settings = settings().get();
        nextStarted();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With "show" unset, back opens the exit screen and finishes settings.
        assertTrue(startedClass(nextStarted(), Exit.class));
        assertTrue(settings.isFinishing());
        // Once "show" is false, back opens the other-apps screen instead.
        app.getSharedPreferences("MySharedData", 0).edit().putBoolean("show", false).commit();
        settings = settings().get();
        nextStarted();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(startedClass(nextStarted(), OtherApps.class));
    }
}
