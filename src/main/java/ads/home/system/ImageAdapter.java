/*
 * Feeds a grid one image per cell from two parallel arrays: images gives each cell's drawable, and
 * urls gives the item that getItem returns for the same position.
 */
package ads.home.system;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter of OtherApps: one app image a cell; each cell's item is that app's package.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private Drawable[] images;
    private String[] urls;

    public ImageAdapter(Context context, Drawable[] images, String[] urls) {
        this.context = context;
        this.images = images;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The count comes from images alone, so urls must be at least as long for getItem to
        // answer every position.
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as an ImageView; adjustViewBounds keeps each image's aspect
        // ratio.
        ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
        image.setAdjustViewBounds(true);
        image.setImageDrawable(images[position]);
        return image;
    }
}
