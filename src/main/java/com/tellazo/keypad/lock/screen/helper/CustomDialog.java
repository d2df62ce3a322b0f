/*
 * Dialog preference that lets the user page through the bundled wallpapers in the images_resource
 * array and pick one. onBindDialogView loads the array's resource ids, hands them to an
 * ImagePagerAdapter, and wires the layout's select button. That button saves the id of the visible
 * page as "wallpaper", empties "wallpaper_custom" and closes the dialog. The color and decode
 * helpers read the image at the pager's current position, so they need onBindDialogView to have
 * run first.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tellazo.keypad.lock.screen.R;

public class CustomDialog extends DialogPreference {
    private final boolean dev_mode = true;
    private int[] images;
    private Context ctx;
    private ViewPager pager;
    private Button btn_select;
    private MyPreferences preference;

    public CustomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        setDialogLayoutResource(R.layout.custom_dialog);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Removing Title space and buttons
        builder.setTitle(null);
        // With both buttons removed, the layout's own select button is the only control that saves
        // a choice.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onBindDialogView(View view) {
        // Grab view elements
        pager = (ViewPager) view.findViewById(R.id.custom_dialog_pager);
        btn_select = (Button) view.findViewById(R.id.custom_dialog_btn_select);
        preference = new MyPreferences(getContext());
        TypedArray typeArray = ctx.getResources().obtainTypedArray(R.array.images_resource);
        images = new int[typeArray.length()];
        for (int i = 0; i < images.length; i++) {
            // An entry that is not a resource yields 0 here.
            images[i] = typeArray.getResourceId(i, 0);
        }
        ImagePagerAdapter adpater = new ImagePagerAdapter(getContext(), images);
        pager.setAdapter(adpater);

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.savePreference("wallpaper", images[pager.getCurrentItem()]);
                // Empties the gallery path that StartLockScreen's picker stores under the same
                // key.
                preference.savePreference("wallpaper_custom", "");
                getDialog().dismiss();
            }
        });
        super.onBindDialogView(view);
    }


    /**
     * Called by StartLockScreen on first launch to store the first bundled wallpaper's resource
     * id.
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

    /**
     * Averages the bottom 30% of rows, then moves the HSV value by 0.3 toward the middle. A value
     * of 0.2 becomes 0.5, and a value of 0.8 becomes 0.5.
     */
    private int[] getBitmapColors(Bitmap bmp) {
        int[] colors = new int[3];
        int redColors = 0;
        int greenColors = 0;
        int blueColor = 0;
        int pixelCount = 0;

        for (int y = (int) (bmp.getHeight() * 0.7); y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int c = bmp.getPixel(x, y);
                pixelCount++;
                redColors += Color.red(c);
                greenColors += Color.green(c);
                blueColor += Color.blue(c);
            }
        }
        // calculate average of bitmap r,g,b values
        colors[0] = redColors / pixelCount;
        colors[1] = greenColors / pixelCount;
        colors[2] = blueColor / pixelCount;
        float[] hsv = new float[3];
        Color.RGBToHSV(colors[0], colors[1], colors[2], hsv);
        log(" " + hsv[0] + " " + hsv[1] + " " + hsv[2]);
        if (hsv[2] < 0.5) {
            hsv[2] += 0.3F;
        } else {
            hsv[2] -= 0.3F;
        }
        int color = Color.HSVToColor(hsv);
        colors[0] = Color.red(color);
        colors[1] = Color.green(color);
        colors[2] = Color.blue(color);

        log("red: " + colors[0] + "blue: " + colors[1] + "green: " + colors[2]);
        return colors;
    }

    /**
     * Decodes the pager's current image using the same halving as the file version. A 1600x1200
     * resource is decoded with inSampleSize 4, which gives about 400x300.
     */
    private Bitmap decodeFile() {
        Bitmap bitmap = null;

        // decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The bounds-only pass fills only outWidth and outHeight, which then set the sample size.
        BitmapFactory.decodeResource(ctx.getResources(), images[pager.getCurrentItem()],
                o);
        // find correct scale value
        final int REQUIRED_SIZE = 200;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        bitmap = BitmapFactory.decodeResource(ctx.getResources(), images[pager.getCurrentItem()],
                o2);
        return bitmap;
    }
}
