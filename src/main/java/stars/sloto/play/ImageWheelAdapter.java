/*
 * Supplies a wheel widget with one image view per entry of a list of drawable resource ids. It
 * inflates the item layout and fills in its image each time the wheel asks for an item.
 */
package stars.sloto.play;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public final class ImageWheelAdapter extends AbstractWheelAdapter {

    private Context context;

    private int count;
    private LayoutInflater inflater;
    private ArrayList<Integer> images;

    public ImageWheelAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The count is taken once here, so entries added to or removed from the list later are not
        // seen by getItemsCount.
        count = images.size();
    }

    @Override
    public int getItemsCount() {
        return count;
    }

    @Override
    public View getItem(int index, ViewGroup group) {
        // A new view is inflated on every call. index must lie in 0..count-1, or the list lookup
        // throws.
        final View view = inflater.inflate(R.layout.item_list, group, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Drawable drw = ContextCompat.getDrawable(context, images.get(index));
        image.setImageDrawable(drw);
        return view;
    }
}
