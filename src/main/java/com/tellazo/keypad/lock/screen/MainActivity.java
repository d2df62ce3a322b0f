/*
 * Shows a three-page swipe screen over the system keyguard, with a wallpaper behind it and a
 * blurred copy of that wallpaper faded in while the user swipes toward the left page. onCreate
 * sets window flags before super.onCreate, loads the wallpaper (building two blur levels for the
 * built-in one), then wires a ViewPager whose adapter hands back fixed left, center and right
 * fragments. The page listener snaps the right page back to the center, closes the activity when
 * the user swipes left and the stored pin is shorter than two characters, and drives the
 * background tint and blur alpha from the scroll offset. A broadcast receiver registered in
 * onResume lets other code close the activity, and goToPin lets fragments jump to the left page
 * with an action.
 */
package com.tellazo.keypad.lock.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellazo.keypad.lock.screen.helper.MyPreferences;

import java.io.File;

public class MainActivity extends FragmentActivity {

    /**
     * Action string the KillActivity receiver is registered for; any broadcast carrying it
     * finishes this activity.
     */
    public static final String KILL_ACTIVITY = "com.papalab.pinlock.kill_activity";
    public static final String WALLPAPER_BG_COLOR = "wallpaper_bg_color";

    public static final String ADS_TIME = "ads_time";
    public static final int ADS_COUNT = 10;
    /**
     * Action codes handed to the left fragment's setAction: ACTION_NORMAL when the user returns to
     * the center, ACTION_NUMBER or ACTION_SMS from goToPin.
     */
    public static final int ACTION_NORMAL = 0;
    public static final int ACTION_NUMBER = 100;
    public static final int ACTION_SMS = 200;

    public static final long ADS_RECURENCE_TIME = 28800000; // 8 hours


    public static final String WALLPAPER = "wallpaper";
    public static final String WALLPAPER_CUSTOM = "wallpaper_custom";
    /**
     * Built once with the activity, so the same instance is registered in onResume and
     * unregistered in onDestroy.
     */
    private KillActivity killActivity = new KillActivity();
    /**
     * Gates the log helper; while true, every log call writes to logcat at debug level.
     */
    private boolean dev_mode = true;
    private ImageView backgroudn_image, blur_image;
    private MyPreferences pref;

    private static final String TAG = "MAIN_ACTIVITY_TEST";

    public SlidePagerAdapter slideAdapter;
    public ViewPager pager;

