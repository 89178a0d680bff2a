/*
 * Reply holding the list of games, from both the full game list and a search.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.GameItem;

public class GameResponse {
	private ArrayList<GameItem> games;

	public ArrayList<GameItem> getGames() {
		return games;
	}

	public void setGames(ArrayList<GameItem> games) {
		this.games = games;
	}
}
