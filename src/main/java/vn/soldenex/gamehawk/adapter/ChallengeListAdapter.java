/*
 * Binds challenge notifications for NotificationActivity: the sender's name, avatar and HTML
 * status, an optional colored platform icon, the challenge text, its age and its play date text.
 * Rows are reused through a ViewHolder in the view tag. The accept and reject buttons both call
 * back into the activity with the row's item, passing true to accept and false to reject.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.NotificationActivity;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ChallengeItem;
import vn.soldenex.gamehawk.model.User;

public class ChallengeListAdapter extends BaseAdapter {
	private ArrayList<ChallengeItem> list;
	private LayoutInflater inflater;
	/**
	 * Serves both as the Context for the inflater and image loading and as the target of the
	 * accept and reject callbacks.
	 */
	private NotificationActivity activity;

	public ChallengeListAdapter(ArrayList<ChallengeItem> itemList,
			NotificationActivity activity) {
		list = itemList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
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
		final ChallengeItem item = list.get(position);
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its children; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notification_list_item,
					null);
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
			holder.timePlayTextView = (TextView) convertView
					.findViewById(R.id.time_play_text_view);
			holder.acceptButton = (Button) convertView
					.findViewById(R.id.accept_button);
			holder.rejectButton = (Button) convertView
					.findViewById(R.id.reject_button);
			holder.gameIconLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_icon_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = item.getSender();
		holder.userNameTextView.setText(user.getFull_name());
		// An empty or null status hides both the status text and the game icon. The game icon also
		// needs a current platform with a color.
		if (TextUtils.isEmpty(user.getStatus())) {
			holder.userStatusTextView.setVisibility(View.GONE);
			holder.gameIconLayout.setVisibility(View.GONE);
		} else {
			holder.userStatusTextView.setVisibility(View.VISIBLE);
			holder.userStatusTextView.setText(Html.fromHtml(user.getStatus()));
			// A color such as "3366CC" becomes "#3366CC" before parsing; a missing platform or
			// empty color hides the icon.
			if (user.getCurrent_platform() != null && !TextUtils.isEmpty(user.getCurrent_platform().getColor())) {
				holder.gameIconLayout.setVisibility(View.VISIBLE);
				String color = "#" + user.getCurrent_platform().getColor();
				ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
				holder.gameImage.setImageDrawable(colorDrawable);
			} else {
				holder.gameIconLayout.setVisibility(View.GONE);
			}
		}
		// Age and date text arrive from the server ready to show, unlike other lists that format a
		// timestamp through DateUtil.
		holder.timeTextView.setText(item.getAge());
		holder.contentTextView.setText(Html.fromHtml(item.getText()));
		holder.timePlayTextView.setText(item.getDate_text());
		Util.setImagePicasso(activity, user.getAvatar_url(), holder.userImage);
		// Both listeners are set again on each bind so that a recycled row acts on the challenge
		// it now shows.
		holder.acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.sendInvitationAcceptReject(true, item);
			}
		});
		holder.rejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.sendInvitationAcceptReject(false, item);
			}
		});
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
		TextView timePlayTextView;
		Button acceptButton;
		Button rejectButton;
	}

}
