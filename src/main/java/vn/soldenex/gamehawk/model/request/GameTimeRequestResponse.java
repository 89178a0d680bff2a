/*
 * Wraps one game time under the game_time key, used both as the body when creating or updating a
 * game time and as the reply.
 */
package vn.soldenex.gamehawk.model.request;

import vn.soldenex.gamehawk.model.GameTimeItem;

public class GameTimeRequestResponse {
	private GameTimeItem game_time;

	/*
	 * Constructor
	 */
	public GameTimeRequestResponse(GameTimeItem game_time) {
		this.game_time = game_time;
	}

	/*
	 * Getters & Setters
	 */
	public GameTimeItem getGame_time() {
		return game_time;
	}

	public void setGame_time(GameTimeItem game_time) {
		this.game_time = game_time;
	}
}
