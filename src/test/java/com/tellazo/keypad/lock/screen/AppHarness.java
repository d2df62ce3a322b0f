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
import android.provider.CallLog;
import android.provider.ContactsContract;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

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
    static SQLiteDatabase phone;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new MyPreferences(app);
        server = new PromoServer(folder.getRoot());
        phone = SQLiteDatabase.create(null);
        phone.execSQL("CREATE TABLE calls (name TEXT, number TEXT, type INTEGER, new INTEGER, date INTEGER)");
        phone.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT)");
        phone.execSQL("CREATE TABLE images (_id INTEGER, _data TEXT)");
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, "media");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves body at http://hostAndPath. */
    protected void serve(String hostAndPath, String body) throws Exception {
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /** Serves a small PNG (60x100) at http://hostAndPath. */
    protected void serveImage(String hostAndPath) throws Exception {
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/promo-server/www/s12.postimg.org/xalnyoyz1/ios8finger.jpg"), file.toPath());
    }

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    protected static boolean startedClass(Intent intent, Class<? extends Activity> type) {
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The TextView under root whose text starts with prefix, or null. */
    protected static TextView findText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                return phone.query("calls", projection, selection, args, null, null, order);
            }
            if (uri.getAuthority().equals("media")) {
                return phone.query("images", projection, selection, args, null, null, order);
            }
            return phone.query("contacts", projection, "number = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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
