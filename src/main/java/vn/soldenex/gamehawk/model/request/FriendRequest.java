/*
 * Body for sending a friend request; the field name becomes the recipient_id key naming the user
 * to invite.
 */
package vn.soldenex.gamehawk.model.request;

public class FriendRequest {
	private String recipient_id;

	/*
	 * Constructor
	 */
	public FriendRequest(String recipient_id) {
		this.recipient_id = recipient_id;
	}

	/*
	 * Getters & Setters
	 */
	public String getRecipient_id() {
		return recipient_id;
	}

	public void setRecipient_id(String recipient_id) {
		this.recipient_id = recipient_id;
	}
}
