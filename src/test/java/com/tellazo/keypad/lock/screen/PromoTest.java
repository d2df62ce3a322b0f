/*
 * Drives the app's promotional screens and notification-ad jobs under Robolectric against canned
 * HTTP answers. Each test first registers the JSON or image bodies a screen will fetch, then
 * builds the activity or fires the receiver, waits for the background work, and checks the market
 * intents started, the views filled, the stored flags or the posted notifications. A body must be
 * registered before the screen that fetches it is built, because the fetch starts during setup.
 * Opening settings also starts an interstitial, so a bare nextStarted() call after it clears that
 * intent before the one under test is read.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.AdActivity;
import ads.home.system.Exit;
import ads.home.system.Interstitial;
import ads.home.system.NotificationAd;
import ads.home.system.OtherApps;
import ads.home.system.RestClient;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promo jobs, against the promo-server stand-in. */
public class PromoTest extends AppHarness {

    /**
     * URLs are written without a scheme, in the host-then-path form that PromoServer resolves
     * against its folder.
     */
    private static final String NOTIFICATION = "promo-server.example/inzynierka/ads/notification.php";
    private static final String LOCKERS = "selfpromo.example/inzynierka/selfpromo/interstitiallockers.php";
    /**
     * Notification-ad template: the placeholders are the on flag, text, text_2 and the package
     * opened in the market.
     */
    private static final String AD = "{\"on\":%d,\"title\":\"Title\",\"text\":\"%s\",\"text_2\":\"%s\",\"icon\":\"ad3\",\"url\":\"%s\"}";

