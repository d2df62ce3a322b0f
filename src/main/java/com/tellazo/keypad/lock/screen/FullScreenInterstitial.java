/*
 * Shows a swipeable pager of promo images fetched from a remote JSON feed, where each image has a
 * store link. onCreate starts a Task behind a progress dialog. The first run calls json() to fill
 * the images and urls arrays and downloads the first images into the drawable list. onPostExecute
 * dismisses the dialog and creates or refreshes the ImageAdapter. When a scroll settles on the
 * last loaded page, addLocker starts another Task that appends one more image. The select button
 * opens the store entry whose index matches the current page. The loaded counter and the drawable
 * list are shared between the worker thread and the main thread.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.RestClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellazo.keypad.lock.screen.helper.ImageAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class FullScreenInterstitial extends Activity {

	ProgressDialog progressDialog;
	Task myTask;
	/**
	 * Downloaded images in feed order. The list is handed to ImageAdapter, so entries added later
	 * appear after notifyDataSetChanged.
	 */
	List<Drawable> drawable;
	ImageAdapter adapater;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sEditor;
	private TextView txt_android;
	private Button btn_select;
	private ViewPager pager;
	/**
	 * Highest index that the first Task run downloads.
	 */
	int firstLoad = 1;
	/**
	 * Index of the last image downloaded, which is also the last page the pager can show.
	 */
	int loaded = 0;

	String img = "";
	String url = "";

	String[] images = null;
	String[] urls = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawable = new ArrayList<Drawable>();

		myTask = new Task(this);
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(FullScreenInterstitial.this,
				"Please wait", "Loading");

		// The task starts before the layout is set. onPostExecute runs on the main thread only
		// after onCreate returns, so pager is assigned by then.
		myTask.execute("");

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_fullscreen_interstitial);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		sEditor = sharedPreferences.edit();

		pager = (ViewPager) findViewById(R.id.dialog_android_pager);
		btn_select = (Button) findViewById(R.id.dialog_android_btn_select);

		btn_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page i shows the i-th downloaded image, which came from images[i], so the same
				// index picks its store id in urls.
				goToMarket(urls[pager.getCurrentItem()]);

			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When the user settles onto the last loaded page, the next image is fetched.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {

					if (loaded == pager.getCurrentItem())
						addLocker();

				}

			}
		});

	}

	public void goToMarket(String src) {

		// src is used as the store package id.
		Intent browse = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + src));
		startActivity(browse);

	}

	@SuppressLint("NewApi")
	private void json() {
		try {
			// Lets network calls on the calling thread pass StrictMode checks.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			JSONObject json = RestClient
					.get("http://selfpromo.example/inzynierka/selfpromo/interstitiallockers.php");

			// A null response leaves img, url, images and urls at their earlier values.
			if (json != null) {

				try {
					img = json.getString("img");
					url = json.getString("url");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Both fields are lists joined by "::". For example, "a::b" splits into two
				// entries, and the two arrays are paired by index.
				images = img.split("::");
				urls = url.split("::");



			}

		} catch (Exception ex) {
			// json() runs on the task's worker thread, so the toast is shown from the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Problem with Internet connection", Toast.LENGTH_LONG).show();
				}
			});
			// Any failure in the fetch finishes the activity after the toast is posted.
			finish();
		}

	}

	void addLocker() {

		// Each call opens a new progress dialog, which the new task's onPostExecute dismisses.
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(FullScreenInterstitial.this,
				"Please wait", "Loading");
		myTask = new Task(this);
		myTask.execute("");

	}

	// Creating an asynchronous task to load images with URLs in the background.
		class Task extends AsyncTask<String, Integer, String> {
			Context ctx;

			public Task(Context context) {
				ctx = context;
			}

			@Override
			protected String doInBackground(String... strings) {

				// When loaded is 0, the task fetches the feed and the initial batch; otherwise it
				// appends one more image.
				if (loaded == 0) {
					json();

					// The first run fetches images 0..firstLoad (two images when firstLoad is 1, one
					// when the feed holds one), and loaded ends as the last index fetched.
					for (int i = 0; i <= firstLoad; i++) {
						try {
							// A feed of a single image stops after it.
							if (i == images.length)
								break;

							URL myUrl = new URL(images[i]);

							InputStream inputStream = (InputStream) myUrl
									.getContent();

							drawable.add(Drawable.createFromStream(inputStream,
									null));
							inputStream.close();

							loaded = i;
						} catch (Exception ex) {
							// A failed download finishes the activity, but the loop does not
							// break, so later indices are still tried.
							finish();

						}

					}
					// onPostExecute does not use the result string.
					return "0";
				} else {
					// For example, with three images and loaded at 1, index 2 is fetched and
					// loaded becomes 2. The next run finds 3 < 3 false, fetches nothing, and only
					// dismisses the dialog.
					if (loaded + 1 < images.length) {
						try {
							URL myUrl = new URL(images[loaded + 1]);

							InputStream inputStream = (InputStream) myUrl
									.getContent();

							drawable.add(Drawable.createFromStream(inputStream,
									null));
							inputStream.close();

							loaded++;

						} catch (Exception ex) {
							finish();
						}
					}

					return "0";
				}
			}

			@Override
			protected void onPostExecute(String data) {

				// Runs on the main thread, so the pager and the dialog can be touched here.
				setProgressBarIndeterminateVisibility(false);
				progressDialog.dismiss();
				try {
					// set adapter

					Log.e("Loaded", Integer.toString(loaded));

					// The adapter is created once, by the first run that loaded an image. Later
					// runs just refresh it with the appended drawables.
					if (adapater == null && !drawable.isEmpty()) {
						adapater = new ImageAdapter(getBaseContext(), drawable);
						pager.setAdapter(adapater);
					}

					// With no drawable and no adapter, adapater is still null here. The resulting
					// exception lands in the catch, which finishes the activity with a toast.
					adapater.notifyDataSetChanged();

				} catch (Exception ex) {
					finish();
					Toast.makeText(getApplicationContext(),
							"Problem with Internet connection", Toast.LENGTH_LONG).show();
				}

			}
		}
	
}
