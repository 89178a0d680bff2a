/*
 * Keeps a comment list for each activity id in one shared instance. Comments are deduplicated by
 * equals, and observers are notified after a batch add (with null) or a removal (with the removed
 * comment).
 */
package vn.soldenex.gamehawk.handler;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Observable;

import vn.soldenex.gamehawk.model.CommentItem;

public class CommentHandler extends Observable {
	private static CommentHandler commentHandler;
	private SparseArray<ArrayList<CommentItem>> list;

	public static CommentHandler getInstance() {
		if (commentHandler == null) {
			commentHandler = new CommentHandler();
		}
		return commentHandler;
	}

	public CommentHandler() {
		list = new SparseArray<ArrayList<CommentItem>>();
	}

	/**
	 * Creates and stores an empty list for an unseen id, so later calls for that id return the
	 * same list object.
	 */
	public ArrayList<CommentItem> getComments(int activity_id) {
		ArrayList<CommentItem> comments = list.get(activity_id);
		if (comments == null) {
			comments = new ArrayList<CommentItem>();
			list.append(activity_id, comments);
		}
		return comments;
	}

	/**
	 * Expects a list to already exist for activity_id, as created by getComments. No notification
	 * is sent here; addItemList sends one after its loop.
	 */
	public void addItem(int activity_id, CommentItem item) {
		ArrayList<CommentItem> comments = list.get(activity_id);
		if (comments.indexOf(item) == -1) {
			comments.add(item);
		}
	}

	public void addItemList(int activity_id, ArrayList<CommentItem> itemList) {
		for (CommentItem item : itemList) {
			addItem(activity_id, item);
		}
		sendUpdate(null);
	}

	/**
	 * Drops the lists for every id without notifying observers.
	 */
	public void clearList() {
		list.clear();
	}

	public void removeItem(int activity_id, CommentItem item) {
		ArrayList<CommentItem> comments = list.get(activity_id);
		comments.remove(item);
		sendUpdate(item);
	}

	private void sendUpdate(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
