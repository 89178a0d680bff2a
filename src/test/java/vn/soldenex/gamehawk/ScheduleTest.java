/*
 * Drives the app's schedule screens under Robolectric against the server that
 * ServerConnector.gameHawk reaches. Each test seeds friends, game times or challenges through
 * direct API calls, then opens the calendar, AddScheduleActivity or NotificationActivity. It acts
 * through clicks, window-level taps and item clicks, then checks rows, toasts, dialogs and what
 * the server returns afterwards. The field screen holds the activity under test and every lookup
 * through v reads from it, so helpers that open another screen replace it. Intents handed between
 * activities go through parcelled, so their extras must survive a Parcel round trip as on a
 * device.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vn.soldenex.gamehawk.adapter.ChallengeListAdapter;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.ChallengeItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.GameTimeItem;
import vn.soldenex.gamehawk.model.ScheduleItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.ChallengeRequestResponse;
import vn.soldenex.gamehawk.model.request.FriendRequest;
import vn.soldenex.gamehawk.model.request.GameResponse;
import vn.soldenex.gamehawk.model.request.GameTimeRequestResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;

/** Calendar, schedule a game time or challenge, edit or view one, notifications. */
public class ScheduleTest extends AppTest {
	/**
	 * Appended to every posted time label, as in "Tomorrow 3:15 PM" + TZ; computed once when the
	 * class loads, from the default calendar's zone.
	 */
	private static final String TZ = DateUtil.getTimeZone(Calendar.getInstance());
	private User ann, bob;
	private ArrayList<GameItem> games;
	/**
	 * The activity under test; v and the wait lambdas read it, so it must be assigned before v is
	 * first called.
	 */
	private Activity screen;

	/** Ann (signed in) and Bob are friends. */
	@Before
	public void friends() {
		ann = signIn("5550001", "Ann");
		bob = signUp("5550002", "Bob");
		// Ann asks Bob; the response is read as untyped maps, and String.valueOf makes the id
		// usable as a path segment whatever JSON type it arrives as.
		Object sent = await(cb -> ServerConnector.gameHawk.sendFriendRequest(ann.getAuthentication_token(),
				new FriendRequest(bob.getId()), cb));
		String id = String.valueOf(((Map<?, ?>) ((Map<?, ?>) sent).get("friend_request")).get("id"));
		// Bob accepts with his own token, so every test starts with Bob as Ann's one friend, which
		// the friend-picking tests count on.
		AppTest.<NotificationResponse>await(cb -> ServerConnector.gameHawk.acceptInvitations(
				bob.getAuthentication_token(), "friend_requests", id, cb));
		GameResponse all = await(cb -> ServerConnector.gameHawk.getGames(ann.getAuthentication_token(), cb));
		// games.get(0) is the default game throughout and games.get(1) the second challenge's, so
		// the list needs at least two games.
		games = all.getGames();
	}

	@Test
	public void calendarListsGameTimesByDayInDateOrder() {
		// The last day of this month and the first of the next: by day number they'd swap
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar first = (Calendar) last.clone();
		// Adding to DAY_OF_YEAR rolls the month and the year too, so the last day of December
		// gives the first of January.
		first.add(Calendar.DAY_OF_YEAR, 1);
		// Posted later day first, so the list's order can only come from sorting by date, not from
		// insertion order.
		postGameTime(ann, label(first) + " 9:05 AM");
		postGameTime(ann, label(last) + " 2:35 PM");
		ActivityController<MainActivity> main = openCalendar();
		ListView days = (ListView) v(R.id.schedule_list_view), times = (ListView) v(R.id.game_time_list_view);
		assertEquals(2, days.getCount());
		// Row 0 is the last day of this month, shown by its day number only, and the time list
		// starts out on that day.
		assertEquals(String.valueOf(last.get(Calendar.DAY_OF_MONTH)), text(days.getChildAt(0), R.id.date_text_view));
		String row = texts(times.getChildAt(0));
		// The hour is zero-padded and AM/PM sits on its own line, so 2:35 PM reads "02:35\nPM\n"
		// in the row's text.
		assertTrue(row, row.contains(games.get(0).getName()) && row.contains("02:35\nPM\n"));

		days.performItemClick(days.getChildAt(1), 1, 0);
		// Idling the main looper runs the queued list update before the time list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("09:05", text(times.getChildAt(0), R.id.hour_minute_text_view));

		// That game time moves to the first day elsewhere: back on the calendar, one day is left
		String id = calendarOf(ann).get(1).getGame_times().get(0).getId();
		// Same game and time of day, only the date changes to label(last), so both game times fall
		// on one day.
		GameTimeItem moved = new GameTimeItem(label(last) + " 9:05 AM" + TZ, games.get(0).getId(), new ArrayList<String>());
		AppTest.<GameTimeRequestResponse>await(cb -> ServerConnector.gameHawk.updateGameTime(
				ann.getAuthentication_token(), id, new GameTimeRequestResponse(moved), cb));
		// Pausing and resuming makes the calendar show the server's new state, which waitFor then
		// polls for.
		main.pause().resume();
		waitFor(() -> days.getCount() == 1);
		// The one remaining day holds both game times.
		assertEquals(2, times.getCount());
	}

