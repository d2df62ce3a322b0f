package com.tellazo.keypad.lock.screen;

import android.support.v4.app.Fragment;

/**
 * The right page of the lock screen's pager. MainActivity sends the pager back to the centre as
 * soon as this page is selected, so it shows nothing.
 */
public class FRight extends Fragment {
}
