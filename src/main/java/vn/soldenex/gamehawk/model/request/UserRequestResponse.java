package vn.soldenex.gamehawk.model.request;

import vn.soldenex.gamehawk.model.User;

/**
 * Body of login and createAccount, and the response of the user calls, with the user under "user".
 */
public class UserRequestResponse {
	private User user;

	public UserRequestResponse(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
