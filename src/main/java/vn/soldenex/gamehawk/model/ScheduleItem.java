package vn.soldenex.gamehawk.model;

import java.util.ArrayList;

/**
 * One calendar day with its game times. isActive is screen-only (the selected day).
 */
public class ScheduleItem implements Comparable<ScheduleItem> {
	private int day_of_month;
	private String day_of_week;
	private int game_time_count;
	private ArrayList<GameTimeItem> game_times;
	private transient boolean isActive;

	/*
	 * Getters & Setters
	 */
	public int getDay_of_month() {
		return day_of_month;
	}

	public String getDay_of_week() {
		return day_of_week;
	}

	public int getGame_time_count() {
		return game_time_count;
	}

	public ArrayList<GameTimeItem> getGame_times() {
		return game_times;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public int compareTo(ScheduleItem another) {
		return day_of_month - another.day_of_month;
	}
}
