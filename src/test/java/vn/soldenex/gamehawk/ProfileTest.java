/*
 * Checks the profile screens against the test backend. It covers seeded data on the own profile
 * and adding a game or gamer tag through screens MainActivity starts for a result. It also covers
 * input and server errors on those screens, and another user's profile with invites, scheduling
 * and the remove button once they are friends. Screens are read as text from the window's decor
 * view, and single views are found by a search that skips hidden subtrees. The assertions rely on
 * the backend's fixed data: game 7 is Dota 2 on PC, 10 is Mario Kart 8 on Wii U, 4 is Bloodborne
 * on PlayStation 4, and network 1 is Xbox Live.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.GamerTagItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.ActivityResponse;
import vn.soldenex.gamehawk.model.request.FriendResponse;
import vn.soldenex.gamehawk.model.request.GameRequest;
import vn.soldenex.gamehawk.model.request.GamerTagRequestResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;

/** Own profile, adding a game and a gamer tag, another user's profile. */
public class ProfileTest extends AppTest {

	@Test
	public void ownProfileShowsGamerTagsGamesAndActivities() {
		User alice = signIn("0900000001", "Alice");
		// Seeded with game 7, so the status under the name reads Playing Dota 2 on PC.
		seed(alice, "AliceX", "7", "gg");
		MainActivity main = start(MainActivity.class);
		main.changeFragment(new ProfileFragment(), true);
		// The seeded status message appearing shows the profile's data has arrived before the text
		// checks.
		waitFor(() -> texts(screen(main)).contains("gg"));
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("Alice\nPlaying Dota 2 on PC\n"));
		assertTrue(shown, shown.contains("AliceX\nXbox Live"));
		assertTrue(shown, shown.contains("Dota 2\nPC"));

