/*
 * Lists schedule days as cells showing the day of month, the weekday name and a count of game
 * times. Each item's isActive flag picks one of two complete styles. Active days get a highlighted
 * background, a visible circle, white date text and an orange count on a menu badge. Other days
 * use the normal background and the regular text color. Because views are recycled, getView sets
 * every style property in both branches, so a cell that was active before does not keep its
 * highlight.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.model.ScheduleItem;

public class ScheduleListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<ScheduleItem> list;

    public ScheduleListAdapter(ArrayList<ScheduleItem> itemList, Context context) {
        list = itemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept so that getView can look up color resources on each bind.
        this.context = context;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleItem item = list.get(position);
        ViewHolder holder;
        // Child views are looked up once per inflated cell and cached as its tag for reuse when
        // the view is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.date_list_item, null);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            holder.dayOfWeekTextView = (TextView) convertView.findViewById(R.id.day_of_week_text_view);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.circleImageView = (ImageView) convertView.findViewById(R.id.circle_image_view);
            holder.scheduleNumberTextView = (TextView) convertView.findViewById(R.id.schedule_number_text_view);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbers go through String.valueOf because setText with a bare int would be read as a
        // string resource id.
        holder.dateTextView.setText(String.valueOf(item.getDay_of_month()));
        holder.dayOfWeekTextView.setText(item.getDay_of_week());
        holder.scheduleNumberTextView.setText(String.valueOf(item.getGame_time_count()));

        // For example, an active day with 3 game times shows 3 in orange on bg_menu_number, while
        // an inactive one shows it in the regular color on bg_small_circle.
        if (item.isActive()) {
            int colorWhite = context.getResources().getColor(R.color.white);
            int colorOrange = context.getResources().getColor(R.color.orange);
            holder.layout.setBackgroundResource(R.drawable.bg_date_selected);
            holder.circleImageView.setVisibility(View.VISIBLE);
            holder.dateTextView.setTextColor(colorWhite);
            holder.dayOfWeekTextView.setTextColor(colorWhite);
            holder.scheduleNumberTextView.setTextColor(colorOrange);
            holder.scheduleNumberTextView.setBackgroundResource(R.drawable.bg_menu_number);
        }
        else {
            int colorRegularText = context.getResources().getColor(R.color.regular_text);
            holder.layout.setBackgroundResource(R.drawable.bg_date_normal);
            // INVISIBLE rather than GONE keeps the circle's space, so active and inactive cells
            // keep the same layout.
            holder.circleImageView.setVisibility(View.INVISIBLE);
            holder.dateTextView.setTextColor(colorRegularText);
            holder.dayOfWeekTextView.setTextColor(colorRegularText);
            holder.scheduleNumberTextView.setTextColor(colorRegularText);
            holder.scheduleNumberTextView.setBackgroundResource(R.drawable.bg_small_circle);
        }

        return convertView;
    }

    /**
     * Caches the cell's child views; the layout field is the cell background that switches between
     * the selected and normal drawables.
     */
    class ViewHolder {
        TextView dateTextView;

        TextView dayOfWeekTextView;

        ImageView circleImageView;

        TextView scheduleNumberTextView;

        RelativeLayout layout;

    }
}
