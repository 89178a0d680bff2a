/*
 * Runs MainActivity against the test backend with a signed-in user, covering several flows. It
 * checks paging and editing of the beacon list, switching screens through the sliding menu, and
 * the action-bar icons. It also checks logging out, and GCM registration and its fallbacks when
 * Play services are missing. The beacon and activity lists live in handler singletons that screens
 * observe, so several checks read those shared lists or their observer counts directly. The GCM
 * test puts a proxy in front of ServerConnector.gameHawk to see the answer updateDevice gets,
 * without changing what the app receives.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import vn.soldenex.gamehawk.gcm.GCMUtil;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.BeaconItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.SlidingMenuItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.BeaconRequestResponse;
import vn.soldenex.gamehawk.model.request.GameResponse;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

/** MainActivity: beacons, the sliding menu and action-bar icons, log out, GCM registration. */
public class MainTest extends AppTest {

	/**
	 * Play services availability is set through a static call, so each test puts SUCCESS back for
	 * the next one.
	 */
	@After
	public void playServicesBack() {
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
	}

	@Test
	public void beaconsPageAddAndRemove() {
		signIn("0901000001", "Ann");
		// Eleven beacons fill the first page of ten and put one on the second, so the paging below
		// has something to load.
		addBeacons(11);
		// as on a phone: out of touch mode the list keeps its footer selected and scrolls to it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = start(MainActivity.class);
		main.changeFragment(new BeaconFragment(), true);
		List<BeaconItem> beacons = BeaconHandler.getInstance().getList();
		waitFor(() -> beacons.size() == 10);
		ListView list = (ListView) main.findViewById(R.id.beacon_list_view);
		// Selecting row 10, the footer past the ten loaded rows, makes the list ask for page two,
		// which brings the count to 11.
		list.setSelection(10);
		waitFor(() -> beacons.size() == 11);

		click(main.findViewById(R.id.add_beacon_layout));
		// AddBeaconActivity is built from the intent MainActivity recorded, so it gets exactly the
		// extras main sent.
		AddBeaconActivity add = start(AddBeaconActivity.class, shadowOf(main).getNextStartedActivity());
		click(add.findViewById(R.id.select_game_layout));
		ListView games = (ListView) add.findViewById(R.id.game_list);
		waitFor(() -> games.getAdapter().getCount() > 2);
		// Row 1 is remembered as the pick, so the new beacon at the top can be checked against its
		// name.
		GameItem picked = (GameItem) games.getAdapter().getItem(1);
		games.performItemClick(null, 1, 0);
		click(add.findViewById(R.id.add_beacon_text_view));
		waitFor(add::isFinishing);
		// 12 is the 11 already loaded plus the new one, which is placed first.
		assertEquals(12, beacons.size());
		assertEquals(picked.getName(), beacons.get(0).getGame().getName());

		BeaconItem removed = beacons.get(0);
		int[] updates = { 0 };
		// Registered after the add, so only notifications from the removal are counted.
		BeaconHandler.getInstance().addObserver((observable, data) -> updates[0]++);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.remove_text_view));
		waitFor(() -> updates[0] == 2); // the removal, then the current page again: no duplicates
		assertFalse(beacons.contains(removed));
		assertEquals(11, beacons.size());
		// On the server, 12 minus 1 leaves 11 beacons, which puts exactly one on page two.
		assertEquals(1, beaconPage(Preference.getUserToken(), 2).getBeacons().size());
	}

	@Test
	public void menuSwitchesScreensAndIconsOpenActivities() {
		signIn("0901000002", "Ben");
		MainActivity main = start(MainActivity.class);
		// SlidingMenu wraps the activity's content, so it is the first child of the content frame.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ListView rows = (ListView) main.findViewById(R.id.sliding_list_view);
		Class<?>[] screens = { ProfileFragment.class, FriendFragment.class, CalendarFragment.class,
				BeaconFragment.class, ActivityFragment.class };
		// Menu rows: 1 profile, 2 friends, 3 calendar, 4 beacons, 0 activity feed. Ending on the
		// feed gives the observer counts checked below.
		int[] positions = { 1, 2, 3, 4, 0 };
		for (int i = 0; i < screens.length; i++) {
			click(main.findViewById(R.id.menu_icon));
			assertTrue(menu.isMenuShowing());
			rows.performItemClick(null, positions[i], 0);
			// Idling the main looper lets the fragment change and the menu close finish before the
			// checks.
			shadowOf(main.getMainLooper()).idle();
			assertFalse(menu.isMenuShowing());
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
			assertEquals(screens[i], shown.getClass());
			assertTrue(((SlidingMenuItem) rows.getAdapter().getItem(positions[i])).isSelected());
		}
		// the screens left behind no longer listen to the shared lists
		assertEquals(1, ActivityHandler.getInstance().countObservers());
		assertEquals(0, BeaconHandler.getInstance().countObservers());
		click(main.findViewById(R.id.update_status_icon));
		assertEquals(UpdateStatusActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main.findViewById(R.id.notification_icon));
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsPreferenceAndRevokesToken() {
		User cid = signIn("0901000003", "Cid");
		String token = Preference.getUserToken();
		addBeacons(1);
		MainActivity main = start(MainActivity.class);
		main.changeFragment(new BeaconFragment(), true);
		waitFor(() -> BeaconHandler.getInstance().getList().size() == 1);
		((ListView) main.findViewById(R.id.sliding_list_view)).performItemClick(null, 5, 0);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(Preference.getUserToken());
		assertNull(Preference.getUserId());
		// The old token is revoked asynchronously, so the test polls until a request with it gets
		// 401.
		waitFor(() -> status(token) == 401);

		// signed in again, the Beacon screen fetches the beacons anew
		Preference.saveUser(AppTest.<UserRequestResponse>await(cb -> ServerConnector.gameHawk.login(
				new UserRequestResponse(new User(cid.getPhone_number(), "secret1", null, null)), cb)).getUser());
		// A new MainActivity must load the beacons from the server again; a count of exactly 1
		// shows the list is neither stale nor doubled.
		start(MainActivity.class).changeFragment(new BeaconFragment(), true);
		waitFor(() -> BeaconHandler.getInstance().getList().size() == 1);
	}

	@Test
	public void gcmRegistersAndSendsIdToBackend() {
		signIn("0901000004", "Dee");
		Object[] answer = new Object[1];
		ServerConnector.GameHawk real = ServerConnector.gameHawk;
		// A dynamic proxy forwards every GameHawk call to the real connector. It only swaps
		// updateDevice's third argument, its callback, for one that records the answer.
		ServerConnector.gameHawk = (ServerConnector.GameHawk) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServerConnector.GameHawk.class }, (proxy, method, args) -> {
					if (method.getName().equals("updateDevice")) {
						args[2] = recording((Callback<?>) args[2], answer);
					}
					return method.invoke(real, args);
				});
		start(MainActivity.class);
		// MainActivity registers for GCM on start; the wait ends when updateDevice's callback
		// fires.
		waitFor(() -> answer[0] != null);
		String regId = Preference.getGCMRegId();
		assertTrue(regId.startsWith("gcm-"));
		// The backend's answer carries the device_token it stored, which must equal the id saved
		// in Preference.
		assertEquals(regId, ((Map<?, ?>) answer[0]).get("device_token"));
		// GCMUtil returns the saved id while the saved app version matches.
		assertEquals(regId, GCMUtil.getRegistrationId(RuntimeEnvironment.getApplication()));
		Preference.saveGCMRegId(regId, 2); // saved by another app version: register again
		assertEquals("", GCMUtil.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void playServicesMissingShowsDialogOrFinishes() {
		signIn("0901000005", "Eve");
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		// SERVICE_MISSING can be resolved by the user, so the activity stays, shows the Play
		// services dialog and registers nothing.
		MainActivity main = start(MainActivity.class);
		assertFalse(main.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(Preference.getGCMRegId());

		GooglePlayServicesUtil.setAvailability(8); // INTERNAL_ERROR: not user-recoverable
		assertTrue(start(MainActivity.class).isFinishing());
	}

	/**
	 * Returns 200 when a page-one fetch succeeds, otherwise the HTTP status of the failure, for
	 * example 401 once the token is revoked.
	 */
	private static int status(String token) {
		try {
			beaconPage(token, 1);
			return 200;
		} catch (RetrofitError e) {
			return e.getResponse().getStatus();
		}
	}

	/** The signed-in user posts that many beacons of the first game. */
	private static void addBeacons(int count) {
		// An empty search term lists the games; the first one is used for every beacon.
		GameItem game = AppTest.<GameResponse>await(cb -> ServerConnector.gameHawk.searchGames(Preference.getUserToken(), "", cb))
				.getGames().get(0);
		for (int i = 0; i < count; i++) {
			// Each add is awaited in turn, so all the beacons exist before the activity starts.
			AppTest.<BeaconRequestResponse>await(cb -> ServerConnector.gameHawk.addBeacon(
					Preference.getUserToken(), new BeaconRequestResponse(new BeaconItem(game.getId())), cb));
		}
	}

	private static BeaconRequestResponse beaconPage(String token, int page) {
		return AppTest.<BeaconRequestResponse>await(cb -> ServerConnector.gameHawk.getBeacons(token, page, cb));
	}

	/**
	 * Wraps a callback so the value or error is stored in answer[0] before the original callback
	 * runs, leaving the app's own handling unchanged.
	 */
	private static <T> Callback<T> recording(Callback<T> callback, Object[] answer) {
		return new Callback<T>() {
			@Override
			public void success(T t, Response response) {
				answer[0] = t;
				callback.success(t, response);
			}

			@Override
			public void failure(RetrofitError error) {
				answer[0] = error;
				callback.failure(error);
			}
		};
	}
}
