/*
 * Comment data with text, author, optional image URL and creation time. The request constructor
 * sets only text.
 */
package vn.soldenex.gamehawk.model;

public class CommentItem {
	private String id;
	private String text;
	private User author;
	private String image_url;
	private String created_at;

	/*
	 * Constructor (sendComment body)
	 */
	public CommentItem(String text) {
		this.text = text;
	}

	/*
	 * Getters & Setters
	 */
	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getAuthor() {
		return author;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * Equal by id
	 */
	@Override
	public boolean equals(Object o) {
		// Matches on id only, so a comment from the server equals a listed one with the same id
		// even if its text differs. A null id never matches.
		return o instanceof CommentItem && id != null && id.equals(((CommentItem) o).id);
	}
}
