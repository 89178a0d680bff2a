/*
 * Holds the activity feed in one shared instance that is loaded from Preference on first use and
 * saved back after each add. Items are merged by id, and observers get the new item after a single
 * insert or null after a batch merge.
 */
package vn.soldenex.gamehawk.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;

import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.model.ActivityItem;

public class ActivityHandler extends Observable {
	private static ActivityHandler activityHandler;
	private ArrayList<ActivityItem> activities;

	public static ActivityHandler getInstance() {
		if (activityHandler == null) {
			activityHandler = new ActivityHandler();
		}
		return activityHandler;
	}

	private ActivityHandler() {
		// Starts from the list Preference last saved, which is an empty list when nothing was
		// stored.
		activities = Preference.getSavedActivities();
	}

	public ArrayList<ActivityItem> getActivities() {
		return activities;
	}

	public void addActivityAtTop(ActivityItem activity) {
		if (getItemPosition(activity) == -1) {
			activities.add(0, activity);
			sendUpdate(activity);
			Preference.saveActivityArrayList(activities);
		}
	}

	/**
	 * Matching is by id, so a known item is never added twice. Only its comment count is copied
	 * onto the stored copy, and its other fields keep their old values.
	 */
	private void addActivity(ActivityItem activity) {
		int position = getItemPosition(activity);
		if (position == -1) {
			activities.add(activity);
		} else if (activities.get(position).getComment_count() != activity
				.getComment_count()) {
			activities.get(position)
					.setComment_count(activity.getComment_count());
		}
	}

	public void addActivities(ArrayList<ActivityItem> activities) {
		for (ActivityItem activity : activities) {
			addActivity(activity);
		}

		// Sorts by ActivityItem's own natural ordering, once all items are merged.
		Collections.sort(this.activities);
		sendUpdate(null);
		Preference.saveActivityArrayList(this.activities);
	}

	/**
	 * A linear scan that compares ids with equals and returns the first match or -1. The
	 * argument's id must be non-null.
	 */
	public int getItemPosition(ActivityItem activity) {
		int position = -1;
		for (int i = 0; i < activities.size(); i++) {
			if (activity.getId().equals(activities.get(i).getId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Replaces only the in-memory list; nothing is saved and no observer is notified.
	 */
	public void clearActivities() {
		activities = new ArrayList<ActivityItem>();
	}

	private void sendUpdate(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
