/*
 * Stand-in for the kankan wheel widget's WheelView (no registry serves the widget): a small working
 * wheel with the members the game calls. It shows the adapter's item views for the visible rows,
 * the current item in the middle; scroll(items, time) moves it item by item over that time, lands
 * on the current item plus items (indexes wrap around the adapter's count) and then tells each
 * listener once.
 */
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends LinearLayout {

    private final List<OnWheelScrollListener> listeners = new ArrayList<>();
    private AbstractWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 3;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        // This wraps any index; the library's wheel ignores an out-of-range index unless it is
        // cyclic.
        index = (index % count + count) % count;
        if (index != currentItem) {
            currentItem = index;
            showItems();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public void setVertical(boolean vertical) {
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    public void scroll(final int items, int time) {
        final int start = currentItem;
        ValueAnimator animator = ValueAnimator.ofInt(0, items);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentItem(start + (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setCurrentItem(start + items);
                for (OnWheelScrollListener listener : listeners) {
                    listener.onScrollingFinished();
                }
            }
        });
        animator.start();
    }

    // One row per visible item, the current one in the middle; rows past the ends are blank
    // unless the wheel is cyclic.
    private void showItems() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int row = 0; row < visibleItems && count > 0; row++) {
            int index = currentItem + row - visibleItems / 2;
            View item = cyclic || (index >= 0 && index < count)
                    ? adapter.getItem((index % count + count) % count, this) : new View(getContext());
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
