/*
 * Lists the user's beacons, one row per beacon with the game's name, platform short name and icon.
 * Rows are reused through a ViewHolder in the view tag. Tapping a row's remove text passes that
 * beacon to BeaconFragment.sendRemoveBeaconRequest.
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

import vn.soldenex.gamehawk.BeaconFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.BeaconItem;

public class BeaconListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BeaconItem> list;
	private LayoutInflater inflater;
	private BeaconFragment fragment;
	
	public BeaconListAdapter(ArrayList<BeaconItem> itemList, BeaconFragment fragment, Context context) {
		list = itemList;
		this.context = context;
		this.fragment = fragment;
		inflater = (LayoutInflater) context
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
		// Every row reports id 0, so nothing may depend on row ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BeaconItem item = list.get(position);
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its children; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.beacon_list_item, null);
			holder.gameImage = (ImageView) convertView.findViewById(R.id.game_image_view);
			holder.gameNameTextView = (TextView) convertView.findViewById(R.id.game_name_text_view);
			holder.gamePlatformTextView = (TextView) convertView.findViewById(R.id.game_platform_text_view);
			holder.removeTextView = (TextView) convertView.findViewById(R.id.remove_text_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gameNameTextView.setText(item.getGame().getName());
		holder.gamePlatformTextView.setText(item.getGame().getPlatform().getShort_name());
		Util.setImagePicasso(context, item.getGame().getIcon_url(), holder.gameImage);
		// The listener is replaced on each bind so that a recycled row removes the beacon it now
		// shows, not the one it showed before.
		holder.removeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.sendRemoveBeaconRequest(item);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView gameImage;
		TextView gameNameTextView;
		TextView gamePlatformTextView;
		TextView removeTextView;
	}

}
