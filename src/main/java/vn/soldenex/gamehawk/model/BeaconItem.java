/*
 * Built for a request with only game_id. id and game have getters but no setters here.
 */
package vn.soldenex.gamehawk.model;

public class BeaconItem {
	private String id;
	private String game_id;
	private GameItem game;

	/*
	 * Constructor (addBeacon body)
	 */
	public BeaconItem(String game_id) {
		this.game_id = game_id;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public GameItem getGame() {
		return game;
	}

	/**
	 * Equal by id
	 */
	@Override
	public boolean equals(Object o) {
		// Only beacons with a non-null id can be equal. List lookups such as contains and indexOf
		// use this match.
		return o instanceof BeaconItem && id != null && id.equals(((BeaconItem) o).id);
	}
}
