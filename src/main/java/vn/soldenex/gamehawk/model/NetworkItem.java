/*
 * A gaming network with id, name and icon URL. All three are strings, written and read back in the
 * same order.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkItem implements Parcelable {
	private String id;
	private String name;
	private String icon_url;

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	/*
	 * Parcelable
	 */
	public NetworkItem(Parcel in) {
		// The order must stay id, name, icon_url to match writeToParcel. All are strings, so a
		// mismatch swaps values without any error.
		id = in.readString();
		name = in.readString();
		icon_url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(icon_url);
	}

	public static final Parcelable.Creator<NetworkItem> CREATOR = new Parcelable.Creator<NetworkItem>() {

		@Override
		public NetworkItem createFromParcel(Parcel source) {
			return new NetworkItem(source);
		}

		@Override
		public NetworkItem[] newArray(int size) {
			return new NetworkItem[size];
		}
	};
}
