/*
 * Shows a full-screen image ad for one app. Tapping the image opens that app's store page and
 * closes the screen, and tapping the exit image just closes it. The image address and target
 * package start from field defaults and are replaced by the intent extras "img" and "src" on a
 * fresh start. A progress dialog stays up while a background task downloads the bitmap, and
 * onPostExecute shows the image and dismisses the dialog.
 */
package ads.home.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tellazo.keypad.lock.screen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Interstitial extends Activity implements View.OnClickListener {

    ImageView ivexit, ivinterstitialad;

    Bitmap bmp;
    ProgressDialog progressDialog;
    Boolean on = true;
    String img = "http://s12.postimg.org/xalnyoyz1/ios8finger.jpg", src = "com.papa.ios8.fingerprint";
    String myUserKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);
        iniUI();

        // Extras are read only when there is no saved state. On recreation the new instance keeps
        // the field defaults, and an extras bundle that lacks a key sets that field to null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                img= extras.getString("img");
                src= extras.getString("src");
            }
        }

        // The dialog is created before execute so that onPostExecute always has a dialog to
        // dismiss.
        Task myTask = new Task(this);
        setProgressBarIndeterminateVisibility(true);
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading");
        myTask.execute("");
    }

    private void iniUI() {

        ivexit = (ImageView)findViewById(R.id.ivexit);
        ivinterstitialad = (ImageView)findViewById(R.id.ivinterstitialad);

        ivexit.setOnClickListener(this);
        ivinterstitialad.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both image views share this activity as their listener, so the view id tells which one
        // was tapped.
        switch(v.getId()) {
            case R.id.ivinterstitialad:

                goToMarket();
                finish();
                break;
            case R.id.ivexit:

                finish();
                break;
        }
    }

    class Task extends AsyncTask<String, Integer, String> {

        Context ctx;
        public Task(Context context) {
            ctx = context;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A null or malformed img throws MalformedURLException, and a network failure
                // throws IOException. Either way finish is requested from the background thread,
                // and onPostExecute still runs with bmp left null.
                URL url = new URL(img);
                InputStream inputStream = url.openConnection().getInputStream();
                bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                finish();
            } catch (IOException e) {

                e.printStackTrace();
                finish();
            }
            return "0";
        }

        protected void onPostExecute(String result) {

            setProgressBarIndeterminateVisibility(false);
            // When the download failed, bmp is null and the view simply shows no bitmap.
            ivinterstitialad.setImageBitmap(bmp);
            progressDialog.dismiss();

        }
    }

    private void goToMarket() {
        // src must be a package name, and it forms the store deep link for that app.
        Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ src));
        startActivity(browse);
    }
}
