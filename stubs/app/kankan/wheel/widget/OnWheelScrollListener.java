/*
 * Stand-in for the kankan wheel widget's scroll listener (no registry serves the widget):
 * onScrollingFinished() is called once by a wheel when its scroll ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    /**
     * The library's method takes the WheelView and has an onScrollingStarted partner; this has
     * neither.
     */
    void onScrollingFinished();
}
