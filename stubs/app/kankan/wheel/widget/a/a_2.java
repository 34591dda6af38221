/*
 * Stand-in for the kankan wheel widget's adapter base (no registry serves the widget):
 * a() is the number of items, a(index, parent) makes the view of one item.
 */
package kankan.wheel.widget.a;

import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 {

    public abstract int a();

    public abstract View a(int index, ViewGroup parent);
}
