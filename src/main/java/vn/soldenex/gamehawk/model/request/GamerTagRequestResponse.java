/*
 * Wraps one gamer tag under the gamertag key, sent when adding a tag and read back as the reply.
 */
package vn.soldenex.gamehawk.model.request;

import vn.soldenex.gamehawk.model.GamerTagItem;

public class GamerTagRequestResponse {
	private GamerTagItem gamertag;

	/*
	 * Contstuctor
	 */
	public GamerTagRequestResponse(GamerTagItem gamertag) {
		this.gamertag = gamertag;
	}

	/*
	 * Getters & Setters
	 */
	public GamerTagItem getGamertag() {
		return gamertag;
	}

	public void setGamertag(GamerTagItem gamertag) {
		this.gamertag = gamertag;
	}
}
