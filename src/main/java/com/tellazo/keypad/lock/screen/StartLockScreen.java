/*
 * Settings screen for the keypad lock: it loads the preference XML, registers this activity as
 * click or change listener on each preference, and starts or stops LockScreenService according to
 * the saved "run" flag. On the first launch it stores the first bundled wallpaper and sets
 * first_run, so later launches skip that step. Choices are saved through MyPreferences. Turning
 * the PIN off clears the stored pin, the gallery picker's result becomes a file path saved as
 * wallpaper_custom, and the color dialog saves TEXT_COLOR. The back key opens one of two
 * activities, chosen by a flag in the MySharedData file, and then finishes.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.AdsSystem;
import ads.home.system.Exit;
import ads.home.system.NotificationAd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.tellazo.keypad.lock.screen.helper.CustomDialog;
import com.tellazo.keypad.lock.screen.helper.LockScreenService;
import com.tellazo.keypad.lock.screen.helper.MyPreferences;
import com.tellazo.keypad.lock.screen.home.HomeConfigurationMain;
import com.notifymob.android.Notify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StartLockScreen extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * These key strings must match the keys in R.xml.preference, because onCreate looks each one
     * up with findPreference and calls a setter on the result at once; a key missing from the XML
     * yields null there and onCreate throws.
     */
    private static final String OTHER_LOCKERS = "other_lock_screens";
    private static final String PIN = "pref_pin";
    private static final String PIN_ENABLE = "pref_pin_enable";
    private static final String PREF_COLOR_PICKER = "pref_color_picker";
    private static final String PREF_GALLERY_CHOSSER = "pref_gallery_choser";
    private static final String PREF_GALLERY_APP = "pref_gallery_app";
    private static final String PREF_LOCKSCREEN_USE = "pref_lockscreen_use";
    private static final String PREF_SIMPLIFER = "pref_simplifer";
    private static final String RUN = "run";
    public static final String WALLPAPER = "wallpaper";
    private static final String FIRST_RUN = "first_run";
    private static final String OVERRIDE_HOME = "pref_override_home";
    /**
     * Request code that the gallery chooser is started with in onPreferenceClick.
     */
    private static final int PICK_IMG = 1001;
    private final boolean dev_mode = true;
    private PreferenceScreen prefScreen;
    private Preference otherLockers;
    private Preference prefpin, prefGallery, prefWallpaperApp, prefColorPicker, prefOverrideHome;
    /**
     * Key of the last clicked preference, overwritten on every click.
     */
    private String key;
    private CheckBoxPreference prefPinEnable, prefUse;
    private Intent mIntent;
    /**
     * Built once in onCreate and reused for both start and stop, so both calls target the same
     * LockScreenService.
     */
    private Intent intentServis;
    /**
     * Created first in onCreate; every later handler reads and writes settings through it.
     */
    private MyPreferences prefSave;
    private HSVColorPickerDialog hsv_dialog;
    private Preference prefInstruction;
    private Notify notifyInstance;
    /**
     * Name of the SharedPreferences file whose "show" flag decides where the back key leads.
     */
    public static String filename = "MySharedData";
    SharedPreferences SomeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        prefSave = new MyPreferences(getApplicationContext());
        // first_run defaults to false, so this block runs only until the flag below has been saved
        // once.
        if (!prefSave.loadPreferenceBoolean(FIRST_RUN, false)) {
            CustomDialog.startWallpaper(getApplicationContext());
            TypedArray typeArray = getResources().obtainTypedArray(R.array.images_resource);
            // Stores the resource id at index 0 of images_resource as the default wallpaper;
            // getResourceId returns 0 if that entry is not a resource.
            prefSave.savePreference(WALLPAPER, typeArray.getResourceId(0, 0));
            prefSave.savePreference(FIRST_RUN, true);
        }
        addPreferencesFromResource(R.xml.preference);
        prefScreen = getPreferenceScreen();
        otherLockers = getPreferenceScreen().findPreference(OTHER_LOCKERS);
        otherLockers.setOnPreferenceClickListener(this);
        prefpin = getPreferenceScreen().findPreference(PIN);
        prefpin.setOnPreferenceClickListener(this);
        prefPinEnable = (CheckBoxPreference) getPreferenceScreen().findPreference(PIN_ENABLE);
        prefPinEnable.setOnPreferenceChangeListener(this);
        prefUse = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_LOCKSCREEN_USE);
        prefUse.setOnPreferenceChangeListener(this);
        prefGallery = getPreferenceScreen().findPreference(PREF_GALLERY_CHOSSER);
        prefGallery.setOnPreferenceClickListener(this);
        prefWallpaperApp = getPreferenceScreen().findPreference(PREF_GALLERY_APP);
        prefWallpaperApp.setOnPreferenceClickListener(this);
        prefColorPicker = getPreferenceScreen().findPreference(PREF_COLOR_PICKER);
        prefColorPicker.setOnPreferenceClickListener(this);
        prefOverrideHome = getPreferenceScreen().findPreference(OVERRIDE_HOME);
        prefOverrideHome.setOnPreferenceClickListener(this);
        intentServis = new Intent(this, LockScreenService.class);
        // "run" defaults to true, so the service starts on every launch until the user unchecks
        // the lock screen option.
        if (prefSave.loadPreferenceBoolean(RUN, true)) {
            startService(intentServis);
        }
        // Must stay in onCreate, because onDestroy calls stopAllMarkers on the notifyInstance that
        // ads() creates.
        ads();
    }

    private void ads() {
        AdsSystem adSystem = new AdsSystem(this, false);
        NotificationAd noti = new NotificationAd();
        // The value 30 is passed to setAlarm as it stands.
        noti.setAlarm(getBaseContext(), 30);
        adSystem.showInterstitial();

        notifyInstance = new Notify(this, "YOUR_NOTIFY_APP_ID");
        notifyInstance.startMarker("Start_Lock_Screen", 16);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false at the end tells the framework not to apply the change itself, so each
        // branch calls setChecked, which stores the new value.
        if (preference.getKey().equals(PIN_ENABLE)) {
            prefPinEnable.setChecked((Boolean) newValue);
            if (prefPinEnable.isChecked()) {
                prefpin.setEnabled(true);
                startActivity(new Intent(this, PinPreference.class));
            } else {
                prefpin.setEnabled(false);
                MyPreferences myprefs = new MyPreferences(getApplicationContext());
                // Unchecking the PIN option also empties the stored pin, so turning it back on
                // sends the user to PinPreference to set a new one.
                myprefs.savePreference("pin", "");
            }
        }
        if (preference.getKey().equals(PREF_LOCKSCREEN_USE)) {
            prefUse.setChecked((Boolean) newValue);
            prefSave.savePreference(RUN, prefUse.isChecked());
            // RUN is read back right after saving it, so the value just saved decides whether the
            // service stops or starts.
            if (!prefSave.loadPreferenceBoolean(RUN, false)) {

                stopService();
            } else {
                startService(intentServis);
            }
        }
        return false;
    }

    /**
     * exit dialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is consumed. Other keys return false without reaching the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SomeData = getSharedPreferences(filename, Context.MODE_PRIVATE);
                // A missing "show" entry counts as true, so the Exit activity opens until
                // something stores false.
                Boolean DataResult = SomeData.getBoolean("show", true);

                if (DataResult == true) {
                    Intent goRate = new Intent(getBaseContext(), Exit.class);
                    startActivity(goRate);
                }

                if (DataResult == false) {
                    try {
                        // The target activity is loaded by name at run time; if the class cannot
                        // be found, the error is only printed and the screen still finishes.
                        Class c = Class.forName("ads.home.system.OtherApps");
                        Intent i = new Intent(this, c);
                        startActivity(i);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Runs for both branches, so this settings screen always closes on BACK.
                finish();
                return true;

        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each key is tested in its own if, not with else-if, and true is returned in every case
        // to mark the click as handled.
        key = preference.getKey();
        if (key.equals(PREF_GALLERY_CHOSSER)) {
            // API 19 and later use the document picker. Older versions use GET_CONTENT, and
            // onActivityResult reads those two kinds of result differently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // For latest versions API LEVEL 19+
                mIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                mIntent.setType("image/*");
                mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                mIntent = new Intent();
                mIntent.setType("image/*");
                mIntent.setAction(Intent.ACTION_GET_CONTENT);
            }
            // The picked image comes back in onActivityResult with request code PICK_IMG.
            startActivityForResult(Intent.createChooser(mIntent, "Select Picture"), PICK_IMG);
        }
        if (key.equals(OVERRIDE_HOME)) {
            startActivity(new Intent(this, HomeConfigurationMain.class));
        }
        if (key.equals(OTHER_LOCKERS)) {
            startActivity(new Intent(this, FullScreenInterstitial.class));
        }
        if (key.equals(PIN)) {
            Log.e("aaa", "pin");
            startActivity(new Intent(this, PinPreference.class));
        }
        if (key.equals(PREF_COLOR_PICKER)) {

            // The picker opens on 0xFFFFFF, and the chosen Integer is saved as TEXT_COLOR without
            // any conversion.
            hsv_dialog = new HSVColorPickerDialog(StartLockScreen.this, 0xFFFFFF,
                    new HSVColorPickerDialog.OnColorSelectedListener() {

                        @Override
                        public void colorSelected(Integer color) {
                            prefSave.savePreference("TEXT_COLOR", color);
                        }
                    });
            hsv_dialog.setTitle("Pick a color");
            hsv_dialog.show();
        }
        return true;
    }


    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == Activity.RESULT_OK) {
            // On API 19 and later the result is a document URI whose last segment has the form
            // type:id, so for "image:42" the split yields "42", which is then used as the
            // MediaStore _ID.
            Uri selectedImage = imageReturnedIntent.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String id = selectedImage.getLastPathSegment().split(":")[1];
                final String[] imageColumns = {MediaColumns.DATA};
                final String imageOrderBy = null;
                // The image table is searched on external storage when it is mounted, otherwise on
                // internal storage.
                Uri uri = getUri();
                String selectedImagePath = "path";
                // managedQuery leaves the cursor to the activity's lifecycle, which is why this
                // branch does not close it.
                Cursor imageCursor = managedQuery(uri, imageColumns, MediaStore.Images.Media._ID + "=" + id, null, imageOrderBy);
                if (imageCursor.moveToFirst()) {
                    // If no row matches, selectedImagePath keeps its initial value and that value
                    // is what gets saved.
                    selectedImagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaColumns.DATA));
                }
                prefSave.savePreference("wallpaper_custom", selectedImagePath);
            } else {
                String[] filePathColumn = {MediaColumns.DATA};
                // On older versions the returned content URI is queried directly for its DATA
                // column, and the cursor is closed right after the path is read.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                prefSave.savePreference("wallpaper_custom", filePath);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyInstance.stopAllMarkers();
    }

    private Uri getUri() {
        // Any storage state other than MEDIA_MOUNTED, compared ignoring case, sends the lookup to
        // INTERNAL_CONTENT_URI.
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private void stopService() {
        // Goes through the application context with the same intentServis that started the
        // service.
        getApplicationContext().stopService(intentServis);
    }


    private void log(String str) {
        if (dev_mode) {
            Log.d("PREFERENCE", str);
        }
    }

    /**
     * Averages red, green and blue over the bottom 30% of rows at full width. For a height of 100,
     * rows 70 to 99 are read.
     */
    private int[] getBitmapColors(Bitmap bmp) {
        int[] colors = new int[3];
        int redColors = 0;
        int greenColors = 0;
        int blueColor = 0;
        int pixelCount = 0;

        for (int y = (int) (bmp.getHeight() * 0.7); y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int c = bmp.getPixel(x, y);
                pixelCount++;
                redColors += Color.red(c);
                greenColors += Color.green(c);
                blueColor += Color.blue(c);
            }
        }
        // calculate average of bitmap r,g,b values
        colors[0] = redColors / pixelCount;
        colors[1] = greenColors / pixelCount;
        colors[2] = blueColor / pixelCount;

        log("red: " + colors[0] + "blue: " + colors[1] + "green: " + colors[2]);
        return colors;
    }

    /**
     * Reads only the image bounds first, then decodes with a power-of-two sample size that keeps
     * both sides at least 200. For 1600x1200 the loop halves to 800x600 and then 400x300, stops
     * because 150 < 200, and decodes with scale 4.
     */
    private Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        try {
            // decode image size
            File f = new File(path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
            // no pixels.
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            // find correct scale value
            final int REQUIRED_SIZE = 200;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A new stream is opened because the first one was used up by the bounds pass.
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

        } catch (FileNotFoundException e) {
        }
        // A missing file leaves bitmap null, and null is returned.
        return bitmap;
    }
}
