/*
 * Gives one shared GeneralHandler of BeaconItem, created on the first getInstance call.
 */
package vn.soldenex.gamehawk.handler;

import vn.soldenex.gamehawk.model.BeaconItem;

public class BeaconHandler extends GeneralHandler<BeaconItem> {
	private static BeaconHandler beaconHandler;

	public static BeaconHandler getInstance() {
		if (beaconHandler == null) {
			beaconHandler = new BeaconHandler();
		}
		return beaconHandler;
	}
}
