/*
 * Exercises the friend screen inside MainActivity: pending requests and the answers to them, name
 * search, SMS invites to phone contacts, and Facebook invites. Users and requests are set up
 * beforehand through ServerConnector. A test ContentProvider serves three fixed contacts to the
 * Phone query, and a latch can hold that query back to keep a read in progress. openFriends must
 * run before view, list, row or clickItem, because all of them read the main field it sets. row
 * finds a list row by the user name it shows and fails with the list's whole text when none
 * matches.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.FriendRequest;
import vn.soldenex.gamehawk.model.request.FriendResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;

/** Friends and requests, search, invites to phone contacts (SMS) and Facebook friends. */
public class FriendsTest extends AppTest {
	/**
	 * Set by openFriends and read by every view helper.
	 */
	private MainActivity main;

	@Test
	public void friendRequestsAcceptAndReject() {
		User anna = signIn("0901000001", "Anna");
		// Carl's request is sent after Bob's, so Carl's name appears earlier in the shown text.
		requestFriend(signUp("0901000002", "Bob"), anna);
		requestFriend(signUp("0901000003", "Carl"), anna);
		openFriends();
		String shown = texts(view(R.id.friend_expandable_list_view));
		assertTrue(shown, shown.indexOf("Carl") < shown.indexOf("Bob")); // newest request first

		// Bob accepted and Carl rejected before the first answer comes: each answer acts on its own request
		View accept = row(R.id.friend_expandable_list_view, "Bob").findViewById(R.id.accept_icon);
		View reject = row(R.id.friend_expandable_list_view, "Carl").findViewById(R.id.reject_icon);
		// performClick without idling sends both answers before either one returns, and two toasts
		// show that both came back.
		assertTrue(accept.performClick());
		assertTrue(reject.performClick());
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		View bob = row(R.id.friend_expandable_list_view, "Bob");
		// Once Bob is a friend, his row swaps the accept and reject icons for the invite link.
		assertEquals(View.GONE, bob.findViewById(R.id.icon_layout).getVisibility());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.invite_text_view).getVisibility());
		assertFalse(texts(view(R.id.friend_expandable_list_view)).contains("Carl"));

		// The backend agrees: no request is left, Bob is the one friendship, and Carl's request is
		// gone.
		FriendResponse stored = await(cb -> ServerConnector.gameHawk.getFriends(anna.getAuthentication_token(), cb));
		assertEquals(0, stored.getFriend_requests().size());
		assertEquals(1, stored.getFriendships().size());
		assertEquals("Bob", stored.getFriendships().get(0).getFriend().getFull_name());

		// an answer that comes after Back has left the screen updates nothing
		requestFriend(signUp("0901000004", "Dan"), anna);
		openFriends();
		// The bar is captured now so it can still be watched after Back has taken the fragment off
		// the screen.
		View bar = view(R.id.loading_progress_bar);
		assertTrue(row(R.id.friend_expandable_list_view, "Dan").findViewById(R.id.accept_icon).performClick());
		main.onBackPressed();
		waitFor(() -> bar.getVisibility() == View.GONE);
		// The accept still reached the backend, so there are 2 friendships, Bob and Dan. The type
		// witness fixes T because the result is only used inline.
		assertEquals(2, AppTest.<FriendResponse>await(cb -> ServerConnector.gameHawk.getFriends(
				anna.getAuthentication_token(), cb)).getFriendships().size());
	}

	@Test
	public void searchListsFriendsFirstAndSendsRequests() {
		User anna = signIn("0901000001", "Anna");
		User bella = signUp("0901000002", "Bella");
		User bert = signUp("0901000003", "Bert");
		// Bert becomes Anna's friend, while Bella stays a stranger.
		requestFriend(bert, anna);
		answerFirstRequest(anna);
		openFriends();

		EditText search = (EditText) view(R.id.search_edit_text);
		// The box passes through "bel" and ends at "be", so two searches for "be" are in flight.
		// The observer counts that each answer updates the list once.
		search.setText("be");
		search.append("l"); // a letter typed and deleted while "be" is still being searched
		search.getText().delete(2, 3);
		// A one-element array so that the anonymous observer can increment it.
		int[] answers = { 0 };
		((ListView) view(R.id.filtered_friend_list_view)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answers[0]++;
			}
		});
		waitFor(() -> answers[0] == 2); // both answers for "be", each result shown once
		assertEquals(View.GONE, view(R.id.friend_expandable_list_view).getVisibility());
		// Bert, the friend, comes before Bella, even though Bella sorts first by name.
		assertEquals("Bert\nInvite\nBella\nInvite\n", texts(view(R.id.filtered_friend_list_view)));

		// For a friend, the row's link opens AddScheduleActivity with that friendship rather than
		// sending a request.
		click(row(R.id.filtered_friend_list_view, "Bert").findViewById(R.id.invite_text_view));
		Intent schedule = shadowOf(main).getNextStartedActivity();
		assertEquals(AddScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals(bert.getId(), ((FriendshipItem) schedule.getParcelableExtra("selected_friend")).getFriend().getId());

		View invite = row(R.id.filtered_friend_list_view, "Bella").findViewById(R.id.invite_text_view);
		// For a stranger, the link sends a request. A second click then gets a dialog saying the
		// request is already pending.
		click(invite);
		waitFor(() -> main.getString(R.string.friend_request_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
		FriendResponse toBella = await(cb -> ServerConnector.gameHawk.getFriends(bella.getAuthentication_token(), cb));
		assertEquals(1, toBella.getFriend_requests().size());
		click(invite);
		assertEquals("A friend request with Bella is already pending", dialogMessage());

		((EditText) view(R.id.search_edit_text)).setText("");
		// Clearing the search brings the friend list back and hides the results.
		assertEquals(View.VISIBLE, view(R.id.friend_expandable_list_view).getVisibility());
		assertEquals(View.GONE, view(R.id.filtered_friend_list_view).getVisibility());
	}

	@Test
	public void inviteContactsBySms() {
		// Registers Contacts under the contacts authority so that the app's Phone query reaches
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		signIn("0901000001", "Anna");
		openFriends();
		assertEquals(View.GONE, view(R.id.find_friend_from_fb_button).getVisibility()); // no Facebook token
		click(view(R.id.find_friend_from_contacts_button));
		waitFor(() -> list().getChildCount() == 3);
		// The rows keep the provider's order: Ann, Ben, Cid.
		assertEquals("Ann\nInvite\nBen\nInvite\nCid\nInvite\n", texts(list()));

		click(view(R.id.invite_text_view));
		// Inviting with nothing checked only shows a dialog.
		assertEquals("Please select some friends", dialogMessage());

		clickItem(0);
		clickItem(2);
		click(view(R.id.invite_text_view));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Rows 0 and 2 are Ann and Cid, so the SMS goes to 111 and 333, joined by a semicolon.
		assertEquals("smsto:111;333", sms.getData().toString());
		assertEquals(main.getString(R.string.invitation_message), sms.getStringExtra("sms_body"));
	}

	@Test
	public void leavingFindFriendsByMenuShowsActionBar() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		signIn("0901000001", "Anna");
		openFriends();
		click(view(R.id.find_friend_from_contacts_button));
		waitFor(() -> list().getChildCount() == 3);
		// The contacts list hides the action bar, and picking a slide-menu item must show it
		// again.
		assertEquals(View.GONE, view(R.id.action_bar_layout).getVisibility());
		((ListView) view(R.id.sliding_list_view)).performItemClick(null, 1, 0); // Profile
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.action_bar_layout).getVisibility());
	}

	@Test
	public void contactsReadAfterLeavingAreDropped() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		signIn("0901000001", "Anna");
		openFriends();
		// A latch of one holds query() until it is released, so the read is still running when
		// Back is pressed.
		Contacts.reading = new CountDownLatch(1);
		click(view(R.id.find_friend_from_contacts_button));
		View bar = view(R.id.loading_progress_bar);
		main.onBackPressed(); // while the contacts are still being read
		// A crash on the reading thread would go to the default handler rather than to the test
		// thread, so it is caught here and checked afterwards.
		Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			Contacts.reading.countDown();
			// Either a crash or the hidden bar ends the wait.
			waitFor(() -> crash[0] != null || bar.getVisibility() == View.GONE);
		} finally {
			// Restored in finally so that later tests keep the usual handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
	}

	@Test
	public void inviteFacebookFriendByFeedDialog() {
		openFacebookFriends();
		assertEquals(View.GONE, view(R.id.invite_text_view).getVisibility()); // no share dialog: one at a time
		assertEquals("Ann\nInvite\nZed\nInvite\n", texts(list())); // by name
		// Row 1 is Zed, whose Facebook id fb-2 becomes the feed dialog's "to" parameter.
		clickItem(1);
		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(feed.isShowing());
		assertEquals("fb-2", feed.getParams().getString("to"));
		// button1 closes the feed dialog.
		click(feed.findViewById(android.R.id.button1));
		assertFalse(feed.isShowing());
	}

	@Test
	public void shareDialogInvitesAllSelectedFacebookFriends() {
		FacebookDialog.setCanPresentShareDialog(true);
		openFacebookFriends();
		// Ann is checked and then unchecked, so only Zed's fb-2 goes into the share intent, and no
		// feed dialog opens.
		clickItem(0);
		clickItem(1);
		clickItem(0); // unselect again
		click(view(R.id.invite_text_view));
		Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FacebookDialog.ACTION_SHARE, share.getAction());
		assertEquals(Arrays.asList("fb-2"), share.getStringArrayListExtra("friends"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Signed in with Facebook earlier (token stored, no open session yet), opens Facebook friends. */
	private void openFacebookFriends() {
		signIn("0901000001", "Anna");
		// The stored token makes the Facebook button appear, and the session is given the same
		// token to log in with.
		Preference.saveFacebookToken("fb-token");
		Session.setLoginToken("fb-token");
		// The Facebook answer lists Zed before Ann, so the rows reading Ann then Zed show that the
		// app sorts them.
		Request.setMyFriends(Arrays.asList(new GraphUser("fb-2", "Zed"), new GraphUser("fb-1", "Ann")));
		openFriends();
		click(view(R.id.find_friend_from_fb_button));
		waitFor(() -> list().getChildCount() == 2);
	}

	private void openFriends() {
		main = start(MainActivity.class);
		main.changeFragment(new FriendFragment(), true);
		// The progress bar is null until the fragment has inflated its views, hence the null check
		// before its visibility.
		waitFor(() -> view(R.id.loading_progress_bar) != null
				&& view(R.id.loading_progress_bar).getVisibility() == View.GONE);
	}

	private static void requestFriend(User from, User to) {
		await(cb -> ServerConnector.gameHawk.sendFriendRequest(from.getAuthentication_token(),
				new FriendRequest(to.getId()), cb));
	}

	private static void answerFirstRequest(User me) {
		FriendResponse friends = await(cb -> ServerConnector.gameHawk.getFriends(me.getAuthentication_token(), cb));
		// The result is discarded, so the type witness is what fixes T.
		AppTest.<NotificationResponse>await(cb -> ServerConnector.gameHawk.acceptInvitations(me.getAuthentication_token(), "friend_requests",
				friends.getFriend_requests().get(0).getId(), cb));
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.list);
	}

	private void clickItem(int position) {
		// Idling first lets the adapter lay out its rows so that getChildAt finds the position.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list();
		list.performItemClick(list.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of a list that shows the given user name. */
	private View row(int listId, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup list = (ViewGroup) view(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.user_name_text_view);
			// contentEquals compares the name String with whatever CharSequence the TextView
			// holds.
			if (nameView != null && name.contentEquals(nameView.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name + " in " + texts(list));
	}


	/** The phone's contacts, as ContactsContract's provider answers the Phone query (sorted by name). */
	public static class Contacts extends ContentProvider {
		/**
		 * A zero count by default, so query returns at once unless a test swaps in a held latch.
		 * It is static so that the test and the provider instance share it.
		 */
		static CountDownLatch reading = new CountDownLatch(0);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			try {
				reading.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The columns come from the caller's projection, and each row gives a name then a
			// number, so the query must ask for those two columns in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "Ann", "111" });
			cursor.addRow(new Object[] { "Ben", "222" });
			cursor.addRow(new Object[] { "Cid", "333" });
			return cursor;
		}

		/**
		 * Only query is used, and the other overrides do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