    /**
     * A pending or placeholder drawable fails this check, so polling with it waits until a bitmap
     * has actually been decoded into the view.
     */
    private static boolean showsImage(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    @Test
    public void otherLockScreensPageThroughPromoImagesAndOpenMarket() throws Exception {
        // The img and url lists are joined with "::" and paired by position, so page n opens the
        // market for the nth package.
        serve(LOCKERS, "{\"img\":\"http://img.example/1.png::http://img.example/2.png::http://img.example/3.png\","
                + "\"url\":\"a.one::a.two::a.three\"}");
        for (int i = 1; i <= 3; i++) {
            serveImage("img.example/" + i + ".png");
        }
        StartLockScreen settings = settings().get();
        nextStarted();
        click(settings, "other_lock_screens");
        // Built from the intent the click started, so the screen gets whatever extras the settings
        // screen passed.
        FullScreenInterstitial promo = Robolectric.buildActivity(FullScreenInterstitial.class, nextStarted()).setup().get();
        ViewPager pager = (ViewPager) promo.findViewById(R.id.dialog_android_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The pager exposes two pages while the feed has three images; moving to page 1 makes the
        // third appear, which the next wait checks.
        assertEquals(2, pager.getAdapter().getCount());
        promo.findViewById(R.id.dialog_android_btn_select).performClick();
        // Select on page 0 opens the details page of the first url entry, "a.one".
        assertEquals("market://details?id=a.one", nextStarted().getDataString());
        pager.setCurrentItem(1, true);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        promo.findViewById(R.id.dialog_android_btn_select).performClick();
        assertEquals("market://details?id=a.two", nextStarted().getDataString());
    }

    @Test
    public void otherLockScreensShowAOneImageFeedAndStayOnTheLastPageWhenNothingMoreLoads() throws Exception {
        serveImage("img.example/1.png");
        serveImage("img.example/2.png");
        serve(LOCKERS, "{\"img\":\"http://img.example/1.png\",\"url\":\"a.one\"}");
        // A one-image feed gives a single page and must not close the screen.
        FullScreenInterstitial one = Robolectric.buildActivity(FullScreenInterstitial.class).setup().get();
        ViewPager onePager = (ViewPager) one.findViewById(R.id.dialog_android_pager);
        waitFor(() -> onePager.getAdapter() != null);
        assertEquals(1, onePager.getAdapter().getCount());
        assertFalse(one.isFinishing());
        serve(LOCKERS, "{\"img\":\"http://img.example/1.png::http://img.example/2.png\",\"url\":\"a.one::a.two\"}");
        FullScreenInterstitial two = Robolectric.buildActivity(FullScreenInterstitial.class).setup().get();
        ViewPager pager = (ViewPager) two.findViewById(R.id.dialog_android_pager);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1, true);
        // Waits until three loads are logged under "Loaded", then checks that paging to the last
        // page left the pager on page 1.
        waitFor(() -> ShadowLog.getLogsForTag("Loaded").size() == 3);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void exitScreenClosesStoresShowAndOpensMarket() throws Exception {
        serve("promo-server.example/inzynierka/selfpromo/exit.php", "{\"on\":1,\"account\":\"Tellazo\"}");
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        // The "account" log marks that the exit feed has been read, so the market button sees the
        // fetched account.
        waitFor(() -> !ShadowLog.getLogsForTag("account").isEmpty());
        exit.findViewById(R.id.market).performClick();
        assertEquals("market://search?q=pub:Tellazo", nextStarted().getDataString());
        exit.findViewById(R.id.later).performClick();
        assertTrue(exit.isFinishing());
        // Both "dont" and "rate" must clear the "show" flag, which decides whether back on the
        // settings screen opens this exit screen.
        SharedPreferences shared = app.getSharedPreferences("MySharedData", 0);
        exit.findViewById(R.id.dont).performClick();
        assertFalse(shared.getBoolean("show", true));
        // The flag is reset so the rate click's own effect is seen; rate also opens the app's own
        // details page.
        shared.edit().putBoolean("show", true).commit();
        exit.findViewById(R.id.rate).performClick();
        assertFalse(shared.getBoolean("show", true));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void otherAppsShowsSixAppsOpensMarketAndClosesWhenOff() throws Exception {
        StringBuilder json = new StringBuilder("{\"on\":1");
        for (int i = 1; i <= 6; i++) {
            // Builds six numbered pairs, img1/url1 up to img6/url6, each image served.
            json.append(",\"img" + i + "\":\"http://img.example/" + i + ".png\",\"url" + i + "\":\"app.n" + i + "\"");
            serveImage("img.example/" + i + ".png");
        }
        serve("promo-server.example/inzynierka/selfpromo/otherapps.php", json + "}");
        OtherApps apps = Robolectric.buildActivity(OtherApps.class).setup().get();
        GridView grid = (GridView) apps.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        // View 5 is the last of the six, so a drawable there shows every slot was filled.
        assertNotNull(((ImageView) grid.getAdapter().getView(5, null, grid)).getDrawable());
        // Positions are zero-based: position 2 opens url3, "app.n3".
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=app.n3", nextStarted().getDataString());
        // With "on" set to 0 the screen is expected to close itself once the feed is read.
        serve("promo-server.example/inzynierka/selfpromo/otherapps.php", "{\"on\":0}");
        OtherApps off = Robolectric.buildActivity(OtherApps.class).setup().get();
        waitFor(off::isFinishing);
    }

    @Test
    public void interstitialShowsItsImageOpensMarketOnTapAndCloses() throws Exception {
        serveImage("s12.postimg.org/xalnyoyz1/ios8finger.jpg");
        settings();
        // Without extras the interstitial falls back to its built-in image and package, so that
        // image URL is served.
        Interstitial ad = Robolectric.buildActivity(Interstitial.class, nextStarted()).setup().get();
        ImageView image = (ImageView) ad.findViewById(R.id.ivinterstitialad);
        waitFor(() -> showsImage(image));
        image.performClick();
        assertEquals("market://details?id=com.papa.ios8.fingerprint", nextStarted().getDataString());
        assertTrue(ad.isFinishing());

        serveImage("img.example/x.png");
        // The "img" and "src" extras replace the built-in image and the package opened on tap.
        Intent intent = new Intent(app, Interstitial.class).putExtra("img", "http://img.example/x.png").putExtra("src", "app.x");
        Interstitial other = Robolectric.buildActivity(Interstitial.class, intent).setup().get();
        waitFor(() -> showsImage((ImageView) other.findViewById(R.id.ivinterstitialad)));
        assertFalse(other.isFinishing());
        // Tapping the "X" control closes the screen without opening the market.
        tap(other.getWindow().getDecorView(), "X");
        assertTrue(other.isFinishing());

        // An executor that drops every task keeps the image load from ever finishing, which shows
        // that "X" closes the screen even while loading.
        ShadowPausedAsyncTask.overrideExecutor(imageStillLoading -> { });
        Interstitial loading = Robolectric.buildActivity(Interstitial.class).setup().get();
        tap(loading.getWindow().getDecorView(), "X");
        assertTrue(loading.isFinishing());
    }

    @Test
    public void notificationAdOnAlarmFlashesAdActivityAndPostsMarketNotification() throws Exception {
        serve(NOTIFICATION, String.format(AD, 1, "Hello", "World", "com.some.app"));
        // Firing the scheduled pending intent and idling the main looper stands for the alarm
        // going off after 30.
        new NotificationAd().setAlarm(app, 30);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // The alarm first starts AdActivity; the notification follows once the background fetch
        // returns.
        assertTrue(startedClass(nextStarted(), AdActivity.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The "icon" name "ad3" maps to that drawable, text_2 becomes the content text, and the
        // tap opens the market for the url package.
        assertEquals(R.drawable.ad3, notification.icon);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("World", shadowOf(notification).getContentText());
        assertEquals("market://details?id=com.some.app", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void notificationAdSkipsInstalledOffOrShortAdsAndCancelAlarmRemovesIt() throws Exception {
        // Running tasks at once makes each onReceive finish before the next body replaces the
        // served ad.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Three ads that must all be dropped: one for this app's own package, one switched off,
        // and one with the shorter texts "Hi" and "Yo".
        for (String ad : new String[] {String.format(AD, 1, "Hello", "World", app.getPackageName()),
                String.format(AD, 0, "Hello", "World", "com.some.app"), String.format(AD, 1, "Hi", "Yo", "com.some.app")}) {
            serve(NOTIFICATION, ad);
            new NotificationAd().onReceive(app, new Intent(app, NotificationAd.class));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new NotificationAd().setAlarm(app, 30);
        // Cancelling after scheduling must leave no alarm queued.
        new NotificationAd().cancelAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void notificationAdLeavesTheMainThreadWhileTheServerIsSilent() throws Exception {
        // Port 0 binds any free port; pointing the HTTP proxy at a socket that never answers makes
        // each request hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            // A server that takes the connection and never answers; it is closed after three seconds at the latest.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // Closing the socket after three seconds frees any connection still stuck on it.
            Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 3, TimeUnit.SECONDS);
            long start = System.nanoTime();
            new NotificationAd().onReceive(app, new Intent(app, NotificationAd.class));
            // onReceive must return within two seconds while the request hangs, so the fetch must
            // not run on the calling thread.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        }
    }

    @Test
    public void lockScreenShowsDialogAdUnlessItsAppIsInstalled() throws Exception {
        serveImage("img.example/icon.png");
        String ad = "{\"on\":1,\"title\":\"Ad title\",\"text\":\"Ad text\",\"icon\":\"http://img.example/icon.png\",\"url\":\"%s\"}";
        serve("promo-server.example/inzynierka/ads/dialog.php", String.format(ad, "com.ad.app"));
        // Item 1 of the slide adapter is the lock screen's middle page, where the dialog ad is
        // shown.
        View centre = lock("").slideAdapter.getItem(1).getView();
        waitFor(() -> findText(centre, "Ad title") != null);
        // The ad text's parent is the clickable row that holds the icon and opens the market.
        View row = (View) findText(centre, "Ad text").getParent();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertNotNull(((ImageView) find(row, v -> v instanceof ImageView)).getDrawable());
        row.performClick();
        assertEquals("market://details?id=com.ad.app", nextStarted().getDataString());

        serve("promo-server.example/inzynierka/ads/dialog.php", String.format(ad, app.getPackageName()));
        View installed = lock("").slideAdapter.getItem(1).getView();
        // Two "POSTEXECUTED" entries mean both lock screens in this test finished their fetch, so
        // the missing title is a decision and not a slow load.
        waitFor(() -> ShadowLog.getLogsForTag("DIALOG AD").stream().filter(l -> l.msg.equals("POSTEXECUTED")).count() == 2);
        assertNull(findText(installed, "Ad title"));
    }

    @Test
    public void restClientGivesNullOnMissingOrBadJsonAndCallersKeepDefaults() throws Exception {
        // An unserved URL gets a 404 and unparsable JSON gets null; the exit screen then keeps an
        // empty account, so its search ends at "pub:".
        assertNull(RestClient.get("http://promo-server.example/none.php"));
        serve("promo-server.example/inzynierka/selfpromo/exit.php", "not json");
        assertNull(RestClient.get("http://promo-server.example/inzynierka/selfpromo/exit.php"));
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("account").isEmpty());
        exit.findViewById(R.id.market).performClick();
        assertEquals("market://search?q=pub:", nextStarted().getDataString());
        // No feed is served for the lockers URL here, so the screen shows the connection toast and
        // closes.
        FullScreenInterstitial promo = Robolectric.buildActivity(FullScreenInterstitial.class).setup().get();
        waitFor(() -> "Problem with Internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(promo.isFinishing());
    }
}