		// A status posted elsewhere reaches the open profile through ActivityHandler.
		ActivityItem posted = AppTest.<ActivityResponse>await(cb -> ServerConnector.gameHawk.updateStatus(
				alice.getAuthentication_token(), new ActivityResponse(new ActivityItem("new one", "10")), cb)).getActivity();
		ActivityHandler.getInstance().addActivityAtTop(posted);
		waitFor(() -> texts(screen(main)).contains("new one"));
		// The status line switches to the new item's game, id 10.
		assertEquals("Playing Mario Kart 8 on Wii U",
				((TextView) screen(main).findViewById(R.id.user_status_text_view)).getText().toString());
	}

	@Test
	public void addGameFromProfile() {
		signIn("0900000001", "Alice");
		MainActivity main = start(MainActivity.class);
		// The intent started for a result is reused, so the result can later be returned to
		// MainActivity.
		AddGameActivity add = start(AddGameActivity.class, openAdder(main, R.string.add_game));
		click(add.findViewById(R.id.select_game_layout));
		((EditText) add.findViewById(R.id.search_edit_text)).setText("dota");
		ListView games = (ListView) add.findViewById(R.id.game_list);
		waitFor(() -> games.getCount() == 1);
		games.performItemClick(null, 0, 0);
		// Picking a game hides the search panel and shows the chosen name.
		assertEquals(View.GONE, add.findViewById(R.id.search_game_fragment).getVisibility());
		assertEquals("Dota 2", ((TextView) add.findViewById(R.id.search_game_name_text_view)).getText().toString());
		click(add.findViewById(R.id.add_game_text_view));
		waitFor(add::isFinishing);
		assertEquals("Game has been added.", ShadowToast.getTextOfLatestToast());
		// The result goes back to MainActivity before the profile is checked for the new game.
		returnResult(main, add);
		assertTrue(texts(screen(main)).contains("Dota 2\nPC"));
	}

	@Test
	public void addGamerTagFromProfile() {
		signIn("0900000001", "Alice");
		MainActivity main = start(MainActivity.class);
		AddGamerTagActivity add = start(AddGamerTagActivity.class, openAdder(main, R.string.add_gamer_tags));
		ListView networks = (ListView) add.findViewById(R.id.network_list_view);
		// Four networks load from the server; row 2 is Steam.
		waitFor(() -> networks.getCount() == 4);
		click(add.findViewById(R.id.select_network_layout));
		networks.performItemClick(null, 2, 2);
		assertEquals("Steam", ((TextView) add.findViewById(R.id.network_name_text_view)).getText().toString());
		((EditText) add.findViewById(R.id.gamer_tag_edit_text)).setText("alice_steam");
		click(add.findViewById(R.id.add_gamer_tag_text_view));
		waitFor(add::isFinishing);
		returnResult(main, add);
		assertTrue(texts(screen(main)).contains("alice_steam\nSteam"));
	}

	@Test
	public void addScreensCheckInputAndShowServerErrors() {
		User alice = signIn("0900000001", "Alice");
		seed(alice, "AliceX", "7", "x");
		AddGamerTagActivity tag = start(AddGamerTagActivity.class);
		ListView networks = (ListView) tag.findViewById(R.id.network_list_view);
		waitFor(() -> networks.getCount() == 4);
		// Validation comes in order: no network chosen, then an empty tag, then the server's
		// duplicate check against the seeded AliceX.
		click(tag.findViewById(R.id.add_gamer_tag_text_view));
		assertEquals("Console must be selected.", latestDialogMessage());
		networks.performItemClick(null, 0, 0);
		click(tag.findViewById(R.id.add_gamer_tag_text_view));
		assertEquals("Gamer tag must be filled.", latestDialogMessage());
		((EditText) tag.findViewById(R.id.gamer_tag_edit_text)).setText("AliceX");
		click(tag.findViewById(R.id.add_gamer_tag_text_view));
		// The duplicate error comes from the server, so the test waits for it.
		waitFor(() -> "Gamer tag has already been added".equals(latestDialogMessage()));
		assertFalse(tag.isFinishing());

		AddGameActivity game = start(AddGameActivity.class);
		click(game.findViewById(R.id.add_game_text_view));
		assertEquals("Game must be selected.", latestDialogMessage());
		ListView games = (ListView) game.findViewById(R.id.game_list);
		// Twelve games are listed before any search is typed.
		waitFor(() -> games.getCount() == 12);
		games.performItemClick(null, 3, 3); // Dota 2, already added
		click(game.findViewById(R.id.add_game_text_view));
		waitFor(() -> "Game has already been added".equals(latestDialogMessage()));
		assertFalse(game.isFinishing());
	}

	@Test
	public void viewOtherProfileInviteAndSchedule() {
		signIn("0900000001", "Alice");
		User bob = signUp("0900000002", "Bob");
		seed(bob, "BobTag", "4", "anyone?");
		// setup() runs the activity through create, start and resume; the controller is kept so
		// the activity can be recreated at the end.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// A null view is enough for this listener's onClick; it opens the given user's profile.
		Util.getProfileListener(main, bob).onClick(null);
		waitFor(() -> texts(screen(main)).contains("anyone?"));
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("Bob\nPlaying Bloodborne on PlayStation 4\n"));
		assertTrue(shown, shown.contains("BobTag\nXbox Live"));
		// Another user's profile, before any friendship, offers no add rows and hides the remove
		// button.
		assertFalse(shown, shown.contains("Add game") || shown.contains("Add gamer tag"));
		assertEquals(View.GONE, screen(main).findViewById(R.id.remove_button).getVisibility());

		click(screen(main).findViewById(R.id.invite_button));
		waitFor(() -> "Friend request has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		// find returns the first visible view with this id anywhere in the window.
		click(find(screen(main), v -> v.getId() == R.id.invite_image_view));
		Intent schedule = shadowOf(main).getNextStartedActivity();
		assertEquals(AddScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		// The schedule screen started from Bob's profile shows his name.
		assertTrue(texts(screen(start(AddScheduleActivity.class, schedule))).contains("Bob"));
		controller.recreate(); // rebuilt from saved state, the profile screen finds its user again
	}

	@Test
	public void profileListenerAndInviteRules() {
		User alice = signIn("0900000001", "Alice");
		User bob = signUp("0900000002", "Bob");
		MainActivity main = start(MainActivity.class);
		// The listener for one's own user opens a ProfileFragment in the content frame.
		Util.getProfileListener(main, alice).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);

		Util.getProfileListener(main, bob).onClick(null);
		waitFor(() -> texts(screen(main)).contains("Bob"));
		click(screen(main).findViewById(R.id.invite_button));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A second invite while the first is pending is refused by the server and shown as a
		// dialog.
		click(screen(main).findViewById(R.id.invite_button));
		waitFor(() -> "A friend request with Bob is already pending".equals(latestDialogMessage()));

		// Once Bob accepts, his profile offers the remove button.
		String bobs = bob.getAuthentication_token();
		// Bob's token lists the pending request, whose id the accept call needs.
		String id = AppTest.<FriendResponse>await(cb -> ServerConnector.gameHawk.getFriends(bobs, cb))
				.getFriend_requests().get(0).getId();
		AppTest.<NotificationResponse>await(cb -> ServerConnector.gameHawk.acceptInvitations(bobs, "friend_requests", id, cb));
		// After acceptance, Alice's first friendship holds Bob, whose profile is then opened from
		// it.
		User friend = AppTest.<FriendResponse>await(cb -> ServerConnector.gameHawk.getFriends(
				alice.getAuthentication_token(), cb)).getFriendships().get(0).getFriend();
		Util.getProfileListener(main, friend).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen(main).findViewById(R.id.remove_button).getVisibility());
	}

	/** Gives the user a gamer tag on Xbox Live, a game, and a status playing that game. */
	private static void seed(User user, String tag, String gameId, String message) {
		String token = user.getAuthentication_token();
		// Network id 1 is Xbox Live in the backend's data, as the profile checks show.
		AppTest.<GamerTagRequestResponse>await(cb -> ServerConnector.gameHawk.addGamerTag(token,
				new GamerTagRequestResponse(new GamerTagItem(tag, "1")), cb));
		await(cb -> ServerConnector.gameHawk.addGameToUser(token, new GameRequest(gameId), cb));
		AppTest.<ActivityResponse>await(cb -> ServerConnector.gameHawk.updateStatus(token,
				new ActivityResponse(new ActivityItem(message, gameId)), cb));
	}

	/** Opens the own profile and taps the group header's add button; returns the intent it starts. */
	private static Intent openAdder(MainActivity main, int text) {
		main.changeFragment(new ProfileFragment(), true);
		String label = main.getString(text);
		Predicate<View> button = v -> v instanceof TextView && label.equals(((TextView) v).getText().toString());
		waitFor(() -> find(screen(main), button) != null);
		click(find(screen(main), button));
		// The request stays recorded with this intent, which returnResult later relies on.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Hands the finished screen's result back to MainActivity, as the system would. */
	private static void returnResult(MainActivity main, Activity finished) {
		// Robolectric matches finished.getIntent(), the request intent, to its request code and
		// delivers the result code and data to MainActivity.
		shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Idling runs whatever the result triggers before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View screen(Activity activity) {
		// The decor view holds the whole window, so searches and text reads see every view of the
		// activity.
		return activity.getWindow().getDecorView();
	}


	private static View find(View view, Predicate<View> match) {
		// Anything not VISIBLE is skipped with all its children, so hidden buttons never match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The search is depth-first with the parent tested before its children, and the first
		// match wins.
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
