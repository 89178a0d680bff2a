package vn.soldenex.gamehawk.model;

/**
 * A sliding menu row: icon drawable id, badge number and title. Starts unselected.
 */
public class SlidingMenuItem {
	private int icon;
	private int number;
	private String title;
	private boolean isSelected;

	/*
	 * Constructor
	 */
	public SlidingMenuItem(int icon, int number, String title) {
		this.icon = icon;
		this.number = number;
		this.title = title;
	}

	/*
	 * Getters & Setters
	 */
	public int getIcon() {
		return icon;
	}

	public int getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
