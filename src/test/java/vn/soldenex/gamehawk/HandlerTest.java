/*
 * Checks the in-memory list rules of the three handler singletons by feeding them items built from
 * JSON and comparing the ids they hold, in order. Activities merge by id and end sorted by
 * created_at, newest first. Beacons and comments drop ids they already hold. Comments are kept in
 * separate lists per key.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.handler.CommentHandler;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.BeaconItem;
import vn.soldenex.gamehawk.model.CommentItem;

/** The duplicate, merge and order rules of the handlers the feed, comments and beacons rest on. */
public class HandlerTest extends AppTest {
	/**
	 * One Gson instance builds test models from JSON strings and reads their ids back, so no model
	 * constructor is needed here.
	 */
	private static final Gson GSON = new Gson();

	@Test
	public void activitiesMergeByIdRefreshCountsAndSortNewestFirst() {
		ActivityHandler handler = ActivityHandler.getInstance();
		handler.addActivities(list(activity("1", 0, "2015-01-01T10:00:00.000+0000"),
				activity("2", 0, "2015-01-03T10:00:00.000+0000")));
		// A known id added at the top is ignored: item 1 keeps comment_count 0 and stays behind
		// item 2, since 1 Jan is older than 3 Jan.
		handler.addActivityAtTop(activity("1", 9, "2015-01-09T10:00:00.000+0000"));
		assertEquals("2 1", ids(handler.getActivities()));
		assertEquals(0, handler.getActivities().get(1).getComment_count());

		// Merging a known id through the list path refreshes its comment_count from 0 to 4 but
		// keeps the first created_at, so item 1 still sorts by 1 Jan, behind 3 (2 Jan) and 2 (3
		// Jan).
		handler.addActivities(list(activity("1", 4, "2015-01-09T10:00:00.000+0000"),
				activity("3", 0, "2015-01-02T10:00:00.000+0000")));
		assertEquals("2 3 1", ids(handler.getActivities()));
		ActivityItem first = handler.getActivities().get(2);
		assertEquals(4, first.getComment_count());
		assertEquals("2015-01-01T10:00:00.000+0000", first.getCreated_at());

		handler.addActivityAtTop(activity("4", 0, "2015-01-04T10:00:00.000+0000"));
		assertEquals("4 2 3 1", ids(handler.getActivities()));
		// Preference must hold the same merged order as the handler.
		assertEquals("4 2 3 1", ids(Preference.getSavedActivities()));
	}

	@Test
	public void beaconsAndCommentsIgnoreKnownIds() {
		BeaconHandler beacons = BeaconHandler.getInstance();
		// The repeated 1 in one batch and the later 2 at the top are both dropped, leaving 3, 1,
		// 2.
		beacons.addItemList(list(item(BeaconItem.class, "1"), item(BeaconItem.class, "2"), item(BeaconItem.class, "1")));
		beacons.addItemAtTop(item(BeaconItem.class, "2"));
		beacons.addItemAtTop(item(BeaconItem.class, "3"));
		assertEquals("3 1 2", ids(beacons.getList()));
		// Removal works with a separately built item of the same id, so it does not depend on the
		// held instance.
		beacons.removeItem(item(BeaconItem.class, "1"));
		assertEquals("3 2", ids(beacons.getList()));

		CommentHandler comments = CommentHandler.getInstance();
		comments.getComments(7);
		comments.addItemList(7, list(item(CommentItem.class, "1"), item(CommentItem.class, "2")));
		// The second batch repeats id 2, which is dropped, so after removing 1 only 2 and 3 remain
		// under key 7.
		comments.addItemList(7, list(item(CommentItem.class, "2"), item(CommentItem.class, "3")));
		comments.removeItem(7, item(CommentItem.class, "1"));
		assertEquals("2 3", ids(comments.getComments(7)));
		// A key that was never filled gives an empty list, not null.
		assertEquals(0, comments.getComments(8).size());
	}

	private static ActivityItem activity(String id, int comments, String createdAt) {
		return GSON.fromJson("{\"id\":\"" + id + "\",\"comment_count\":" + comments + ",\"created_at\":\"" + createdAt
				+ "\"}", ActivityItem.class);
	}

	private static <T> T item(Class<T> type, String id) {
		return GSON.fromJson("{\"id\":\"" + id + "\"}", type);
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		// Copied into an ArrayList because Arrays.asList alone is fixed-size, and whoever receives
		// the list may need to resize it.
		return new ArrayList<T>(Arrays.asList(items));
	}

	/** The items' ids in order, read back through Gson so one helper serves every model. */
	private static String ids(List<?> items) {
		return items.stream().map(i -> GSON.toJsonTree(i).getAsJsonObject().get("id").getAsString())
				.collect(Collectors.joining(" "));
	}
}
