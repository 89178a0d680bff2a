/*
 * Body that names one game by id when adding it to the user's games.
 */
package vn.soldenex.gamehawk.model.request;

public class GameRequest {
	private String game_id;

	public GameRequest(String game_id) {
		this.game_id = game_id;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
}
