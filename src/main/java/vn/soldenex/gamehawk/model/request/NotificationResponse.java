/*
 * Reply to accepting or rejecting an invitation; the JSON key is invitations, the field name, even
 * though the accessors say notifications.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.RequestItem;

public class NotificationResponse {
	private ArrayList<RequestItem> invitations;

	public ArrayList<RequestItem> getNotifications() {
		return invitations;
	}

	public void setNotifications(ArrayList<RequestItem> invitations) {
		this.invitations = invitations;
	}
}
