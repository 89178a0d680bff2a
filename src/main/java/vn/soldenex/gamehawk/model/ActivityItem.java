package vn.soldenex.gamehawk.model;

public class ActivityItem implements Comparable<ActivityItem> {
	private String id;
	private User owner;
	private String text;
	private ParameterItem parameters;
	private int comment_count;
	private String created_at;
	private String message;
	private String game_id;

	/*
	 * Constructors (updateStatus body)
	 */
	public ActivityItem(String message) {
		this.message = message;
	}

	public ActivityItem(String message, String game_id) {
		this(message);
		this.game_id = game_id;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public User getOwner() {
		return owner;
	}

	public String getText() {
		return text;
	}

	public ParameterItem getParameters() {
		return parameters;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * Newest first. created_at values share one format and zone, so their text order is their
	 * time order.
	 */
	@Override
	public int compareTo(ActivityItem another) {
		return another.created_at.compareTo(created_at);
	}
}
