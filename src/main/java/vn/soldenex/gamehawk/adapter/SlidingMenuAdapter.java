/*
 * Binds each SlidingMenuItem to a row and keeps the row's three views in a ViewHolder stored as
 * the view tag. The list belongs to the caller, so selection changes on its items appear after the
 * adapter is notified. Every attribute is set on each call, so a recycled row shows only its
 * current item.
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
import vn.soldenex.gamehawk.model.SlidingMenuItem;

/**
 * The sliding menu rows: icon, title and, when above zero, a number badge. The selected row's
 * title is highlighted.
 */
public class SlidingMenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SlidingMenuItem> list;
	private LayoutInflater inflater;

	public SlidingMenuAdapter(ArrayList<SlidingMenuItem> itemList, Context context) {
		this.context = context;
		this.list = itemList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Every row reports id 0, so only the position tells rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlidingMenuItem item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent means the XML root's layout params are not applied.
			convertView = inflater.inflate(R.layout.sliding_menu_list_item, null);
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.menu_icon_image_view);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.menu_title_text_view);
			holder.numberTextView = (TextView) convertView.findViewById(R.id.menu_number_text_view);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.iconImageView.setImageResource(item.getIcon());
		holder.titleTextView.setText(item.getTitle());
		// The colour id is resolved through resources: orange when selected, the regular text
		// colour otherwise. Both cases are set, so a reused row never keeps the old highlight.
		holder.titleTextView.setTextColor(context.getResources().getColor(
				item.isSelected() ? R.color.orange : R.color.dark_regular_text));
		// The text is always set, but the badge shows only for numbers above zero. For example, 3
		// shows "3", while 0 or a negative number hides the badge.
		holder.numberTextView.setText(String.valueOf(item.getNumber()));
		holder.numberTextView.setVisibility(item.getNumber() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView iconImageView;
		TextView titleTextView;
		TextView numberTextView;
	}
}
