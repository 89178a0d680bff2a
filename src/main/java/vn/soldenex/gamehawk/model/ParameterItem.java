package vn.soldenex.gamehawk.model;

/**
 * An activity's parameters: the posted message (HTML) and the game's platform color (hex without
 * '#'), either may be null.
 */
public class ParameterItem {
	private String message;
	private String color;

	/*
	 * Getters & Setters
	 */
	public String getMessage() {
		return message;
	}

	public String getColor() {
		return color;
	}
}
