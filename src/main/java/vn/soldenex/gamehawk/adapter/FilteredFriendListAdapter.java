/*
 * Binds a list of FriendshipItem rows into friend_expandable_list_item views for a plain list,
 * reusing each inflated row through a ViewHolder stored as the view's tag. Each row shows the
 * friend's name, avatar, optional HTML status and a colour swatch for their current platform. Taps
 * go back to the owning FriendFragment: the invite text leads to scheduling or a friend request,
 * and the avatar or name opens the profile. The adapter reads the caller's list directly, so
 * changes to it appear only after notifyDataSetChanged.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.FriendFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.User;

public class FilteredFriendListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Assigned, not copied, from the constructor argument; positions index straight into this
	 * list.
	 */
	private ArrayList<FriendshipItem> list;
	private LayoutInflater inflater;
	private FriendFragment fragment;
	
	public FilteredFriendListAdapter(ArrayList<FriendshipItem> itemList, FriendFragment fragment, Context context) {
		this.list = itemList;
		this.context = context;
		this.fragment = fragment;
		// Looked up once here and reused for every row inflation.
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
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position must lie inside the list; list.get throws IndexOutOfBoundsException otherwise.
		final FriendshipItem item = list.get(position);
		ViewHolder holder;

		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once and kept in the tag, which lets later reuse skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_expandable_list_item, null);
			holder.gameImage = (ImageView)convertView.findViewById(R.id.game_image_view);
			holder.userNameTextView = (TextView)convertView.findViewById(R.id.user_name_text_view);
			holder.inviteTextView = (TextView)convertView.findViewById(R.id.invite_text_view);
			holder.userStatusTextView = (TextView)convertView.findViewById(R.id.user_status_text_view);
			holder.iconLayout = (LinearLayout)convertView.findViewById(R.id.icon_layout);
			holder.gameIconLayout = (RelativeLayout)convertView.findViewById(R.id.game_icon_layout);
			holder.userImageView = (ImageView)convertView.findViewById(R.id.user_image_view);
			holder.innerDivider = convertView.findViewById(R.id.inner_divider);
			holder.endOfListDivider = convertView.findViewById(R.id.end_of_list_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Held in a final local so the listeners created below act on this row's user, not on
		// whatever row the view shows later.
		final User user = item.getFriend();
		
			// Every row here is bound as a friendship row: the accept/reject icon layout is hidden
			// and the invite text shown. The click listener is replaced on each bind, so a
			// recycled view never keeps the previous row's item.
			holder.iconLayout.setVisibility(View.GONE);
			holder.inviteTextView.setVisibility(View.VISIBLE);
			holder.inviteTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Friends get a schedule, everyone else a friend request
					if (item.getFriend().isFriend())
						fragment.startAddingSchedule(item);
					else
						fragment.sendFriendRequest(user);
				}
			});
			holder.userNameTextView.setText(user.getFull_name());
			Util.setImagePicasso(context, user.getAvatar_url(), holder.userImageView);
		    
		        // A null or empty status hides the line; otherwise the status is parsed as HTML so
		        // its markup renders as styled text.
		        if (TextUtils.isEmpty(user.getStatus())) {
		            holder.userStatusTextView.setVisibility(View.GONE);
		        } else {
		        	holder.userStatusTextView.setVisibility(View.VISIBLE);
		        	holder.userStatusTextView.setText(Html.fromHtml(user.getStatus()));
		        }
		        // The platform colour is stored without a leading '#', so for example "3A7BD5"
		        // becomes "#3A7BD5" for Color.parseColor, which throws IllegalArgumentException on
		        // text it cannot parse. With no platform or no colour the swatch layout is hidden
		        // instead.
		        if (user.getCurrent_platform() != null && !TextUtils.isEmpty(user.getCurrent_platform().getColor())) {
		        	holder.gameIconLayout.setVisibility(View.VISIBLE);
		        	String color = "#" + user.getCurrent_platform().getColor();
			    	ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
			        
			        holder.gameImage.setImageDrawable(colorDrawable);
		        }
		        else
		        	holder.gameIconLayout.setVisibility(View.GONE);
		        
		        // With 5 items only position 4 shows the end-of-list divider; both branches set
		        // both dividers so a recycled row never keeps the wrong one.
		        if (position == list.size() - 1)
		        {
		        	holder.innerDivider.setVisibility(View.GONE);
		        	holder.endOfListDivider.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	holder.innerDivider.setVisibility(View.VISIBLE);
		        	holder.endOfListDivider.setVisibility(View.GONE);
		        }
	
		// One listener is shared by the avatar and the name, both opening this row's user profile.
		OnClickListener viewProfileListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.viewFriendProfile(user);
			}
		};
		holder.userImageView.setOnClickListener(viewProfileListener);
		holder.userNameTextView.setOnClickListener(viewProfileListener);
		return convertView;
	}

	/**
	 * Caches one inflated row's child views; acceptIcon and rejectIcon are never filled in this
	 * adapter.
	 */
	class ViewHolder{
		TextView userNameTextView;
		TextView userStatusTextView;
		ImageView acceptIcon;
		ImageView rejectIcon;
		ImageView gameImage;
		TextView inviteTextView;
		ImageView userImageView;
		View innerDivider;
		View endOfListDivider;
		LinearLayout iconLayout;
		RelativeLayout gameIconLayout;
	}
}
