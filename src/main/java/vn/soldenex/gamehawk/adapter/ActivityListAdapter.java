/*
 * Binds activity feed rows: owner avatar and name, HTML status text, an optional message, comment
 * count, creation time and a colored game icon. Rows are reused through a ViewHolder kept in each
 * view's tag. Taps are routed back to the owning ActivityFragment: the comment count opens
 * comments, the avatar or name opens the owner's profile, and the invite icon starts a schedule
 * with the owner.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.ActivityFragment;
import vn.soldenex.gamehawk.MainActivity;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.FriendshipItem;

public class ActivityListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, not a copy; getCount and getView read it on every call, so caller changes
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<ActivityItem> list;
	private LayoutInflater inflater;
	private ActivityFragment fragment;

	public ActivityListAdapter(ArrayList<ActivityItem> itemList,
			Context context, ActivityFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.list = itemList;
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
		final ActivityItem item = list.get(position);
		ViewHolder holder;
		// A new row is inflated and its child views cached in a holder; a recycled row reuses its
		// holder. Because rows are recycled, every text, visibility and listener below is set on
		// each call, or a row would keep the previous item's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_list_item, null);
			holder.gameImage = (ImageView) convertView
					.findViewById(R.id.game_image_view);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.user_image_view);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.user_name_text_view);
			holder.userStatusTextView = (TextView) convertView
					.findViewById(R.id.user_status_text_view);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.content_text_view);
			holder.commentTextView = (TextView) convertView
					.findViewById(R.id.comment_text_view);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			holder.gameIconLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_icon_layout);
			holder.inviteImageView = (ImageView) convertView
					.findViewById(R.id.invite_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Util.setImagePicasso(context, item.getOwner().getAvatar_url(),
				holder.userImage);
		holder.userNameTextView.setText(item.getOwner().getFull_name());
		holder.userStatusTextView.setText(Html.fromHtml(item.getText()));
		// An empty or null message clears the text so a recycled row does not show the former
		// message.
		if (TextUtils.isEmpty(item.getParameters().getMessage()))
			holder.contentTextView.setText("");
		else
			holder.contentTextView.setText(Html.fromHtml(item.getParameters()
					.getMessage()));
		holder.commentTextView.setText(String.valueOf(item.getComment_count()));
		holder.timeTextView.setText(DateUtil.toDateString(item.getCreated_at()));
		// The color comes without a leading '#', so one is added: "FF8800" becomes "#FF8800".
		// Color.parseColor throws IllegalArgumentException for text it cannot parse.
		if (item.getParameters().getColor() != null) {
			holder.gameIconLayout.setVisibility(View.VISIBLE);
			String color = "#" + item.getParameters().getColor();
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
			holder.gameImage.setImageDrawable(colorDrawable);
		} else
			holder.gameIconLayout.setVisibility(View.INVISIBLE);
		
		// Listeners are set again on each bind so they capture this row's final item rather than
		// the item the recycled row last showed.
		holder.commentTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.startCommentActivity(item);
			}
		});
		
		View.OnClickListener profileListener = Util.getProfileListener(
				(MainActivity) fragment.getActivity(), item.getOwner());
		holder.userImage.setOnClickListener(profileListener);
		holder.userNameTextView.setOnClickListener(profileListener);
		
		// The invite icon is hidden on the signed-in user's own activities and shown with a
		// listener on every other row.
		if (Preference.getUserId().equals(item.getOwner().getId()))
			holder.inviteImageView.setVisibility(View.GONE);
		else {
			holder.inviteImageView.setVisibility(View.VISIBLE);
			holder.inviteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The owner is wrapped in a FriendshipItem so the fragment's single schedule
					// path can be reused.
					FriendshipItem friendshipItem = new FriendshipItem();
					friendshipItem.setFriend(item.getOwner());
					fragment.startAddingSchedule(friendshipItem);
				}
			});
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView gameImage;
		ImageView userImage;
		RelativeLayout gameIconLayout;
		TextView userNameTextView;
		TextView userStatusTextView;
		TextView contentTextView;
		TextView commentTextView;
		TextView timeTextView;
		ImageView inviteImageView;
	}

}
