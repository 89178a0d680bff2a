/*
 * Carries beacons both ways: one beacon to add or remove, or a page of beacons with pagination
 * when reading the list.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.BeaconItem;
import vn.soldenex.gamehawk.model.PaginationItem;

public class BeaconRequestResponse {
	private PaginationItem pagination;
	private BeaconItem beacon;
	private ArrayList<BeaconItem> beacons;
	
	/**
	 * Sends one beacon; the list and pagination fields stay null in a request.
	 */
	public BeaconRequestResponse(BeaconItem beacon) {
		this.beacon = beacon;
	}
	
	public PaginationItem getPagination() {
		return pagination;
	}

	public void setPagination(PaginationItem pagination) {
		this.pagination = pagination;
	}

	public BeaconItem getBeacon() {
		return beacon;
	}

	public void setBeacon(BeaconItem beacon) {
		this.beacon = beacon;
	}

	public ArrayList<BeaconItem> getBeacons() {
		return beacons;
	}

	public void setBeacons(ArrayList<BeaconItem> beacons) {
		this.beacons = beacons;
	}
}
