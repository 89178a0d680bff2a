// Stand-in for android-wheel (kankan.wheel.widget.adapters.AbstractWheelTextAdapter): builds a WheelView row
// from an item layout (a plain TextView for NO_RESOURCE) and puts getItemText into its text view
// (the item text resource id, or the row itself when that is NO_RESOURCE and the row is a TextView).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, NO_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            // For NO_RESOURCE the stub builds a centred 24sp single-line TextView. android-wheel
            // builds that TextView only for its TEXT_VIEW_ITEM_RESOURCE default and gives no view
            // for NO_RESOURCE.
            if (itemResourceId == NO_RESOURCE) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(24);
                textView.setLines(1);
                view = textView;
            } else {
                view = inflater.inflate(itemResourceId, parent, false);
            }
        }
        TextView text = itemTextResourceId != NO_RESOURCE ? (TextView) view.findViewById(itemTextResourceId)
                : view instanceof TextView ? (TextView) view : null;
        if (text != null) {
            CharSequence itemText = getItemText(index);
            text.setText(itemText == null ? "" : itemText);
        }
        return view;
    }
}