	@Test
	public void schedulesAChallengeWithAPickedFriendAndTime() {
		screen = start(AddScheduleActivity.class);
		click(v(R.id.challenge_button));
		pickFirstGame();
		// pickFriends taps the first row, and with Bob as the only friend exactly one is returned.
		assertEquals(1, pickFriends().size());
		assertEquals("Bob", text(v(R.id.friend_list), R.id.friend_name_text_view));
		// Before a time is picked, the label names the day relatively.
		assertTrue(text(screen, R.id.date_picked_text_view).startsWith("Today "));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tap(v(R.id.choose_time_layout));
		// The day wheel rows are matched in the default locale, as in "Dec 17".
		tap(find(v(R.id.day), new SimpleDateFormat("MMM d", Locale.getDefault()).format(tomorrow.getTime())));
		WheelView hour = (WheelView) v(R.id.hour);
		// The hour after the wheel's current one, wrapping with % 12: from 11 it goes to 0, shown
		// as "0" on the wheel.
		int next = (hour.getCurrentItem() + 1) % 12;
		tap(find(hour, String.valueOf(next)));
		// Expected clock from the wheels' state: minute index times 5 and ampm index 0 as AM. With
		// next 2, minute index 3 and PM this is "02:15 PM".
		String clock = String.format(Locale.US, "%02d:%02d %s", next, ((WheelView) v(R.id.mins)).getCurrentItem() * 5,
				((WheelView) v(R.id.ampm)).getCurrentItem() == 0 ? "AM" : "PM");
		// The label drops the hour's leading zero, so "02:15 PM" becomes "2:15 PM" after the day
		// label.
		assertEquals(label(tomorrow) + " " + clock.replaceFirst("^0", ""), text(screen, R.id.date_picked_text_view));

		click(v(R.id.post_text_view));
		// Posting finishes the activity only after the server answers; waitFor polls until then.
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.challenge_has_been_sent), ShadowToast.getTextOfLatestToast());
		// Checked from Bob's side: the challenge must be on his list.
		ChallengeItem sent = challengesOf(bob).get(0);
		assertEquals("Challenged you to <b>" + games.get(0).getName() + "</b>", sent.getText());
		// The text is relative to now: tomorrow reads "Tomorrow at" with the zero-padded clock.
		assertEquals("Tomorrow at " + clock, sent.getDate_text());
	}

	@Test
	public void addScheduleRequiresAGameAndForAChallengeAFriend() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddScheduleActivity.class);
		intent.putExtra("selected_friend", new FriendshipItem(bob)); // as from Bob's profile
		// Passed through a Parcel, so the FriendshipItem extra is rebuilt as on a device.
		screen = start(AddScheduleActivity.class, parcelled(intent));
		click(v(R.id.challenge_layout));
		click(v(R.id.post_text_view));
		// The game check comes first, even with a friend already set.
		assertEquals("Game must be selected.", dialogMessage());

		pickFirstGame();
		assertEquals(0, pickFriends().size()); // Bob came preselected: the tap took him off
		assertEquals(0, ((ListView) v(R.id.friend_list)).getCount());
		click(v(R.id.post_text_view));
		assertEquals("Friend must be selected.", dialogMessage());

		click(v(R.id.gametime_button)); // a game time needs no friend
		click(v(R.id.post_text_view));
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.game_time_has_been_created), ShadowToast.getTextOfLatestToast());
		// One day on Ann's calendar: the two refused posts created nothing.
		assertEquals(1, calendarOf(ann).size());
	}

	@Test
	public void editsOwnGameTimeFromTheCalendar() {
		// Bob is a participant, so the edit screen has a friend row to show.
		postGameTime(ann, "Tomorrow 3:15 PM", bob.getId());
		screen = start(AddScheduleActivity.class, gameTimeFromCalendar());
		assertEquals("Edit event", text(screen, R.id.title_text_view));
		assertEquals("Bob", text(v(R.id.friend_list), R.id.friend_name_text_view));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(label(tomorrow) + " 3:15 PM", text(screen, R.id.date_picked_text_view)); // a date, not "Tomorrow"

		tap(v(R.id.choose_time_layout));
		// Hour 2 on the wheel; minutes and PM are kept, giving 2:15 PM.
		tap(find(v(R.id.hour), "2"));
		click(v(R.id.post_text_view));
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.game_time_has_been_updated), ShadowToast.getTextOfLatestToast());
		GameTimeItem saved = calendarOf(ann).get(0).getGame_times().get(0);
		// Read back through DateUtil, the saved time has the hour and minutes the wheel picked.
		assertEquals("02:15", DateUtil.getHourMinute(saved.getTime()));
		// Editing the time keeps the participants.
		assertEquals("Bob", saved.getParticipantNames());
	}

	@Test
	public void movingAGameTimePastTheYearsEndKeepsTheNextYear() {
		Calendar dec30 = Calendar.getInstance();
		dec30.set(Calendar.MONTH, Calendar.DECEMBER);
		dec30.set(Calendar.DAY_OF_MONTH, 30);
		// Dec 30 of the current year, so five days on crosses into the next year.
		postGameTime(ann, label(dec30) + " 3:15 PM");
		screen = start(AddScheduleActivity.class, gameTimeFromCalendar());
		tap(v(R.id.choose_time_layout));
		for (String day : new String[] {"Jan 1", "Jan 3", "Jan 4"}) { // two rows on at most: the outer ones are clipped
			tap(find(v(R.id.day), day));
		}
		Calendar jan4 = (Calendar) dec30.clone();
		// Dec 30 plus five days is Jan 4, and Calendar carries the year over.
		jan4.add(Calendar.DAY_OF_YEAR, 5);
		assertEquals(label(jan4) + " 3:15 PM", text(screen, R.id.date_picked_text_view));

		click(v(R.id.post_text_view));
		waitFor(screen::isFinishing);
		String saved = calendarOf(ann).get(0).getGame_times().get(0).getTime();
		// Only the year is compared: Jan 4 must land in the year after Dec 30's, not in Dec 30's
		// own year.
		assertEquals(jan4.get(Calendar.YEAR), DateUtil.getCalendarFromTime(saved).get(Calendar.YEAR));
	}

	@Test
	public void someoneElsesGameTimeIsReadOnly() {
		postGameTime(ann, "Tomorrow 3:15 PM", bob.getId());
		// The game time is Ann's; the app now acts as Bob, a participant but not its creator.
		Preference.saveUser(bob);
		screen = start(AddScheduleActivity.class, gameTimeFromCalendar());
		assertEquals("View event", text(screen, R.id.title_text_view));
		assertEquals(View.INVISIBLE, v(R.id.post_text_view).getVisibility());
		tap(v(R.id.choose_time_layout)); // the overlay takes the touch
		// The chooser's inner layout stays hidden because the tap never reached it.
		assertEquals(View.GONE, v(R.id.choose_time_inside_layout).getVisibility());
	}

	@Test
	public void notificationsAcceptAndRejectChallenges() {
		challenge(games.get(0));
		// Two challenges from Ann with different games; challenge also makes the app act as Bob.
		challenge(games.get(1));
		// Waits for both rows to be laid out.
		ListView list = openNotifications(2);
		String row = texts(list.getChildAt(0));
		// Row 0 starts with the sender's name, and the time comes from challenge's fixed 3:15 PM
		// tomorrow.
		assertTrue(row, row.startsWith("Ann\n") && row.contains("Tomorrow at 03:15 PM"));

		click(list.getChildAt(0).findViewById(R.id.accept_button)); // a PUT without a body
		// The accepted row goes away once the server answers, leaving the other challenge.
		waitFor(() -> list.getCount() == 1);
		click(list.getChildAt(0).findViewById(R.id.reject_button));
		waitFor(() -> list.getCount() == 0);
		assertEquals(View.VISIBLE, v(R.id.no_more_invites_text_view).getVisibility());
		ArrayList<ScheduleItem> days = calendarOf(bob); // only the accepted one became a game time
		// The game time must carry the first game, from the row that was accepted.
		assertEquals(games.get(0).getName(), days.get(0).getGame_times().get(0).getGame().getName());

		// a sender with a status but no current platform gets no game icon
		ChallengeItem noPlatform = new Gson().fromJson("{\"sender\": {\"full_name\": \"Cy\", \"status\": \"Posted a new status\"},"
				+ " \"text\": \"Cy challenges you\", \"time\": \"2030-01-01T10:00:00.000+0000\", \"created_at\": \"2030-01-01T10:00:00.000+0000\"}",
				ChallengeItem.class);
		// Rendered by a fresh adapter from JSON, without the server; screen is the
		// NotificationActivity opened above.
		View cy = new ChallengeListAdapter(new ArrayList<>(Arrays.asList(noPlatform)), (NotificationActivity) screen)
				.getView(0, null, list);
		assertEquals(View.GONE, cy.findViewById(R.id.game_icon_layout).getVisibility());
	}

	@Test
	public void answeringAChallengeAnsweredElsewhereShowsTheServerMessage() {
		// Bob accepts through the API while his list still shows the challenge, so the later tap
		// answers one no longer pending.
		challenge(games.get(0));
		ListView list = openNotifications(1);
		String id = challengesOf(bob).get(0).getId();
		AppTest.<NotificationResponse>await(cb -> ServerConnector.gameHawk.acceptInvitations(
				bob.getAuthentication_token(), "challenges", id, cb));
		click(list.getChildAt(0).findViewById(R.id.reject_button));
		// The dialog shows the server's message as it came.
		assertEquals("Challenge was already accepted", dialogMessage());
		// After the refused answer, the row stays.
		assertEquals(1, list.getCount());
	}

	/* Helpers */

	private View v(int id) {
		// Returns null when the view is not in the current screen, which openCalendar's wait
		// allows for.
		return screen.findViewById(id);
	}

	private static String text(Object in, int id) {
		// An Activity is searched through its whole window, a View through its own subtree; any
		// other object fails the cast.
		View parent = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The day label AddScheduleActivity shows and posts, e.g. "Thu Dec 31". */
	private static String label(Calendar day) {
		// Locale.US keeps English day and month names whatever the default locale, matching what
		// the screen shows and posts.
		return new SimpleDateFormat("EEE MMM d", Locale.US).format(day.getTime());
	}

	private void postGameTime(User user, String time, String... participants) {
		// The game is always games.get(0); participants are user ids.
		GameTimeItem item = new GameTimeItem(time + TZ, games.get(0).getId(), new ArrayList<>(Arrays.asList(participants)));
		AppTest.<GameTimeRequestResponse>await(cb -> ServerConnector.gameHawk.postGameTime(
				user.getAuthentication_token(), new GameTimeRequestResponse(item), cb));
	}

	/** Ann challenges Bob, who is then signed in. */
	private void challenge(GameItem game) {
		// For tomorrow at 3:15 PM in the device's zone, addressed to Bob alone.
		ChallengeRequestResponse body = new ChallengeRequestResponse(new ChallengeItem("Tomorrow 3:15 PM" + TZ,
				game.getId()), new ArrayList<>(Arrays.asList(bob.getId())));
		AppTest.<ChallengeRequestResponse>await(cb -> ServerConnector.gameHawk.postChallenge(
				ann.getAuthentication_token(), body, cb));
		Preference.saveUser(bob);
	}

	private static ArrayList<ChallengeItem> challengesOf(User user) {
		// Bob's or Ann's challenges as the server lists them for that user's token.
		ChallengeRequestResponse r = await(cb -> ServerConnector.gameHawk.getChallenges(user.getAuthentication_token(), cb));
		return r.getChallenges();
	}

	private static ArrayList<ScheduleItem> calendarOf(User user) {
		// The server's calendar for the user: one item per day, each with its game times.
		return await(cb -> ServerConnector.gameHawk.getGameTimes(user.getAuthentication_token(), cb));
	}

	private ListView openNotifications(int rows) {
		screen = start(NotificationActivity.class);
		ListView list = (ListView) v(R.id.notification_list_view);
		// Waits on laid-out children, not getCount, so callers can use getChildAt right away.
		waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private ActivityController<MainActivity> openCalendar() {
		// setup takes the activity through create, start and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		screen = main.get();
		((MainActivity) screen).changeFragment(new CalendarFragment(), true);
		// v is null until the fragment's view is attached, so that is checked first. The wait also
		// needs at least one game time row, so callers must have posted one.
		waitFor(() -> v(R.id.game_time_list_view) != null && ((ViewGroup) v(R.id.game_time_list_view)).getChildCount() > 0);
		// The controller is returned so a test can pause and resume the activity.
		return main;
	}

	/** Taps the calendar's first game time and returns the Intent it starts, as a device passes it. */
	private Intent gameTimeFromCalendar() {
		openCalendar();
		// Drains activities started during setup, so the next one read is the one the item click
		// starts.
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		ListView times = (ListView) v(R.id.game_time_list_view);
		times.performItemClick(times.getChildAt(0), 0, 0);
		return parcelled(shadowOf(screen).getNextStartedActivity());
	}

	private void pickFirstGame() {
		click(v(R.id.select_game_layout));
		ListView list = (ListView) v(R.id.game_list);
		waitFor(() -> list.getChildCount() > 0);
		// Clicks the first row once the list is filled.
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	/** Opens InviteFriendActivity, taps its first row, taps Done and hands the result back. */
	private ArrayList<FriendshipItem> pickFriends() {
		click(v(R.id.invite_friend_layout));
		// The picker Intent is read off the shadow and started by hand, as Robolectric does not
		// launch started activities itself.
		Intent request = shadowOf(screen).getNextStartedActivity();
		InviteFriendActivity invite = start(InviteFriendActivity.class, parcelled(request));
		ListView list = (ListView) invite.findViewById(R.id.invite_friend_list);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(invite.findViewById(R.id.done_text_view));
		Intent result = parcelled(shadowOf(invite).getResultIntent());
		// The result goes through a Parcel, then to the screen via receiveResult; idling lets it
		// update its friend list.
		shadowOf(screen).receiveResult(request, shadowOf(invite).getResultCode(), result);
		shadowOf(Looper.getMainLooper()).idle();
		return result.getParcelableArrayListExtra("selected_friends");
	}

	/** A copy made through a Parcel, as an Intent between activities is on a device. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The position goes back to 0 after writing, otherwise createFromParcel would start
		// reading at the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Lets the app's own Parcelable extras, such as FriendshipItem, be unmarshalled from the
		// copy.
		copy.setExtrasClassLoader(ScheduleTest.class.getClassLoader());
		return copy;
	}

	/** A finger tap through the window at the centre of the view. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatched from the root view, so whatever lies on top at that point, an overlay
		// included, gets the touch, unlike performClick.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// UP comes 20 ms after DOWN; idling 500 ms lets wheel scrolling and animations settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The TextView inside the view that shows the text (a wheel's row). */
	private static View find(View view, String text) {
		// contentEquals compares the text as a CharSequence, so styled text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Depth-first in child order, returning the first match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// No match gives null, so tap would then throw a NullPointerException.
		return null;
	}

}
