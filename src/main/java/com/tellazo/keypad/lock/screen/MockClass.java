/*
 * Activity that finishes as soon as it is created and shows no content.
 */
package com.tellazo.keypad.lock.screen;

import android.app.Activity;
import android.os.Bundle;

public class MockClass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
