package vn.soldenex.gamehawk.model;

public class RequestItem implements Comparable<RequestItem> {
	private String id;
	private User sender;

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public User getSender() {
		return sender;
	}

	/**
	 * Newest first: ids are numeric and grow with time.
	 */
	@Override
	public int compareTo(RequestItem another) {
		return Long.valueOf(another.id).compareTo(Long.valueOf(id));
	}
}
