/*
 * Shows GameItem entries in game_list_item rows with the game name, its platform's short name and
 * an icon loaded through Util.setImagePicasso. Each row is recycled through a ViewHolder kept in
 * the view's tag, and the adapter reads the caller's list directly by position.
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
import vn.soldenex.gamehawk.model.GameItem;

public class GameListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<GameItem> list;
	private LayoutInflater inflater;
	
	public GameListAdapter(ArrayList<GameItem> itemList, Context context) {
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
		// Every row reports id 0; rows are identified by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameItem item = list.get(position);
		ViewHolder holder;
		// Child views are looked up only when a fresh row is inflated; reused rows read them from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.game_list_item, null);
			holder.gameImage = (ImageView)convertView.findViewById(R.id.game_image_view);
			holder.gameNameTextView = (TextView)convertView.findViewById(R.id.game_name_text_view);
			holder.gamePlatformTextView = (TextView)convertView.findViewById(R.id.game_platform_text_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.gameNameTextView.setText(item.getName());
		// The item's platform is dereferenced directly, so every GameItem shown needs a non-null
		// platform or getView throws NullPointerException.
		holder.gamePlatformTextView.setText(item.getPlatform().getShort_name());
		Util.setImagePicasso(context, item.getIcon_url(), holder.gameImage);
		
		return convertView;
	}

	class ViewHolder{
		ImageView gameImage;
		TextView gamePlatformTextView;
		TextView gameNameTextView;
	}
}
