/*
 * Turns an array of drawable resource ids into drawables once, in the constructor, and pages
 * through them with the parent adapter.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that shows one drawable resource a page.
 */
public class ImagePagerAdapter extends ImageAdapter {

    public ImagePagerAdapter(Context context, int[] images) {
        super(context, drawables(context, images));
    }

    /**
     * Static because it runs inside the super call, before this object exists; drawables keep the
     * array's order.
     */
    private static List<Drawable> drawables(Context context, int[] images) {
        List<Drawable> list = new ArrayList<Drawable>();
        for (int id : images) {
            list.add(context.getResources().getDrawable(id));
        }
        return list;
    }
}
