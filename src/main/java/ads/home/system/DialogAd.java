/*
 * Fetches one dialog ad for this app from the promotion server and keeps its title, text, icon
 * address, target url and downloaded icon for callers to read through the getters. Constructing
 * the object starts a background task right away. The task reads the user_key meta-data, queries
 * the server, parses the JSON and loads the icon image. When it ends, it tells the second page of
 * MainActivity's slideAdapter, an FCenter, to loadAds. Until then the getters return the initial
 * empty strings and a null drawable.
 */
package ads.home.system;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.tellazo.keypad.lock.screen.FCenter;
import com.tellazo.keypad.lock.screen.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogAd extends Activity {

    Boolean on = true;
    String title = "", text = "", url = "", icon = "";
    String myUserKey = "";
    Drawable drawable = null;
    Context context;

    /**
     * context must be a MainActivity, because onPostExecute casts it to reach slideAdapter.
     * showLogs runs before the task has fetched anything, so it logs the initial values.
     */
    public DialogAd(Context context)
    {
        this.context = context;
        LongOperation operation = new LongOperation();
        operation.execute("0");
        showLogs();
    }

    /**
     * Scans every installed application for an exact package-name match and stops at the first
     * hit. If nothing matches, it returns false.
     */
    public boolean packageexist(String targetPackage, Context context)
    {
        boolean found = false;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals(targetPackage))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    private void showLogs()
    {
        Log.d("on", Boolean.toString(on));
        Log.d("title", title);
        Log.d("text", text);
        Log.d("icon", icon);
        Log.d("url", url);
    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            ((FCenter)((MainActivity)context).slideAdapter.getItem(1)).loadAds();
            Log.e("DIALOG AD", "POSTEXECUTED");
        }

        @Override
        protected void onPreExecute() {
            Log.e("DIALOG AD", "PREEXECUTED");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A missing meta-data bundle or user_key entry throws NullPointerException, which
                // is caught below. myUserKey then keeps its initial value and is sent as the user
                // parameter.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Object value = ai.metaData.get("user_key");
                myUserKey = value.toString();
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            }
            catch (NullPointerException e) {
                Log.e("metadata", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }

            Log.d("json", "dialog.php?id=" + context.getPackageName() + "&user=" + myUserKey);
            JSONObject json = RestClient.get("http://promo-server.example/inzynierka/ads/dialog.php?id=" + context.getPackageName() + "&user=" + myUserKey);

            if(json != null){
                try {
                    // Any value other than 1 turns the ad off. A missing key throws JSONException,
                    // and every field after it keeps its previous value.
                    if(json.getInt("on") == 1) on = true; else on = false;

                    title = json.getString("title");
                    text = json.getString("text");
                    icon = json.getString("icon");
                    url = json.getString("url");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // An icon value that is not a usable URL, or a failed download, is only printed.
                // In that case drawable stays null and getIconDrawable returns null.
                InputStream inputStream = (InputStream)new URL(icon).getContent();
                Drawable d = Drawable.createFromStream(inputStream, "src name" );
                inputStream.close();
                drawable = d;
            }
            catch(Exception e) {
                System.out.println("Exc="+e);
            }

            return "0";
        }
    }

    public String getAdTitle() { return title; }

    public String getAdSummary() { return text; }

    public String getAdIcon() {return icon; }

    public String getAdUrl() { return url; }

    public Drawable getIconDrawable() {return drawable; }
}
