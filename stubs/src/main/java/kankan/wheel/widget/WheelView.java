// Stand-in for android-wheel (kankan.wheel.widget.WheelView): a vertical picker showing visibleItems rows
// of its adapter around the current item, which sits in the middle row under the foreground drawable.
// Dragging moves the rows and a fling carries on; the wheel then settles on the row in the middle.
// Tapping a row tells the clicking listeners. Moves run for SCROLL_DURATION ms of main-looper time.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends FrameLayout {

    public static final int SCROLL_DURATION = 200;

    private final LinearLayout itemsLayout;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private Drawable centerDrawable;
    private GradientDrawable topShadow, bottomShadow;
    private boolean scrolling, dragging;
    private float downY, lastY, offset;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * android-wheel's setViewAdapter takes the WheelViewAdapter interface, but this stub accepts
     * only AbstractWheelTextAdapter subclasses.
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        itemsLayout.removeAllViews();
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An out-of-range index wraps on a cyclic wheel and is ignored otherwise. Animated, it scrolls there. */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
            return;
        }
        index = wrap(index);
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int delta = index - currentItem;
            if (cyclic && Math.abs(delta) > count / 2) {
                delta -= Integer.signum(delta) * count;
            }
            moveBy(delta, 0);
        } else {
            // android-wheel also tells its changing listeners about the new item here. This stub
            // has no changing listeners.
            currentItem = index;
            rebuild();
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = itemsCount();
        return cyclic && count > 0 ? ((index % count) + count) % count : index;
    }

    private int itemHeight() {
        View first = itemsLayout.getChildAt(0);
        if (first != null && first.getHeight() > 0) {
            return first.getHeight();
        }
        return Math.max(1, getHeight() / Math.max(1, visibleItems));
    }

    /** Fills the rows around the current item; rows outside a non-cyclic wheel are kept but hidden. */
    private void rebuild() {
        int count = itemsCount();
        int rows = count == 0 ? 0 : visibleItems;
        for (int row = 0; row < rows; row++) {
            View cached = itemsLayout.getChildAt(row);
            int index = wrap(currentItem - visibleItems / 2 + row);
            boolean valid = index >= 0 && index < count;
            // Rows past the ends of a non-cyclic wheel reuse the view for item 0 and are hidden.
            // android-wheel fills those rows from the adapter's getEmptyItem instead.
            View view = adapter.getItem(valid ? index : 0, cached, itemsLayout);
            view.setVisibility(valid ? VISIBLE : INVISIBLE);
            if (view != cached) {
                if (cached != null) {
                    itemsLayout.removeViewAt(row);
                }
                itemsLayout.addView(view, row);
            }
        }
        while (itemsLayout.getChildCount() > rows) {
            itemsLayout.removeViewAt(itemsLayout.getChildCount() - 1);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        offset = 0;
        itemsLayout.setTranslationY(0);
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /** Makes the item `items` rows away current and slides the rows there from where they are drawn now. */
    private void moveBy(int items, float fromOffset) {
        stopAnimation();
        startScrolling();
        int count = itemsCount();
        int target = cyclic ? wrap(currentItem + items) : Math.max(0, Math.min(count - 1, currentItem + items));
        int moved = cyclic ? items : target - currentItem;
        currentItem = target;
        rebuild();
        float from = moved * itemHeight() + fromOffset;
        if (from == 0 || !isAttachedToWindow()) {
            finishScrolling();
            return;
        }
        final ValueAnimator move = ValueAnimator.ofFloat(from, 0);
        move.setDuration(SCROLL_DURATION);
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                itemsLayout.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        move.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == move) {
                    animator = null;
                    finishScrolling();
                }
            }
        });
        animator = move;
        itemsLayout.setTranslationY(from);
        move.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // catching a moving wheel holds it where it is
                offset = itemsLayout.getTranslationY();
                stopAnimation();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    offset += y - lastY;
                    int count = itemsCount();
                    int before = currentItem;
                    while (offset > h / 2f && (cyclic || currentItem > 0)) {
                        currentItem = wrap(currentItem - 1);
                        offset -= h;
                    }
                    while (offset < -h / 2f && (cyclic || currentItem < count - 1)) {
                        currentItem = wrap(currentItem + 1);
                        offset += h;
                    }
                    if (!cyclic) {
                        offset = Math.max(currentItem == count - 1 ? 0 : -h, Math.min(currentItem == 0 ? 0 : h, offset));
                    }
                    if (currentItem != before) {
                        rebuild();
                    }
                    itemsLayout.setTranslationY(offset);
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    // A fling is approximated by the distance the release speed covers in
                    // SCROLL_DURATION ms, where android-wheel runs a decelerating Scroller fling.
                    // For example, 3000 px/s gives 600 px; with 60 px rows and an offset of 20,
                    // round(620 / 60) = 10, so the wheel moves ten items back.
                    float fling = Math.abs(velocity) > minFlingVelocity ? velocity * SCROLL_DURATION / 1000f : 0;
                    moveBy(-Math.round((offset + fling) / h), offset);
                } else {
                    if (scrolling) {
                        finishScrolling();
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        clickAt(event.getY());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void clickAt(float y) {
        float layoutY = y - itemsLayout.getTop() - itemsLayout.getTranslationY();
        for (int row = 0; row < itemsLayout.getChildCount(); row++) {
            View child = itemsLayout.getChildAt(row);
            if (layoutY >= child.getTop() && layoutY < child.getBottom() && child.getVisibility() == VISIBLE) {
                int index = wrap(currentItem - visibleItems / 2 + row);
                for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                    listener.onItemClicked(this, index);
                }
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rows keep their own height even when they overflow a short wheel: centred, the middle row
        // stays in the middle and the outer rows are clipped instead of squeezed.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(itemsLayout.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemsLayout.getChildCount() == 0) {
            return;
        }
        int top = getHeight() / 2 - itemHeight() / 2;
        int bottom = top + itemHeight();
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, bottom, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, top, getWidth(), bottom);
            centerDrawable.draw(canvas);
        }
    }
}
