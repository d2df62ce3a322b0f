/*
 * Shows a four-dot keypad and unlocks the host activity when the typed digits match the PIN saved
 * in preferences. onCreateView loads the PIN and inflates the keypad only when the PIN is longer
 * than two characters. Each digit image routes its click to onClick, which fills a dot and appends
 * the digit through addSymbol. At four digits checkPinNumber compares the entry with the stored
 * PIN: a match runs the action given earlier through setAction and finishes the activity, and a
 * miss vibrates, shakes the dots and clears the entry. The handler, dot counter and entered digits
 * are shared between these callbacks.
 */
package com.tellazo.keypad.lock.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellazo.keypad.lock.screen.helper.MyPreferences;
import com.notifymob.android.Notify;

public class FLeft extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private boolean ad_loaded = false;

	/**
	 * PIN read from the "pin" preference key; it stays empty until getPINcode runs.
	 */
	public String PIN = "";
	/**
	 * Digits typed since the last check. It grows by one digit per tap and is cleared after a
	 * wrong entry.
	 */
	private String currentPIN = "";

	/**
	 * Set through setAction before the PIN is entered; checkPinNumber reads it only on a match.
	 */
	private int intent_action = MainActivity.ACTION_NORMAL;
	private String intent_number = null;

	View view;

	private ImageView iv_dot[];

	private ImageView iv_one;
	private ImageView iv_two;
	private ImageView iv_three;
	private ImageView iv_four;
	private ImageView iv_five;
	private ImageView iv_six;
	private ImageView iv_seven;
	private ImageView iv_eight;
	private ImageView iv_nine;
	private ImageView iv_zero;
	MyPreferences myprefs;
	Notify notifyInstance;
	RelativeLayout mainLayout;

	Handler handler;
	/**
	 * Number of dots filled in the current group of four. It indexes iv_dot, so between taps it
	 * stays within 0 to 3.
	 */
	int numerOfDots = 0;

	int bad_pin = 0;

	/**
	 * Posted 800 ms after the fourth tap. It clears all dots and then refills numerOfDots of them,
	 * so digits tapped during the delay stay visible: one tap in that window leaves the first dot
	 * full.
	 */
	final Runnable resetDotsRunnable = new Runnable() {
		public void run() {
			for (ImageView image : iv_dot)
				image.setImageResource(R.drawable.emptydot);
			for (int i = 0; i < numerOfDots; i++)
				iv_dot[i].setImageResource(R.drawable.fulldot);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must run before the next line, because it also creates the myprefs instance used there.
		getPINcode();
		int numberr = myprefs.loadPreferenceInteger("ADS_NUMBER");

		// With a PIN of two characters or fewer nothing is inflated and view stays null, so no
		// keypad listeners or handler are set up.
		if (PIN.length() > 2) {
			// show pincode window
			view = inflater.inflate(R.layout.pincode, container, false);
			iniUI();

			handler = new Handler();

		}

		return view;

	}

	void getPINcode() {
		myprefs = new MyPreferences(getActivity().getApplicationContext());
		PIN = myprefs.loadPreferenceString("pin");
	}

	private void iniUI() {
		// Four dot views, matching the four-digit entry that addSymbol checks.
		iv_dot = new ImageView[4];
		iv_dot[0] = (ImageView) view.findViewById(R.id.iv_dot1);
		iv_dot[1] = (ImageView) view.findViewById(R.id.iv_dot2);
		iv_dot[2] = (ImageView) view.findViewById(R.id.iv_dot3);
		iv_dot[3] = (ImageView) view.findViewById(R.id.iv_dot4);

		iv_one = (ImageView) view.findViewById(R.id.iv_one);
		iv_two = (ImageView) view.findViewById(R.id.iv_two);
		iv_three = (ImageView) view.findViewById(R.id.iv_three);
		iv_four = (ImageView) view.findViewById(R.id.iv_four);
		iv_five = (ImageView) view.findViewById(R.id.iv_five);
		iv_six = (ImageView) view.findViewById(R.id.iv_six);
		iv_seven = (ImageView) view.findViewById(R.id.iv_seven);
		iv_eight = (ImageView) view.findViewById(R.id.iv_eight);
		iv_nine = (ImageView) view.findViewById(R.id.iv_nine);
		iv_zero = (ImageView) view.findViewById(R.id.iv_zero);

		iv_one.setOnClickListener(this);
		iv_one.setOnTouchListener(this);
		iv_two.setOnClickListener(this);
		iv_two.setOnTouchListener(this);
		iv_three.setOnClickListener(this);
		iv_three.setOnTouchListener(this);
		iv_four.setOnTouchListener(this);
		iv_five.setOnTouchListener(this);
		iv_six.setOnTouchListener(this);
		iv_seven.setOnTouchListener(this);
		iv_eight.setOnTouchListener(this);
		iv_nine.setOnTouchListener(this);
		iv_zero.setOnTouchListener(this);

		iv_four.setOnClickListener(this);
		iv_five.setOnClickListener(this);
		iv_six.setOnClickListener(this);
		iv_seven.setOnClickListener(this);
		iv_eight.setOnClickListener(this);
		iv_nine.setOnClickListener(this);
		iv_zero.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

			Log.d("numer of dots", Integer.toString(numerOfDots));
			// The dot is filled before the digit is added, so the fourth dot shows full until the
			// reset runnable clears it.
			iv_dot[numerOfDots].setImageResource(R.drawable.fulldot);
			numerOfDots++;
			if (numerOfDots == 4) {
				// Resetting to 0 here, not in the runnable, lets the next tap fill dot 0 again
				// even before the 800 ms reset runs.
				numerOfDots = 0;
				handler.postDelayed(resetDotsRunnable, 800);
			}

			switch (v.getId()) {
			case R.id.iv_one:
				addSymbol("1");
				break;
			case R.id.iv_two:
				addSymbol("2");
				break;
			case R.id.iv_three:
				addSymbol("3");
				break;
			case R.id.iv_four:
				addSymbol("4");
				break;
			case R.id.iv_five:
				addSymbol("5");
				break;
			case R.id.iv_six:
				addSymbol("6");
				break;
			case R.id.iv_seven:
				addSymbol("7");
				break;
			case R.id.iv_eight:
				addSymbol("8");
				break;
			case R.id.iv_nine:
				addSymbol("9");
				break;
			case R.id.iv_zero:
				addSymbol("0");
				break;
			}
		
	}

	// adds digit to current pincode
	private void addSymbol(String newSymbol) {

		// For example, after taps 1, 2, 3, 4 the string is "1234" and the check runs once. A wrong
		// entry is cleared in wrongPIN, so the next four taps start over.
		currentPIN += newSymbol;
		if (currentPIN.length() == 4)
			checkPinNumber();
	}

	public void checkPinNumber() {
		
			if (currentPIN.equalsIgnoreCase(PIN)) {
				// ACTION_NORMAL means a plain unlock, ACTION_NUMBER opens the call log and ACTION_SMS
				// opens SMS to intent_number. Any other value does nothing.
				if (intent_action != MainActivity.ACTION_NORMAL) {
					// there was intent action, we must now run it
					if (intent_action == MainActivity.ACTION_NUMBER) {
						// do call
						Intent intent = new Intent();
						// Opens the call log content type rather than dialing. The new activity is
						// started before this one finishes.
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setType("vnd.android.cursor.dir/calls");
						getActivity().startActivity(intent);
						getActivity().finish();
						// Called after finish so the closing screen fades out, with no enter
						// animation for the next one.
						getActivity().overridePendingTransition(0,
								R.anim.fade_out);

					} else if (intent_action == MainActivity.ACTION_SMS) {
						// do sms
						Intent smsIntent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri.fromParts(
										"sms", intent_number, null));
						getActivity().startActivity(smsIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(0,
								R.anim.fade_out);

					}
				} else {
					getActivity().finish();
					getActivity().overridePendingTransition(0, R.anim.fade_out);
				}
			} else {
				// bad pincode we should shake controller

				wrongPIN();
			}
	}

	private void wrongPIN() {
		Vibrator v = (Vibrator) getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrate for 500 milliseconds
		v.vibrate(500);
		// clear the entered pin
		currentPIN = "";
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		// Only the dots row shakes; the keypad stays in place.
		view.findViewById(R.id.dotsLayout_prefs).startAnimation(anim);
		// A new Notify instance is created on every wrong entry.
		notifyInstance = new Notify(getActivity(), "3fe94a");
		notifyInstance.startMarker("Start_Lock_Screen", 16);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			v.setPressed(true);
		else if (event.getAction() == MotionEvent.ACTION_UP)
			v.setPressed(false);

		// Returning false leaves the event unconsumed, so the click listener still fires on
		// release.
		return false;
	}

	/**
	 * Stores the action together with the number that the SMS branch addresses.
	 */
	public void setAction(int i, String number) {
		intent_action = i;
		intent_number = number;
	}

	/**
	 * Leaves any number set earlier unchanged.
	 */
	public void setAction(int i) {
		intent_action = i;
	}

}
