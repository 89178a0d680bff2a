package vn.soldenex.gamehawk.model;

/**
 * The server's error body: {"message": "..."}
 */
public class ErrorMessage {
	private String message;

	/*
	 * Getters & Setters
	 */
	public String getMessage() {
		return message;
	}
}
