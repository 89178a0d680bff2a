/*
 * Holds one user both as a request body and as server data, and can be put in a Parcel. The parcel
 * holds every field except password and password_confirmation, so a parcelled user arrives without
 * them. Nested gamer tags, games and the current platform go through their own CREATORs, and the
 * read order in the Parcel constructor mirrors writeToParcel field by field.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class User implements Parcelable {
	private String id;
	private String authentication_token;
	private String avatar_url;
	private String full_name;
	private String phone_number;
	private String password;
	private String password_confirmation;
	private String status;
	private ArrayList<GamerTagItem> gamertags;
	private ArrayList<GameItem> games;
	private PlatformItem current_platform;
	/**
	 * The only field with a setter, so its value can change after the user is loaded.
	 */
	private boolean is_friend;

	/*
	 * Constructor
	 */
	public User() {
	}

	/**
	 * Sign-up body
	 */
	public User(String phone_number, String password, String password_confirmation, String full_name) {
		// LoginActivity passes null confirmation and full name, so only phone and password are
		// set. Util.getContacts fills only phone number and full name.
		this.phone_number = phone_number;
		this.password = password;
		this.password_confirmation = password_confirmation;
		this.full_name = full_name;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public String getAuthentication_token() {
		return authentication_token;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<GamerTagItem> getGamertags() {
		return gamertags;
	}

	public ArrayList<GameItem> getGames() {
		return games;
	}

	public PlatformItem getCurrent_platform() {
		return current_platform;
	}

	public boolean isFriend() {
		return is_friend;
	}

	public void setFriend(boolean is_friend) {
		this.is_friend = is_friend;
	}

	/*
	 * Parcelable (the password fields are not written)
	 */
	public User(Parcel in) {
		id = in.readString();
		authentication_token = in.readString();
		avatar_url = in.readString();
		full_name = in.readString();
		phone_number = in.readString();
		status = in.readString();
		// Typed lists are rebuilt with the nested classes' CREATORs, and a null list stays null.
		gamertags = in.createTypedArrayList(GamerTagItem.CREATOR);
		games = in.createTypedArrayList(GameItem.CREATOR);
		current_platform = in.readParcelable(PlatformItem.class.getClassLoader());
		// Stored as one byte, 1 for true and 0 for false. Any non-zero byte reads back as true.
		is_friend = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(id);
		out.writeString(authentication_token);
		out.writeString(avatar_url);
		out.writeString(full_name);
		out.writeString(phone_number);
		out.writeString(status);
		// Gamer tags, then games, then the platform. createTypedArrayList in the constructor must
		// read them in the same order.
		out.writeTypedList(gamertags);
		out.writeTypedList(games);
		out.writeParcelable(current_platform, flag);
		out.writeByte((byte) (is_friend ? 1 : 0));
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
