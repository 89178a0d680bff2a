/*
 * Reply for the friend list and friend search calls; each list is filled only if the reply has a
 * key of the same name, and otherwise stays null.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.RequestItem;
import vn.soldenex.gamehawk.model.User;

public class FriendResponse {
	/**
	 * Pending friend requests, friendships and users found by a search all share this one type.
	 */
	private ArrayList<RequestItem> friend_requests;
	private ArrayList<FriendshipItem> friendships;
	private ArrayList<User> users;

	/*
	 * Getters & Setters
	 */
	public ArrayList<RequestItem> getFriend_requests() {
		return friend_requests;
	}

	public void setFriend_requests(ArrayList<RequestItem> friend_requests) {
		this.friend_requests = friend_requests;
	}

	public ArrayList<FriendshipItem> getFriendships() {
		return friendships;
	}

	public void setFriendships(ArrayList<FriendshipItem> friendships) {
		this.friendships = friendships;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
}
