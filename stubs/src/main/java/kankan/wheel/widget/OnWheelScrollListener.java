// Stand-in for android-wheel (kankan.wheel.widget.OnWheelScrollListener): told when a WheelView starts
// moving (drag, fling or animated setCurrentItem) and when it has stopped on its new current item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