    private LinearLayout parent;
    private Bitmap bmp;
    /**
     * blur_bmp_1 (radius 12) is shown at zero alpha after loading; blur_bmp_2 (radius 24 applied
     * on top of blur_bmp_1) is swapped in while scrolling toward the left page. Both are assigned
     * only on the built-in wallpaper path.
     */
    private Bitmap blur_bmp_1, blur_bmp_2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because the no-title feature and the
        // fullscreen flag have to be set before the content view is created.
        pref = new MyPreferences(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the activity dismiss a non-secure keyguard while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (pref.loadPreferenceBoolean("block_notification_bar", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (pref.loadPreferenceInteger("ADS_NUMBER") == 0) {
            pref.savePreference("ADS_NUMBER", 0);
        }
        ads();
        parent = (LinearLayout) findViewById(R.id.main_parent);
        backgroudn_image = (ImageView) findViewById(R.id.imageView1);
        backgroudn_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blur_image = (ImageView) findViewById(R.id.imageView_blur);
        blur_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // blur_image must already be found here, because the built-in wallpaper path writes the
        // blurred bitmap into it.
        loadWallpapers(backgroudn_image);

        slideAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(slideAdapter);
        // Starts on the center page so the user can swipe either way; getItem maps position 1 to
        // the center fragment.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Listener state: alpha holds the scroll-driven value, pin is read once when the
            // listener is built, and currentPage tracks the last selected page.
            int alpha = 0;
            MyPreferences myprefs = new MyPreferences(getApplicationContext());
            String pin = myprefs.loadPreferenceString("pin");
            int currentPage = 1; // starts on the middle page

            @Override
            public void onPageSelected(int page) {

                // The right page is not kept: selecting it snaps straight back to the center.
                if (page == 2) {
                    pager.setCurrentItem(1);
                }
                // With fewer than two characters stored as the pin, swiping left closes the lock
                // screen with a fade instead of showing the PIN pad.
                if (page == 0 && pin.length() < 2) {
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }

                // Coming back from the PIN page to the center resets the left fragment's pending
                // action, so a later swipe left starts from the normal action.
                if (currentPage == 0 && page == 1) {
                    ((FLeft) slideAdapter.getItem(0)).setAction(ACTION_NORMAL);
                }

                currentPage = page;
            }

            @Override
            public void onPageScrolled(int position, float posOfset, int arg2) {

                // Tint and blur effects run only when the stored pin is longer than two
                // characters.
                if (pin.length() > 2) {
                    // alpha follows the offset but is floored at 100; for example offset 0.2 gives
                    // 51, raised to 100, so the black tint below is at most 155 of 255 opaque.
                    alpha = (int) (255 * posOfset);
                    if (alpha < 100) {
                        alpha = 100;
                    }
                    if (posOfset != 0 && position == 0) {
                        pager.setBackgroundColor(Color.argb(255 - alpha,
                                0, 0, 0
                        ));
                        blur_image.setImageBitmap(blur_bmp_2);

                        // Blur alpha works out to (1 + 2*(1 - offset)) - offset = 3 - 3*offset:
                        // offset 1 (center) gives 0, offset 2/3 gives 1, offset 0.5 gives 1.5.
                        float of = 1 + (1 - posOfset) * 2;
                        log("OF: " + of);
                        setMyAlpha(blur_image, of - posOfset);
                    } else if (position == 1) {
                        pager.setBackgroundColor(Color.argb(
                                0, 0, 0, 0
                        ));
                        blur_image.setImageBitmap(null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    private void ads() {
    }



    /**
     * Finishes the outer activity on any intent it receives; it is registered only for the
     * KILL_ACTIVITY action.
     */
    private class KillActivity extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

        public void finish() {
            MainActivity.this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause straight to the center fragment; getItem returns the adapter's held
        // instance.
        slideAdapter.getItem(1).onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume against KILL_ACTIVITY; onDestroy is the only place it is
        // unregistered.
        registerReceiver(killActivity, new IntentFilter(KILL_ACTIVITY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (killActivity != null) {
            unregisterReceiver(killActivity);
        }
    }

    // Listen for "home" press and just do nothing.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    // Swallow the home and volume keys; every other key, power included, goes on to the views
    // and onKeyDown.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            handled = false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            handled = true;
        } else {
            handled = false;
        }
        // Returning true stops dispatch here, so swallowed keys never reach the views or
        // onKeyDown.
        return handled || super.dispatchKeyEvent(event);
    }

    /**
     * Loads a wallpaper as the background. If this is the user-set custom
     * option, load that.
     */
    private void loadWallpapers(ImageView parent) {

        log("load wallpaper");
        if (pref == null) {
            new Exception("Preference are null");
        }
        // A non-empty WALLPAPER_CUSTOM path takes the custom-file route; an empty one uses the
        // resource id stored under WALLPAPER.
        if (!pref.loadPreferenceString(WALLPAPER_CUSTOM).equals("")) {

            File file = new File(pref.loadPreferenceString(WALLPAPER_CUSTOM));
            if (file.exists()) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the size check below costs no bitmap memory.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(
                        pref.loadPreferenceString(WALLPAPER_CUSTOM),
                        op);
                log("" + op.outWidth);
                log("" + op.outHeight);
                // Get phone measures

                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth(); // deprecated

                int height = display.getHeight(); // deprecated
                // Images larger than twice the screen are decoded at half size
                if (width * 2 >= op.outWidth && height * 2 >= op.outHeight) {
                    parent.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeFile(pref
                                    .loadPreferenceString(WALLPAPER_CUSTOM))));
                    log("ELSE");
                } else {
                    log("if");
                    // inJustDecodeBounds must be cleared or the decode returns no bitmap; with
                    // inSampleSize 2 a 3000x4000 file decodes to about 1500x2000.
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = 2;
                    parent.setImageDrawable(new BitmapDrawable(BitmapFactory
                            .decodeFile(pref
                                            .loadPreferenceString(WALLPAPER_CUSTOM),
                                    op)));
                }
            } else {
                log("ELSE");
                // A custom path is stored but the file is gone, so this falls back to the built-in
                // resource id; no blur bitmaps are built here.
                parent.setImageResource(pref.loadPreferenceInteger(WALLPAPER));
            }
        } else {
            Log.e("ELSE", "ELSE");
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The blur source is decoded at half size to cut the cost of blurring; the ImageView
            // itself gets the full resource below.
            op.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), pref.loadPreferenceInteger(WALLPAPER), op);

            blur_bmp_1 = blurBitmap(bmp, 12);
            // The stronger blur runs on the already blurred bitmap, so the two radii stack.
            blur_bmp_2 = blurBitmap(blur_bmp_1, 24);

            // The blur layer starts invisible; onPageScrolled raises its alpha.
            setMyAlpha(blur_image, 0);
            blur_image.setImageBitmap(blur_bmp_1);

            parent.setImageResource(pref.loadPreferenceInteger(WALLPAPER));
        }
    }

    /**
     * Blurs into a new ARGB_8888 bitmap of the same size, leaving the input untouched, and creates
     * and destroys a RenderScript context on each call. The radius must lie within
     * ScriptIntrinsicBlur's range of above 0 up to 25; callers pass 12 and 24.
     */
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        RenderScript rs = RenderScript.create(this);
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // U8_4 is the four-bytes-per-pixel element that matches ARGB_8888 pixels.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // Return the output
        allOut.copyTo(outBitmap);
        // Release the RenderScript context
        rs.destroy();
        return outBitmap;
    }

    private void log(String msg) {
        if (dev_mode)
            Log.d(TAG, msg);
    }


    /**
     * Changes currentView to pin and setAction what to do.
     */
    public void goToPin(int type, String number) {
        // Only ACTION_NUMBER and ACTION_SMS do anything; any other type leaves the pager where it
        // is. The pager smooth-scrolls to the PIN page before the action and number are set on the
        // left fragment.
        if (type == ACTION_NUMBER) {
            pager.setCurrentItem(0, true);
            ((FLeft) slideAdapter.getItem(0)).setAction(ACTION_NUMBER, number);
        }
        if (type == ACTION_SMS) {
            pager.setCurrentItem(0, true);
            ((FLeft) slideAdapter.getItem(0)).setAction(ACTION_SMS, number);
        }
    }

    /**
     * Sets the view's alpha; below API 11 this is done with a fill-after
     * alpha animation.
     */
    @SuppressLint("NewApi")
    public void setMyAlpha(View view, float alpha) {
        // From and to are the same value, so nothing visibly fades; fill-after keeps that alpha
        // once the 100 ms animation ends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(100);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Creates its three fragments once and returns the same instances from getItem, which is why
     * MainActivity can cast getItem(0) to FLeft and call it directly.
     */
    public class SlidePagerAdapter extends FragmentStatePagerAdapter {

        FLeft left;
        FCenter center;
        FRight right;

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
            left = new FLeft();
            center = new FCenter();
            right = new FRight();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to left, 2 to right, and every other position, 1 included, to
            // center.
            return position == 0 ? left : position == 2 ? right : center;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}
