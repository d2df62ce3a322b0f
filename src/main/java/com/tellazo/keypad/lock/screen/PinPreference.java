/*
 * Lets the user set a four-digit PIN on a keypad of ten digit images. onCreate binds four dot
 * images and the digit views, and all the digit views share one click handler. Each click fills
 * the next dot, then appends its digit; at the fourth digit the PIN is stored under the "pin"
 * preference and the screen closes. The dot count and the PIN string advance together on every
 * click, so they stay equal.
 */
package com.tellazo.keypad.lock.screen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tellazo.keypad.lock.screen.helper.MyPreferences;

public class PinPreference extends Activity implements View.OnClickListener {

    Handler handler;
    private String currentPIN = "";
    // PIN views
    private ImageView iv_one, iv_two, iv_three, iv_four, iv_five, iv_six,
            iv_seven, iv_eight, iv_nine, iv_zero;
    /**
     * One dot per PIN digit; its length is the cap onClick checks.
     */
    private ImageView[] iv_dot;
    /**
     * Dots filled so far, 0 to 4; stays equal to currentPIN's length, since each of the ten
     * listening views adds one digit.
     */
    int numerOfDots = 0;
    String TAG = "PIN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_prefs);
        handler = new Handler();

        iv_dot = new ImageView[4];
        iv_dot[0] = (ImageView) findViewById(R.id.iv_dot1_prefs);
        iv_dot[1] = (ImageView) findViewById(R.id.iv_dot2_prefs);
        iv_dot[2] = (ImageView) findViewById(R.id.iv_dot3_prefs);
        iv_dot[3] = (ImageView) findViewById(R.id.iv_dot4_prefs);

        iv_one = (ImageView) findViewById(R.id.iv_one_prefs);
        iv_two = (ImageView) findViewById(R.id.iv_two_prefs);
        iv_three = (ImageView) findViewById(R.id.iv_three_prefs);
        iv_four = (ImageView) findViewById(R.id.iv_four_prefs);
        iv_five = (ImageView) findViewById(R.id.iv_five_prefs);
        iv_six = (ImageView) findViewById(R.id.iv_six_prefs);
        iv_seven = (ImageView) findViewById(R.id.iv_seven_prefs);
        iv_eight = (ImageView) findViewById(R.id.iv_eight_prefs);
        iv_nine = (ImageView) findViewById(R.id.iv_nine_prefs);
        iv_zero = (ImageView) findViewById(R.id.iv_zero_prefs);

        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_three.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_five.setOnClickListener(this);
        iv_six.setOnClickListener(this);
        iv_seven.setOnClickListener(this);
        iv_eight.setOnClickListener(this);
        iv_nine.setOnClickListener(this);
        iv_zero.setOnClickListener(this);
    }

    /**
     * Stores the PIN as a string under "pin", the key MainActivity's page listener reads, then
     * closes this screen.
     */
    void savePIN() {
        MyPreferences myprefs = new MyPreferences(getApplicationContext());
        myprefs.savePreference("pin", currentPIN);
        Log.v(TAG, "save");
        finish();
    }

    @Override
    public void onClick(View v) {
        Log.v("numer of dots", Integer.toString(numerOfDots));

        // The dot is filled before the digit is read, and the array holds only four dots. Any
        // clicks after the fourth, before the screen closes, are ignored.
        if (numerOfDots == iv_dot.length) {
            return;
        }
        iv_dot[numerOfDots].setImageResource(R.drawable.fulldot);
        numerOfDots++;

        switch (v.getId()) {
            case R.id.iv_one_prefs:
                addSymbol("1");
                break;
            case R.id.iv_two_prefs:
                addSymbol("2");
                break;
            case R.id.iv_three_prefs:
                addSymbol("3");
                break;
            case R.id.iv_four_prefs:
                addSymbol("4");
                break;
            case R.id.iv_five_prefs:
                addSymbol("5");
                break;
            case R.id.iv_six_prefs:
                addSymbol("6");
                break;
            case R.id.iv_seven_prefs:
                addSymbol("7");
                break;
            case R.id.iv_eight_prefs:
                addSymbol("8");
                break;
            case R.id.iv_nine_prefs:
                addSymbol("9");
                break;
            case R.id.iv_zero_prefs:
                addSymbol("0");
                break;
        }
    }

    private void addSymbol(String newSymbol) {
        Log.v(TAG, "LENGHT: " + currentPIN.length());
        currentPIN += newSymbol;
        Log.v(TAG, "LENGHT: " + currentPIN.length());
        // Exactly four digits trigger the save; onClick stops at four dots, so the string never
        // grows past four.
        if (currentPIN.length() == 4) {
            Log.v(TAG, "four");
            savePIN();
        }
    }
}
