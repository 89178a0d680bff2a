/*
 * Holds one friendship, the friend's User plus the two ids, with a selection flag for list
 * screens, and can be passed between Android components as a Parcelable.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendshipItem implements Parcelable {
	private User friend;
	private String user_id;
	private String friend_id;
	private boolean isSelected;
	
	/*
	 * Constructor
	 */
	public FriendshipItem() {
		isSelected = false;
	}
	
	/**
	 * Simple Constructor
	 */
	public FriendshipItem(User friend) {
		// isSelected is not set here, but a boolean field already defaults to false.
		this.friend = friend;
	}
	
	/*
	 * Getters & Setters
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public User getFriend() {
		return friend;
	}

	public void setFriend(User friend) {
		this.friend = friend;
		// Also flags the given User as a friend, so passing null throws a NullPointerException.
		this.friend.setFriend(true);
	}

	/*
	 * Override methods
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		
		if (o instanceof FriendshipItem) {
			FriendshipItem fi = (FriendshipItem)o;
			// Compares only the friends' ids, so items with different user_id or friend_id can
			// still be equal; a null friend or id on either side throws.
			res = fi.friend.getId().equals(friend.getId());
		}
		
		return res;
	}

	/*
	 * Parcellable
	 */
	public FriendshipItem(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// isSelected is not written, so an item rebuilt from a parcel starts unselected; these
		// writes must keep the order readFromParcel reads them in.
		out.writeParcelable(friend, flag);
		out.writeString(user_id);
		out.writeString(friend_id);
	}
	
	public static final Parcelable.Creator<FriendshipItem> CREATOR = new Parcelable.Creator<FriendshipItem>() {

		@Override
		public FriendshipItem createFromParcel(Parcel source) {
			return new FriendshipItem(source);
		}

		@Override
		public FriendshipItem[] newArray(int size) {
			return new FriendshipItem[size];
		}
		
	};
	
	private void readFromParcel (Parcel in) {
		// This class's loader is used to find the parcelled User's creator.
		friend = in.readParcelable(FriendshipItem.class.getClassLoader());
		user_id = in.readString();
		friend_id = in.readString();
	}
}
