/*
 * Binds FindFriend entries into invite_friend_list_item rows, each carrying either an app User or
 * a Facebook GraphUser, with a check mark shown for selected entries. getView picks the source by
 * which of the two the entry holds, checking the app user first, fills the name and picture, and
 * wires the invite text to the matching invitation call on the owning FindFriendsFragment. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.model.GraphUser;

import java.util.ArrayList;

import vn.soldenex.gamehawk.FindFriendsFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FindFriend;
import vn.soldenex.gamehawk.model.User;

public class FindFriendAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<FindFriend> list;
	private LayoutInflater inflater;
	private FindFriendsFragment fragment;
	
	public FindFriendAdapter(ArrayList<FindFriend> findFriendsModel, Context context, FindFriendsFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		list = findFriendsModel;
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
		final FindFriend item = list.get(position);
		ViewHolder holder;
		// Child views are looked up only when a fresh row is inflated; recycled rows take them
		// from the tag.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.invite_friend_list_item, null);
			holder.friendImage = (ImageView)convertView.findViewById(R.id.friend_image);
			holder.friendNameTextView = (TextView)convertView.findViewById(R.id.friend_name_text_view);
			holder.checkImage = (ImageView)convertView.findViewById(R.id.check_image_view);
			holder.inviteText = (TextView)convertView.findViewById(R.id.invite_text_view);
			convertView.setTag(holder);
		} 
		else 
			holder = (ViewHolder) convertView.getTag();
		
		// Visibility is set in both cases so a recycled row does not keep the previous entry's
		// check mark.
		if (item.isSelected())
			holder.checkImage.setVisibility(View.VISIBLE);
		else
			holder.checkImage.setVisibility(View.GONE);
		
		// instanceof is false for null, so this branch runs only when the entry has an app user;
		// an entry with both sources is shown as the app user.
		if (item.getUser() instanceof User)
		{
			
			final User user = list.get(position).getUser();
			holder.friendNameTextView.setText(user.getFull_name());
			// Without an avatar URL the default circle is set explicitly, so a recycled row does
			// not keep another person's picture.
			if (user.getAvatar_url() != null)
				Util.setImagePicasso(context, user.getAvatar_url(), holder.friendImage);
			else
				holder.friendImage.setImageResource(R.drawable.ic_default_circle);
			
			// The listener is replaced on each bind so it always invites this row's user.
			holder.inviteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.sendInvitationToContact(user);
				}
			});
		}
		else
			if (item.getFbUser() instanceof GraphUser)
			{
				final GraphUser fbUser = list.get(position).getFbUser();
				holder.friendNameTextView.setText(fbUser.getName());
				Util.setImagePicasso(context, String.format("https://graph.facebook.com/%s/picture",fbUser.getId()), holder.friendImage);
				holder.inviteText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.sendInvitationToFacebookContact(fbUser);
					}
				});
			}
		
		return convertView;
	}
		
	class ViewHolder{
		ImageView friendImage;
		TextView friendNameTextView;
		TextView inviteText;
		ImageView checkImage;
	}
}
