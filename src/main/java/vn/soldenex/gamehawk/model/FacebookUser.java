package vn.soldenex.gamehawk.model;

/**
 * A Facebook friend entry.
 */
public class FacebookUser {
	private String id;
	private String name;

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
