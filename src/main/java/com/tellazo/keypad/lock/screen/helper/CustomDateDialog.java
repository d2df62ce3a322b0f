/*
 * Dialog preference with a date picker and a text field. When Save is pressed, it stores the
 * chosen date in milliseconds as DATE and the typed text as EVENT through MyPreferences.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.tellazo.keypad.lock.screen.R;

import java.util.Calendar;

public class CustomDateDialog extends DialogPreference implements DialogInterface.OnClickListener {
    private final boolean dev_mode = true;
    private Context ctx;
    private DatePicker dp;
    private EditText event_name;
    private MyPreferences preference;

    /**
     * The layout date_dialog must contain datePicker1 and editText1, which onBindDialogView looks
     * up.
     */
    public CustomDateDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        setDialogLayoutResource(R.layout.date_dialog);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // No title, only a Save button
        builder.setTitle(null);
        builder.setPositiveButton("Save", this);
        // Only the positive button is kept, and this class is its listener.
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onBindDialogView(View view) {
        // Grab view elements
        dp = (DatePicker) view.findViewById(R.id.datePicker1);
        event_name = (EditText) view.findViewById(R.id.editText1);
        // Created here, so onClick works only after the dialog view has been bound.
        preference = new MyPreferences(ctx);
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the dialog is closed
        super.onDialogClosed(positiveResult);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Grab user selection
                Calendar cal = Calendar.getInstance();
                // Calendar.getInstance() starts at the current moment and set changes only the
                // date, so the saved millis carry the current time of day.
                cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                long date = cal.getTimeInMillis();
                preference.savePreference("DATE", date);
                // get entered event name
                String event = event_name.getText().toString();
                preference.savePreference("EVENT", event);

                break;
        }

    }

    /**
     * Stores the resource id at index 0 of images_resource as "wallpaper".
     */
    public static void startWallpaper(Context ctx) {
        MyPreferences pref = new MyPreferences(ctx);
        pref.savePreference("wallpaper", ctx.getResources().obtainTypedArray(R.array.images_resource).getResourceId(0, 0));
    }

    private void log(String str) {
        if (dev_mode) {
            Log.d("CUSTOM_DIALOG_TEST", str);
        }
    }

    public void show() {
        // getDialog() returns null until the preference has created its dialog, so this only
        // reshows a dialog that already exists.
        this.getDialog().show();
    }
}
