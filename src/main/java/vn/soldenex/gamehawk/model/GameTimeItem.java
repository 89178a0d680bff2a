/*
 * A game time with its game, creator and participants, plus the request fields time, game_id and
 * participant_ids used when posting or updating. The parcel carries only id, time, game, creator
 * and participants. So game_id and participant_ids are null after unparcelling, while the
 * constructor and getParticipantNames work on the other fields.
 */
package vn.soldenex.gamehawk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GameTimeItem implements Parcelable {
	private String id;
	private String time;
	private String game_id;
	/**
	 * Used in request bodies only. It is not written to the parcel.
	 */
	private ArrayList<String> participant_ids;
	private GameItem game;
	private User creator;
	private ArrayList<User> participants;

	/*
	 * Constructor (postGameTime / updateGameTime body)
	 */
	public GameTimeItem(String time, String game_id, ArrayList<String> participant_ids) {
		this.time = time;
		this.game_id = game_id;
		this.participant_ids = participant_ids;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public GameItem getGame() {
		return game;
	}

	public User getCreator() {
		return creator;
	}

	public ArrayList<User> getParticipants() {
		return participants;
	}

	/**
	 * Participants' full names joined by ", "; empty when there are none.
	 */
	public String getParticipantNames() {
		StringBuilder names = new StringBuilder();
		if (participants != null) {
			// The comma goes in only when the builder already holds text. For example,
			// participants named X and Y give "X, Y", one participant gives just the name, and a
			// null or empty list gives "".
			for (User user : participants) {
				if (names.length() > 0) {
					names.append(", ");
				}
				// A participant whose full name is null appends the text "null".
				names.append(user.getFull_name());
			}
		}
		return names.toString();
	}

	/*
	 * Parcelable
	 */
	public GameTimeItem(Parcel in) {
		id = in.readString();
		time = in.readString();
		game = in.readParcelable(GameItem.class.getClassLoader());
		creator = in.readParcelable(User.class.getClassLoader());
		// Matches writeTypedList. A null list written there reads back as null rather than empty.
		participants = in.createTypedArrayList(User.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(id);
		out.writeString(time);
		out.writeParcelable(game, flag);
		out.writeParcelable(creator, flag);
		out.writeTypedList(participants);
	}

	public static final Parcelable.Creator<GameTimeItem> CREATOR = new Parcelable.Creator<GameTimeItem>() {

		@Override
		public GameTimeItem createFromParcel(Parcel source) {
			return new GameTimeItem(source);
		}

		@Override
		public GameTimeItem[] newArray(int size) {
			return new GameTimeItem[size];
		}
	};
}
