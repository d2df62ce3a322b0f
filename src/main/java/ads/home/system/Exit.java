/*
 * Shows the exit screen, with buttons to leave, to stop the prompt, to rate this app in the store,
 * or to browse the publisher's apps. A background task fetches from the promotion server whether
 * promotion is on and which publisher account to search for. The buttons for stopping the prompt
 * and for rating both store show=false in the private preferences file named by filename. Rating
 * also opens this app's store page. The market button opens a store search for the fetched account
 * and leaves the screen open.
 */
package ads.home.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tellazo.keypad.lock.screen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Exit extends Activity{

    /**
     * Public so that code deciding whether to show this screen can open the same preferences file
     * and read the show flag written here.
     */
    public static String filename = "MySharedData";
    SharedPreferences someData;
    Boolean on = true;
    String account = "";
    String myUserKey = "";


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returns false for every key without calling super, so Activity's default key handling,
        // which is how Back normally closes a screen, is not reached. The buttons are the way out.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        // The task does not touch someData, so starting it before the preferences are loaded is
        // harmless.
        Task mytask = new Task();
        mytask.execute("");

        someData = getSharedPreferences(filename, Context.MODE_PRIVATE);

        Button dont = (Button) findViewById(R.id.dont);
        Button rate = (Button) findViewById(R.id.rate);
        Button later = (Button) findViewById(R.id.later);
        Button market = (Button) findViewById(R.id.market);

        Context context = getApplicationContext();
        // Declared final so the anonymous listeners below can capture it.
        final String packageName = context.getPackageName();

        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        dont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                SharedPreferences.Editor editor = someData.edit();
                // commit writes synchronously, so the flag is stored before finish tears the
                // activity down.
                editor.putBoolean("show", false);
                editor.commit();

                finish();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SharedPreferences.Editor editor = someData.edit();
                editor.putBoolean("show", false);
                editor.commit();

                // Builds a store deep link from this app's own package name.
                Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));
                startActivity(browse);

                finish();
            }
        });


        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // account is filled in by Task in the background, so a tap before the task
                // finishes searches with the initial value. This button does not finish the
                // activity.
                Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:"+account));
                startActivity(browse);

            }
        });
    }

    class Task extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... params) {

            try {
                // Same user_key lookup as the other ad classes. A missing bundle or entry is
                // caught as NullPointerException, and myUserKey keeps its initial value.
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Object value = ai.metaData.get("user_key");
                myUserKey = value.toString();
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            }
            catch (NullPointerException e) {
                Log.e("metadata", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }

            Log.d("json", "exit.php?id=" + getApplication().getPackageName() + "&user=" + myUserKey);
            JSONObject json = RestClient.get("http://promo-server.example/inzynierka/selfpromo/exit.php?id=" + getApplication().getPackageName() + "&user=" + myUserKey);

            if(json != null){
                try {
                    // Any value other than 1 turns promotion off. A missing key throws
                    // JSONException before account is read, so account keeps its previous value.
                    if(json.getInt("on") == 1)
                        on = true;
                    else on = false;

                    account = json.getString("account");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "0";
        }

        /**
         * Runs on the UI thread after the fetch and only logs the values the task stored.
         */
        protected void onPostExecute(String result) {

            Log.d("account", account);
            Log.d("on", Boolean.toString(on));
        }


    }



}
