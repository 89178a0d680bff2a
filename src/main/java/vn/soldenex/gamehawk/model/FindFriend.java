/*
 * Wraps one person shown in a friend-finding list, either an app User or a Facebook GraphUser,
 * plus whether the row is selected.
 */
package vn.soldenex.gamehawk.model;

import com.facebook.model.GraphUser;

public class FindFriend {
	private GraphUser fbUser;

	private User user;

	private boolean isSelected = false;

	/*
	 * Constructor
	 */
	public FindFriend() {
		// Do nothing
	}

	/**
	 * Each one-argument constructor sets one of the two user fields and leaves the other null.
	 */
	public FindFriend(User user) {
		this();
		this.user = user;
	}

	public FindFriend(GraphUser user) {
		this();
		this.fbUser = user;
	}

	/*
	 * Getters & Setters
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public GraphUser getFbUser() {
		return fbUser;
	}

	public void setFbUser(GraphUser fbUser) {
		this.fbUser = fbUser;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
