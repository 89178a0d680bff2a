package vn.soldenex.gamehawk.model;

import vn.soldenex.gamehawk.helper.DateUtil;

public class ChallengeItem {
	private String id;
	private User sender;
	private String text;
	private String time;
	private String game_id;
	private String created_at;

	/*
	 * Constructor (postChallenge body)
	 */
	public ChallengeItem(String time, String game_id) {
		this.time = time;
		this.game_id = game_id;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public User getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	/**
	 * How long ago the challenge was sent, e.g. "5 hrs"
	 */
	public String getAge() {
		return DateUtil.toDateString(created_at);
	}

	/**
	 * When the game is played, e.g. "Today at 03:15 PM"
	 */
	public String getDate_text() {
		return DateUtil.toChallengeDateString(time);
	}
}
