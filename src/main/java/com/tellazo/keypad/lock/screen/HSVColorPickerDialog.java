/*
 * Shows a preview swatch above three seek bars that all edit one shared hsv array in place. Each
 * bar move rewrites one component and repaints the preview, and OK converts that same array into
 * the colour handed to the listener. Cancel only closes the dialog. The array is filled from
 * initialColor before any bar is built, since each bar reads its starting position from it.
 */
package com.tellazo.keypad.lock.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: a preview above three bars for hue, saturation and value. OK hands the shown
 * colour to the listener.
 */
public class HSVColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * Hue in degrees 0 to 360, saturation and value from 0 to 1, as Color.colorToHSV lays them
     * out.
     */
    private final float[] hsv = new float[3];
    private View preview;

    public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        // Must run before bar(), which sets each bar's starting progress from hsv.
        Color.colorToHSV(initialColor, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        // A full-width swatch 120 pixels tall.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        layout.addView(bar(context, 0, 360));
        layout.addView(bar(context, 1, 100));
        layout.addView(bar(context, 2, 100));
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The colour is read when OK is pressed, so it reflects the last bar moves.
                listener.colorSelected(Color.HSVToColor(hsv));
            }
        });
        // With a null listener the negative button only dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /** A bar for one HSV component: hue in degrees, saturation and value in hundredths. */
    private SeekBar bar(Context context, final int component, int max) {
        // Progress is an integer, so saturation and value are scaled by 100: a saturation of 0.42
        // shows as progress 42, and progress 42 becomes 0.42 again. Hue uses its degrees
        // unchanged.
        final float scale = component == 0 ? 1 : 100;
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(Math.round(hsv[component] * scale));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[component] = progress / scale;
                preview.setBackgroundColor(Color.HSVToColor(hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }
}
