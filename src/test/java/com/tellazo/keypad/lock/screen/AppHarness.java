/*
 * Gives each test a fresh world: the application and its preferences, a PromoServer serving files
 * written under a temporary folder, and an in-memory SQLite database. PhoneProvider answers
 * call-log, contacts and media queries from that database. Helpers drive the app as a user would:
 * build the settings or lock screen, tap preferences, type digits by touching label centres, and
 * read the next activity started.
 */
package com.tellazo.keypad.lock.screen;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellazo.keypad.lock.screen.helper.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import promoserver.PromoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the app, its preferences, the promo-server stand-in serving a temporary
 * folder, and the phone's call log, contacts and media store as one small SQLite-backed provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected MyPreferences prefs;
    private PromoServer server;
    /**
     * Static so that PhoneProvider, which Robolectric creates, can reach it; startHost replaces it
     * before each test.
     */
    static SQLiteDatabase phone;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new MyPreferences(app);
        server = new PromoServer(folder.getRoot());
        // A null path gives an in-memory database, which is gone once stopHost closes it.
        phone = SQLiteDatabase.create(null);
        // The columns mirror the CallLog.Calls fields the tests fill; type 3 is the platform's
        // missed-call type and new 1 marks a call as unseen.
        phone.execSQL("CREATE TABLE calls (name TEXT, number TEXT, type INTEGER, new INTEGER, date INTEGER)");
        phone.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT)");
        phone.execSQL("CREATE TABLE images (_id INTEGER, _data TEXT)");
        // One provider class answers all three authorities; query picks the table by authority.
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, "media");
    }

    @After
    public void stopHost() {
        server.stop();
        phone.close();
    }

    /** Serves body at http://hostAndPath. */
    protected void serve(String hostAndPath, String body) throws Exception {
        // Host and path become a path under the served root: "host/promo.json" is written to
        // root/host/promo.json.
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /** Serves a small PNG (60x100) at http://hostAndPath. */
    protected void serveImage(String hostAndPath) throws Exception {
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        // Files.copy does not replace by default, so serving the same path twice throws.
        Files.copy(Paths.get("stubs/promo-server/www/s12.postimg.org/xalnyoyz1/ios8finger.jpg"), file.toPath());
    }

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms plus a looper idle gives about five seconds; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected ActivityController<StartLockScreen> settings() {
        // Uses the launch intent so setup sees the same intent a launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartLockScreen.class, launch).setup();
    }

    /** Taps the settings screen's preference of that key. */
    protected static void click(StartLockScreen settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                // Passes the preference's index as the list position, the way a tap on that row
                // reaches the screen.
                screen.onItemClick(null, null, i, 0);
            }
        }
        // Runs the work the click posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock screen, with the second wallpaper and the given PIN saved. */
    protected MainActivity lock(String pin) {
        // Written before the activity is built, so anything read from preferences during setup
        // sees these values.
        prefs.savePreference("wallpaper", R.drawable.wallpaper2);
        prefs.savePreference("pin", pin);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the digits on the lock screen's keypad. */
    protected static void type(MainActivity lock, String digits) {
        // Page 0 of the slide adapter holds the keypad.
        type(lock.slideAdapter.getItem(0).getView(), digits);
    }

    /** Taps the keys that show those digits, once each of the ten digits is seen to stand in the middle of its key. */
    protected static void type(View keypad, String digits) {
        // Checks all ten digit labels before typing any, so a misplaced label fails the test
        // instead of a touch landing on the wrong control.
        for (char digit : "0123456789".toCharArray()) {
            assertCentred(findText(keypad, String.valueOf(digit)));
        }
        for (char digit : digits.toCharArray()) {
            tap(keypad, String.valueOf(digit));
        }
    }

    /** Touches the middle of the label that shows that word, as a finger would, through the label's frame. */
    protected static void tap(View root, String word) {
        TextView label = findText(root, word);
        assertCentred(label);
        ViewGroup frame = (ViewGroup) label.getParent();
        // getLeft and getTop are relative to the parent, so this is the label's centre in frame
        // coordinates: left 10 and width 40 give x = 30.
        float x = label.getLeft() + label.getWidth() / 2f;
        float y = label.getTop() + label.getHeight() / 2f;
        // A down and an up at one point make a tap; dispatching through the frame lets whatever
        // listens in it handle the touch.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The label's middle is its frame's middle, where the control under it is. */
    private static void assertCentred(TextView label) {
        View frame = (View) label.getParent();
        String says = label.getText() + " stands in the middle of its control";
        // Allows one pixel of difference on each axis.
        assertEquals(says, frame.getWidth() / 2f, label.getLeft() + label.getWidth() / 2f, 1f);
        assertEquals(says, frame.getHeight() / 2f, label.getTop() + label.getHeight() / 2f, 1f);
    }

    protected Intent nextStarted() {
        // Idles first so that starts posted to the main looper are recorded; each call takes one
        // recorded start, or null when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    protected static boolean startedClass(Intent intent, Class<? extends Activity> type) {
        // Compares class names because the intent carries a component name, not a class.
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The first view under root, root included, that matches; or null. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        // Depth-first with children in order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView findText(View root, String prefix) {
        // Matches by prefix, so "555" finds the row "555 (1)"; returns null when nothing matches.
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix));
    }

    public static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Call-log and media queries pass through with the caller's projection, selection and
            // order.
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                return phone.query("calls", projection, selection, args, null, null, order);
            }
            if (uri.getAuthority().equals("media")) {
                return phone.query("images", projection, selection, args, null, null, order);
            }
            // Any other authority is treated as a contacts phone lookup: the last path segment is
            // the number to match, and the caller's selection and order are ignored.
            return phone.query("contacts", projection, "number = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only here: writes change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
