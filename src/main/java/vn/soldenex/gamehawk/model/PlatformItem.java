/*
 * Three strings written and read in the order name, short_name, color.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game's platform, also the user's current platform. color is hex without '#'.
 */
public class PlatformItem implements Parcelable {
	private String name;
	private String short_name;
	private String color;

	/*
	 * Getters & Setters
	 */
	public String getName() {
		return name;
	}

	public String getShort_name() {
		return short_name;
	}

	public String getColor() {
		return color;
	}

	/*
	 * Parcelable
	 */
	public PlatformItem(Parcel in) {
		// The same order as writeToParcel. Since all three are strings, reordering only one side
		// swaps values with no error.
		name = in.readString();
		short_name = in.readString();
		color = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(name);
		out.writeString(short_name);
		out.writeString(color);
	}

	/**
	 * Used by GameItem and User to rebuild nested platforms from a Parcel.
	 */
	public static final Parcelable.Creator<PlatformItem> CREATOR = new Parcelable.Creator<PlatformItem>() {

		@Override
		public PlatformItem createFromParcel(Parcel source) {
			return new PlatformItem(source);
		}

		@Override
		public PlatformItem[] newArray(int size) {
			return new PlatformItem[size];
		}
	};
}
