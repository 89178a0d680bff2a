/*
 * Carries activity data both ways: the constructor wraps one activity to post a status, while a
 * paged list reply fills pagination and activities by field name through the converter.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.PaginationItem;

public class ActivityResponse {
	private PaginationItem pagination;
	private ArrayList<ActivityItem> activities;
	private ActivityItem activity;

	/**
	 * Used when sending; the list and pagination fields stay null until a reply fills them.
	 */
	public ActivityResponse(ActivityItem activity) {
		this.activity = activity;
	}

	public PaginationItem getPagination() {
		return pagination;
	}

	public void setPagination(PaginationItem pagination) {
		this.pagination = pagination;
	}

	public ArrayList<ActivityItem> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<ActivityItem> activities) {
		this.activities = activities;
	}

	public ActivityItem getActivity() {
		return activity;
	}

	public void setActivity(ActivityItem activity) {
		this.activity = activity;
	}
}
