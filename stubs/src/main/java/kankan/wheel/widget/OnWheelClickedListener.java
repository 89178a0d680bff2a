// Stand-in for android-wheel (kankan.wheel.widget.OnWheelClickedListener): a tap on a visible row of a WheelView.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
