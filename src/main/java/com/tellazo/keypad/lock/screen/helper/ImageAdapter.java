/*
 * Pages a ViewPager through a list of drawables. It builds a fresh ImageView for each page the
 * pager asks for and removes it when the pager releases it. The list is held, not copied, so
 * drawables appended to it show up as pages after notifyDataSetChanged.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager adapter that shows one image a page. The list may grow; notifyDataSetChanged then adds
 * the new pages.
 */
public class ImageAdapter extends PagerAdapter {

    private Context context;
    private List<Drawable> images;

    public ImageAdapter(Context context, List<Drawable> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // CENTER_CROP fills the page and trims whatever overflows.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageDrawable(images.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
