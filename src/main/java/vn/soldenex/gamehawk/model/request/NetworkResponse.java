/*
 * Reply holding the list of networks, read from the networks key and null if the reply lacks it.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.NetworkItem;

public class NetworkResponse {
	private ArrayList<NetworkItem> networks;

	public ArrayList<NetworkItem> getNetworks() {
		return networks;
	}

	public void setNetworks(ArrayList<NetworkItem> networks) {
		this.networks = networks;
	}
}
