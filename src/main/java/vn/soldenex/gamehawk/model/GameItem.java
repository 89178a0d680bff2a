/*
 * A game's id, name, icon URL and platform, made Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GameItem implements Parcelable {
	private String id;
	private String name;
	private String icon_url;
	private PlatformItem platform;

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

	public PlatformItem getPlatform() {
		return platform;
	}

	/*
	 * Parcelable
	 */
	public GameItem(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them. Changing one side
		// without the other mixes up the values.
		id = in.readString();
		name = in.readString();
		icon_url = in.readString();
		// The class loader lets the nested PlatformItem be rebuilt. A null platform round-trips as
		// null.
		platform = in.readParcelable(PlatformItem.class.getClassLoader());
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
		out.writeParcelable(platform, flag);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<GameItem> CREATOR = new Parcelable.Creator<GameItem>() {

		@Override
		public GameItem createFromParcel(Parcel source) {
			return new GameItem(source);
		}

		@Override
		public GameItem[] newArray(int size) {
			return new GameItem[size];
		}
	};
}
