package vn.soldenex.gamehawk.model;

import java.util.ArrayList;

import vn.soldenex.gamehawk.helper.DateUtil;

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
		// By the day's first game time: day numbers alone put the 1st of next month before the 31st
		return DateUtil.getCalendarFromTime(game_times.get(0).getTime())
				.compareTo(DateUtil.getCalendarFromTime(another.game_times.get(0).getTime()));
	}
}
