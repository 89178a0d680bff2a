/*
 * A gamer tag: a name and network id for the add request, and the network object from server data.
 * All three go into the parcel and come back in the same order.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GamerTagItem implements Parcelable {
	private String name;
	private String network_id;
	private NetworkItem network;

	/*
	 * Constructor (addGamerTag body)
	 */
	public GamerTagItem(String name, String network_id) {
		this.name = name;
		this.network_id = network_id;
	}

	/*
	 * Getters & Setters
	 */
	public String getName() {
		return name;
	}

	public NetworkItem getNetwork() {
		return network;
	}

	/*
	 * Parcelable
	 */
	public GamerTagItem(Parcel in) {
		// The order must match writeToParcel: name, network_id, then network.
		name = in.readString();
		network_id = in.readString();
		// network is null on a tag built with the request constructor, and it round-trips as null.
		network = in.readParcelable(NetworkItem.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(name);
		out.writeString(network_id);
		out.writeParcelable(network, flag);
	}

	public static final Parcelable.Creator<GamerTagItem> CREATOR = new Parcelable.Creator<GamerTagItem>() {

		@Override
		public GamerTagItem createFromParcel(Parcel source) {
			return new GamerTagItem(source);
		}

		@Override
		public GamerTagItem[] newArray(int size) {
			return new GamerTagItem[size];
		}
	};
}
