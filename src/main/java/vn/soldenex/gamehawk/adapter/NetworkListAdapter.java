/*
 * Feeds a list view with network rows, each showing an icon loaded through Util.setImagePicasso, a
 * name, a check mark and a divider. The caller picks a row with setSelectedItemPosition, which
 * keeps that item and redraws the list. getView then shows the check only on the row whose item
 * equals the kept one, and hides the divider under the last row. The list passed in is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.NetworkItem;

public class NetworkListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<NetworkItem> list;

    /**
     * Null until setSelectedItemPosition is first called, so no row shows a check before then.
     */
    private NetworkItem selectedItem;

    public NetworkListAdapter(ArrayList<NetworkItem> itemList, Context context) {
        this.context = context;
        list = itemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Stores the item rather than the index, so the check follows that item through equals(). The
     * position must be within 0..getCount()-1 or list.get throws.
     */
    public void setSelectedItemPosition(int position) {
        selectedItem = list.get(position);
        notifyDataSetChanged();
    }

    public NetworkItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NetworkItem item = list.get(position);
        final ViewHolder holder;
        // Child views are looked up once per inflated row and cached as the view's tag. A recycled
        // row reuses that holder, so every field shown must be set again below on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.network_list_item, null);

            holder.consoleImage = (ImageView) convertView.findViewById(R.id.console_image_view);
            holder.consoleNameTextView = (TextView) convertView.findViewById(R.id.network_name_text_view);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_image_view);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Util.setImagePicasso(context, item.getIcon_url(), holder.consoleImage);
        holder.consoleNameTextView.setText(item.getName());

        // set check icon and bottom divider
        if (item.equals(selectedItem)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // With 3 rows, position 2 hides its divider while 0 and 1 show it. Both branches set
        // visibility because a recycled view keeps its last state.
        if (position == list.size() - 1) {
            holder.bottomDivider.setVisibility(View.GONE);
        }
        else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    class ViewHolder {
        ImageView consoleImage;

        TextView consoleNameTextView;

        ImageView checkIcon;

        View bottomDivider;
    }

}
