/*
 * Drives a three-group expandable list on the friends screen: group 0 holds one find-friends row
 * with contacts and Facebook buttons, group 1 the incoming friend requests and group 2 the current
 * friends. Group position alone picks the data in getChild and getChildrenCount and the layout in
 * getChildView. Request and friend rows share one layout and one binding routine,
 * setUpFrienCellView, differing only in whether the accept/reject icons or the invite text is
 * shown. Every tap is forwarded to the owning FriendFragment, and group headers are forced open as
 * they are drawn.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.FriendFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.RequestItem;
import vn.soldenex.gamehawk.model.User;

public class FriendExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Its size is the group count; groups past position 2 get no children and a null child.
	 */
	private ArrayList<String> listHeader; // header titles
	private ArrayList<FriendshipItem> friendList;
	/**
	 * Children of group 1, read directly from the caller's list.
	 */
	private ArrayList<RequestItem> friendRequestList;
	private FriendFragment fragment;
	/**
	 * Left null by the constructor and created on first use by getInflater.
	 */
	private LayoutInflater inflater;

	public FriendExpandableListAdapter(Context context, FriendFragment fragment,
			ArrayList<String> listDataHeader,
			ArrayList<RequestItem> friendRequestList,
			 ArrayList<FriendshipItem> friendList) {
		this.context = context;
		this.fragment = fragment;
		this.listHeader = listDataHeader;
		this.friendRequestList = friendRequestList;
		this.friendList = friendList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		Object ans = null;
		// Group 0 has one child but no data object, so null is returned; getChildView then matches
		// neither binding branch and leaves the find-friends row as initFindFriends set it up.
		if (groupPosition == 0)
			ans = null;
		else if (groupPosition == 1)
			ans = friendRequestList.get(childPosititon);
		else if (groupPosition == 2)
			ans = friendList.get(childPosititon);
		return ans;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the position inside the group; since hasStableIds returns false, the list
		// does not treat ids as lasting across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// The find-friends row is inflated fresh on every call and never tagged, so its buttons
		// and Facebook visibility are rebuilt from the current stored token each time.
		if (groupPosition == 0) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.find_friend_expandable_list_item, null);
			initFindFriends(convertView, holder);
		}
		else if (groupPosition==1 || groupPosition == 2){
				// Find-friends rows carry no tag, so they are never reused here
				if (convertView != null && convertView.getTag()!=null)
					holder = (ViewHolder) convertView.getTag();
				else {
					holder = new ViewHolder();
					convertView= getInflater().inflate(R.layout.friend_expandable_list_item, null);
					initFriendCell(convertView, holder);
				}
		}

		// The child's runtime type, not the group number, chooses the binding below.
		final Object child = getChild(groupPosition, childPosition);

		if (child instanceof RequestItem)
		{
			final RequestItem item = (RequestItem) child;
			User user = item.getSender();
			// Both icon layout and invite text are set on every bind because a reused view may
			// last have shown a friend row.
			holder.iconLayout.setVisibility(View.VISIBLE);
			holder.inviteTextView.setVisibility(View.GONE);
			holder.acceptIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// true accepts and false rejects the same request item.
					fragment.sendInvitationAcceptReject(true, item);
				}
			});
			holder.rejectIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.sendInvitationAcceptReject(false, item);
				}
			});
			
			setUpFrienCellView(holder, user, isLastChild);
		}
		else if (child instanceof FriendshipItem)
		{
			final FriendshipItem item = (FriendshipItem) child;
			holder.iconLayout.setVisibility(View.GONE);
			holder.inviteTextView.setVisibility(View.VISIBLE);
			holder.inviteTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Friend rows always start scheduling here; unlike the filtered adapter there
					// is no friend-request path.
					fragment.startAddingSchedule(item);
				}
			});
			User user = item.getFriend();
			setUpFrienCellView(holder, user, isLastChild);
	
		}
		return convertView;
	}
	
	/**
	 * Looks up the find-friends buttons, shows the Facebook button and its divider only when a
	 * Facebook token is stored, and forwards each button to the matching FriendFragment invite
	 * call.
	 */
	private void initFindFriends(View convertView, ViewHolder holder)
	{
		holder.findFriendsContactsbutton = (Button)convertView.findViewById(R.id.find_friend_from_contacts_button);
		holder.findFriendsFacebookbutton = (Button)convertView.findViewById(R.id.find_friend_from_fb_button);
		holder.facebookContactcsViewDivider = convertView.findViewById(R.id.facebook_contactcs_view_divider);
		
		if (Preference.getFacebookToken() == null)
		{
			holder.findFriendsFacebookbutton.setVisibility(View.GONE);
			holder.facebookContactcsViewDivider.setVisibility(View.GONE);
		}
		else
		{
			holder.findFriendsFacebookbutton.setVisibility(View.VISIBLE);
			holder.facebookContactcsViewDivider.setVisibility(View.VISIBLE);
		}
		
		holder.findFriendsContactsbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.inviteContacts();
			}
		});
		holder.findFriendsFacebookbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.inviteContactsFacebook();
			}
		});
	}
	
	/**
	 * Looks up every friend-row view once and stores the holder as the tag, which is what lets
	 * getChildView recognise the view as reusable later.
	 */
	private void initFriendCell(View convertView, ViewHolder holder)
	{
		holder.userNameTextView = (TextView)convertView.findViewById(R.id.user_name_text_view);
		holder.inviteTextView = (TextView)convertView.findViewById(R.id.invite_text_view);
		holder.userStatusTextView = (TextView)convertView.findViewById(R.id.user_status_text_view);
		holder.iconLayout = (LinearLayout)convertView.findViewById(R.id.icon_layout);
		holder.gameIconLayout = (RelativeLayout)convertView.findViewById(R.id.game_icon_layout);
		holder.gameImage = (ImageView)convertView.findViewById(R.id.game_image_view);
		holder.userImageView = (ImageView)convertView.findViewById(R.id.user_image_view);
		holder.acceptIcon = (ImageView)convertView.findViewById(R.id.accept_icon);
		holder.rejectIcon = (ImageView)convertView.findViewById(R.id.reject_icon);
		holder.innerDivider = convertView.findViewById(R.id.inner_divider);
		holder.endOfListDivider = convertView.findViewById(R.id.end_of_list_divider);
		convertView.setTag(holder);
	} 
	/**
	 * Shared binding for request and friend rows.
	 */
	private void setUpFrienCellView(ViewHolder holder, final User user, boolean isLastChild)
	{
		holder.userNameTextView.setText(user.getFull_name());
		
		Util.setImagePicasso(context, user.getAvatar_url(), holder.userImageView);
	    
	        // A null or empty status hides the line; otherwise it is parsed as HTML so its markup
	        // renders styled.
	        if (TextUtils.isEmpty(user.getStatus())) {
	            holder.userStatusTextView.setVisibility(View.GONE);
	        } else {
	        	holder.userStatusTextView.setVisibility(View.VISIBLE);
	        	holder.userStatusTextView.setText(Html.fromHtml(user.getStatus()));
	        }
	        // The colour is stored without '#', so "3A7BD5" becomes "#3A7BD5"; Color.parseColor
	        // throws IllegalArgumentException on text it cannot parse. Without platform or colour
	        // the swatch is hidden.
	        if (user.getCurrent_platform() != null && !TextUtils.isEmpty(user.getCurrent_platform().getColor())) {
	        	holder.gameIconLayout.setVisibility(View.VISIBLE);
	        	String color = "#" + user.getCurrent_platform().getColor();
		    	ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
		        
		        holder.gameImage.setImageDrawable(colorDrawable);
	        }
	        else
	        	holder.gameIconLayout.setVisibility(View.GONE);
	        
	        // isLastChild comes from the list per group: with 3 requests, child 2 of group 1 shows
	        // the end divider and children 0 and 1 the inner one.
	        if (isLastChild)
	        {
	        	holder.innerDivider.setVisibility(View.GONE);
	        	holder.endOfListDivider.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.innerDivider.setVisibility(View.VISIBLE);
	        	holder.endOfListDivider.setVisibility(View.GONE);
	        }


	        // Avatar and name share one listener opening this user's profile.
	        OnClickListener viewProfileListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.viewFriendProfile(user);
				}
			};
			holder.userImageView.setOnClickListener(viewProfileListener);
			holder.userNameTextView.setOnClickListener(viewProfileListener);
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// Group 0 always reports one child, the find-friends row, regardless of any data list.
		if (groupPosition == 0)
			count = 1;
		else if (groupPosition == 1)
			count = friendRequestList.size();
		else if (groupPosition == 2)
			count = friendList.size();
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = getInflater().inflate(
					R.layout.friend_expandable_list_group, null);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name_text_view);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		
		holder.groupName.setText(headerTitle);
		// Groups are always kept expanded
		((ExpandableListView) parent).expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One holder class serves both row kinds; only the fields for the kind that filled it are set.
	 */
	class ViewHolder {
		
//		find friends
		Button findFriendsContactsbutton;
		Button findFriendsFacebookbutton;
		View facebookContactcsViewDivider;
		
//		friends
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
	
	class HeaderHolder {
		TextView groupName;
	}

	/**
	 * Creates the inflater on first call and returns the same one afterwards.
	 */
	private LayoutInflater getInflater() {
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		return inflater;
	}

}
