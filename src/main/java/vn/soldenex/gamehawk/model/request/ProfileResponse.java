/*
 * Holds the user and that user's activity list, the two parts that the profile calls answer with,
 * read back through the getters.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.User;

/**
 * Response of getProfileInfo and getOtherProfileInfo.
 */
public class ProfileResponse {
	private User user;
	private ArrayList<ActivityItem> activities;

	public User getUser() {
		return user;
	}

	public ArrayList<ActivityItem> getActivities() {
		return activities;
	}
}
