/*
 * Holds a list of Facebook users read from a JSON reply whose list sits under the data key.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.FacebookUser;

public class FacebookFriendResponse {
	private ArrayList<FacebookUser> data;

	/*
	 * Getters & Setters
	 */
	public ArrayList<FacebookUser> getData() {
		return data;
	}

	public void setData(ArrayList<FacebookUser> data) {
		this.data = data;
	}
}
