/*
 * Stand-in for the kankan wheel widget's adapter base (no registry serves the widget):
 * getItemsCount() is the number of items, getItem(index, parent) makes the view of one item.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    public abstract View getItem(int index, ViewGroup parent);
}
