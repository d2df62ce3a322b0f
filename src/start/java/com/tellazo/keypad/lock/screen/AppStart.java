/*
 * Runs the whole app in Robolectric from its launch intent. It builds the launcher activity and
 * prints the titles on its preference screen. It then builds the activity that one started next
 * and waits for that activity's interstitial image to load. A PromoServer serves
 * stubs/promo-server/www for the run and is stopped in finally, even when a step throws.
 */
package com.tellazo.keypad.lock.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import promoserver.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, as Android would: the launcher activity that the
 * manifest names, with the promo-server stand-in serving stubs/promo-server/www. It prints the
 * settings screen's preferences and the activity that it started next, then opens that one.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PromoServer server = new PromoServer(new File("stubs/promo-server/www"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Asks the package manager, as a launcher would, so the activity built is the one the
            // manifest marks for launch.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity settings = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Started " + settings.getClass().getSimpleName() + ", its preferences:");
            // The cast expects the launcher activity to be StartLockScreen.
            PreferenceScreen screen = ((StartLockScreen) settings).getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                System.out.println("  " + screen.getPreference(i).getTitle());
            }
            // The settings activity starts the next one during setup; this reads the first start
            // still queued.
            Intent next = shadowOf(settings).getNextStartedActivity();
            System.out.println("It started next: " + next.getComponent().getClassName());
            Activity ad = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ImageView image = (ImageView) ad.findViewById(R.id.ivinterstitialad);
            // Polls up to 250 times with 20 ms sleeps, about five seconds, running main-looper
            // tasks each round so an image loaded in the background can be posted to the view.
            for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap() != null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            System.out.println("It shows the promo server's image, " + (shown == null ? "none"
                    : shown.getWidth() + "x" + shown.getHeight()));
        } finally {
            server.stop();
        }
    }
}
