/*
 * Shows a grid of six promoted apps fetched from the promotion server. onCreate sizes the arrays
 * for six entries, shows a progress dialog and starts Task. Task reads user_key, fetches img1–img6
 * and url1–url6, and finishes the activity if promotion is off; otherwise it downloads each image
 * into the matching drawable slot. onPostExecute dismisses the dialog and builds an ImageAdapter
 * from drawable and url. Tapping a cell opens the store page of the package in the same url slot.
 */
package ads.home.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tellazo.keypad.lock.screen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherApps extends Activity {

    GridView gridView;
    Drawable[] drawable;
    String[] img, url;
    ProgressDialog progressDialog;
    Boolean on = true;
    String myUserKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherapps);

        // Six is also hard-coded in every loop in Task, so the array sizes and the loop bounds
        // must change together.
        img = new String[6];
        url = new String[6];
        drawable = new Drawable[6];

        // The activity is passed as ctx, which both ImageAdapter and goToMarket use.
        Task myTask = new Task(this);
        setProgressBarIndeterminateVisibility(true);
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading");
        gridView = (GridView) findViewById(R.id.gridView1);
        myTask.execute("");
    }

    class Task extends AsyncTask<String, Integer, String>{

        Context ctx;
        public Task(Context context) {
            ctx = context;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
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

            Log.d("json", "otherapps.php?id=" + getPackageName() + "&user=" + myUserKey);
            JSONObject json = RestClient.get("http://promo-server.example/inzynierka/selfpromo/otherapps.php?id=" + getPackageName() + "&user=" + myUserKey);

            if(json != null){
                try {
                    if(json.getInt("on") == 1)
                        on = true;
                    else on = false;

                    for(int i = 0; i < 6; i++) {
                        // Keys are 1-based: i=0 reads img1 and url1, and i=5 reads img6 and url6.
                        // A missing key throws JSONException and ends the loop, leaving the later
                        // slots null.
                        img[i] = json.getString("img" + Integer.toString(i + 1));
                        url[i] = json.getString("url" + Integer.toString(i + 1));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // finish only requests closing, so the method keeps running. The on check below is
            // what skips the downloads.
            if(!on)
                finish(); //zamykanie aktywności, jesli promocja wyłączona

            if(on){
                //pobieranie obrazków
                for(int i = 0; i < 6; i++){
                    try {
                        // Each slot is loaded on its own. A failed or null address leaves that
                        // drawable null while the other slots still load.
                        URL myUrl = new URL(img[i]);
                        InputStream inputStream = (InputStream) myUrl.getContent();
                        Drawable drawable_from_stream = Drawable.createFromStream(inputStream, null);
                        inputStream.close();

                        drawable[i] = drawable_from_stream;

                        Log.d("pobrano ", "obrazek"+Integer.toString(i));

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            return "0";
        }

        protected void onPostExecute(String result) {

            setProgressBarIndeterminateVisibility(false);
            // Dismissed before the on check, so the dialog closes whether or not the grid is
            // shown.
            progressDialog.dismiss();
            if(on)
            {
                // Any exception while logging the slots or setting up the grid closes the activity
                // instead of showing the grid.
                try{
                    Log.d("on", Boolean.toString(on));
                    for(int i = 0; i < 6; i++) {
                        Log.d("img", img[i]);
                        Log.d("url", url[i]);
                    }

                    gridView.setAdapter(new ImageAdapter(ctx, drawable, url));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // position is used directly as an index into url, the same array that
                            // was handed to the adapter.
                            goToMarket(url[position]);
                        }
                    });
                }
                catch(Exception e)
                {
                    finish();
                }
            }

        }

        public void goToMarket(String src) {
            Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ src));
            // ctx is the activity itself, so no new-task flag is needed.
            ctx.startActivity(browse);
        }
    }
}
