/*
 * Drives the feed list, the status update screen, the comment screen and the photo attach flow
 * through their views, against the local backend. Posts and comments are seeded first through
 * ServerConnector as the signed-in user. Helpers read the feed from the ActivityHandler singleton
 * and scroll a LoadMoreListView until its footer bar hides. Another helper repoints the app at a
 * different endpoint by resetting the system property and running ServerConnector.initialize
 * again.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitalio.pick.CustomGalleryActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.CommentHandler;
import vn.soldenex.gamehawk.helper.LoadMoreListView;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.CommentItem;
import vn.soldenex.gamehawk.model.request.ActivityResponse;
import vn.soldenex.gamehawk.model.request.CommentRequestResponse;

/** The activity feed, status updates, comments and attaching a photo. */
public class FeedTest extends AppTest {

	@Test
	public void feedLoadsTenPerPageAndMoreOnScroll() {
		// 25 posts make three pages of ten: 10 + 10 + 5.
		signIn("0900000001", "Ann");
		for (int i = 0; i < 25; i++) {
			post("status " + i);
		}
		LoadMoreListView list = start(MainActivity.class).findViewById(R.id.activity_list_view);
		// The first page alone holds ten items, newest first, so "status 24" is on screen.
		waitFor(() -> feed().size() == 10);
		assertTrue(texts(list).contains("status 24"));
		// Five scrolls are more than the two extra pages need, and the page index still reads 3
		// afterwards.
		for (int i = 0; i < 5; i++) {
			scrollToEnd(list);
		}
		assertEquals(25, feed().size());
		assertEquals(3, list.getCurrentPage());
		// Pages come newest first, so the oldest post ends up at index 24.
		assertEquals("status 0", feed().get(24).getParameters().getMessage());
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() {
		signIn("0900000001", "Ann");
		for (int i = 0; i < 11; i++) {
			post("status " + i);
		}
		LoadMoreListView list = start(MainActivity.class).findViewById(R.id.activity_list_view);
		waitFor(() -> feed().size() == 10);
		// Port 1 on loopback makes the next request fail to connect.
		pointAt("http://127.0.0.1:1");
		// Selecting row 10 reaches the footer and starts loading page 2, which raises the page
		// index before any answer arrives.
		list.setSelection(10);
		waitFor(() -> list.getCurrentPage() == 2);
		list.setSelection(0);
		// Waiting for both the dialog and the hidden footer bar ensures that the failure has been
		// fully handled before the page index is read.
		waitFor(() -> latestDialogMessage() != null && list.getLoadMoreProgressBar().getVisibility() == View.GONE);
		assertEquals("Cannot connect to the server.", latestDialogMessage());
		// The failure set the index back to 1, so the next scroll asks for page 2 again and brings
		// in the eleventh post.
		assertEquals(1, list.getCurrentPage());
		pointAt(backend.url());
		scrollToEnd(list);
		assertEquals(11, feed().size());
	}

	@Test
	public void updateStatusWithAndWithoutGame() {
		signIn("0900000001", "Ann");
		UpdateStatusActivity update = start(UpdateStatusActivity.class);
		click(update.findViewById(R.id.post_text_view));
		waitFor(() -> latestDialogMessage() != null);
		assertEquals("Status can't be blank", latestDialogMessage());
		// A blank status only shows the dialog and leaves the screen open.
		assertFalse(update.isFinishing());
		((EditText) update.findViewById(R.id.status_edit_text)).setText("Anyone up?");
		click(update.findViewById(R.id.post_text_view));
		waitFor(update::isFinishing);
		assertEquals("Anyone up?", feed().get(0).getParameters().getMessage());

		update = start(UpdateStatusActivity.class);
		View search = update.findViewById(R.id.search_game_fragment);
		click(update.findViewById(R.id.select_game_layout));
		assertEquals(View.VISIBLE, search.getVisibility());
		ListView games = search.findViewById(R.id.game_list);
		// 12 games are listed before filtering. Waiting on the child count as well ensures that
		// the one remaining row is laid out before it is clicked.
		waitFor(() -> games.getCount() == 12);
		((EditText) search.findViewById(R.id.search_edit_text)).setText("rocket");
		waitFor(() -> games.getCount() == 1 && games.getChildCount() == 1);
		games.performItemClick(games.getChildAt(0), 0, 0);
		assertEquals("Rocket League", ((TextView) update.findViewById(R.id.search_game_name_text_view)).getText().toString());
		assertEquals(View.GONE, search.getVisibility());
		click(update.findViewById(R.id.post_text_view));
		waitFor(update::isFinishing);
		// A post made with a game chosen shows the game name in bold and its platform instead of a
		// typed message.
		assertEquals("Playing <b>Rocket League</b> on PC", feed().get(0).getText());
	}

	@Test
	public void commentsListPostAndPostWithPhoto() throws Exception {
		signIn("0900000001", "Ann");
		// Eleven comments are one more than a first page of ten, so the scroll below has to fetch
		// the rest.
		String id = post("Who plays Dota?").getId();
		for (int i = 0; i < 11; i++) {
			comment(id, "comment " + i);
		}
		// Built through a controller rather than start() so that configurationChange and recreate
		// can be applied to this same activity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView feedList = main.findViewById(R.id.activity_list_view);
		waitFor(() -> feedList.getChildCount() > 1);
		click(feedList.getChildAt(0).findViewById(R.id.comment_text_view));
		View screen = main.findViewById(R.id.content);
		// This is the handler's live list for the activity id, so its size follows the comments as
		// they load and as they are sent, without being fetched again.
		ArrayList<CommentItem> comments = CommentHandler.getInstance().getComments(Integer.parseInt(id));
		waitFor(() -> comments.size() >= 10);
		scrollToEnd(screen.findViewById(R.id.comment_list_view));
		assertEquals(11, comments.size());
		assertTrue(texts(screen).contains("comment 10"));
		RuntimeEnvironment.setQualifiers("+land"); // the phone turned: the same screen stays
		controller.configurationChange();
		// assertSame shows that the activity was not rebuilt, so the loaded comments are still in
		// its views.
		assertSame(main, controller.get());
		assertTrue(texts(main.findViewById(R.id.content)).contains("comment 10"));

		click(screen.findViewById(R.id.send_text_view));
		// Sending from an empty box only shows the dialog and adds no comment.
		assertEquals("Content can't be blank.", latestDialogMessage());
		EditText text = screen.findViewById(R.id.comment_edit_text);
		text.setText("me!");
		click(screen.findViewById(R.id.send_text_view));
		waitFor(() -> comments.size() == 12);
		// The count view shows the new total: 11 loaded plus 1 sent.
		assertEquals("12", ((TextView) screen.findViewById(R.id.comment_text_view)).getText().toString());

		click(screen.findViewById(R.id.camera_image_view));
		// The camera icon asks AttachPhotoActivity for a result. The test answers that request
		// itself instead of running the screen.
		IntentForResult attach = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AttachPhotoActivity.class.getName(), attach.intent.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".png");
		// A few bytes in a temp file serve as the photo, and the download below must return them
		// unchanged.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// The path goes under image_path, the same extra that AttachPhotoActivity puts in its own
		// result.
		shadowOf(main).receiveResult(attach.intent, Activity.RESULT_OK,
				new Intent().putExtra("image_path", photo.getPath()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_image_view).getVisibility());
		text.setText("my setup");
		click(screen.findViewById(R.id.send_text_view));
		waitFor(() -> comments.size() == 13);
		// The stored image URL points at loopback, and fetching it gives back exactly the uploaded
		// bytes.
		URL url = new URL(comments.get(12).getImage_url());
		assertEquals("127.0.0.1", url.getHost());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), url.openStream().readAllBytes());
		// The feed item's count follows as well: 11 seeded + 2 sent = 13.
		assertEquals(13, feed().get(0).getComment_count());
		// No assertion follows, so this step passes as long as recreating raises nothing.
		controller.recreate(); // rebuilt from saved state, the comment screen finds its activity again
	}

	@Test
	public void attachPhotoFromCameraOrGallery() {
		AttachPhotoActivity attach = start(AttachPhotoActivity.class);
		click(attach.findViewById(R.id.take_picture_button));
		IntentForResult camera = shadowOf(attach).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With RESULT_OK and an empty intent, the screen answers with the path of the EXTRA_OUTPUT
		// location it handed to the camera.
		shadowOf(attach).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(attach.isFinishing());
		assertEquals(output.getPath(), shadowOf(attach).getResultIntent().getStringExtra("image_path"));

		attach = start(AttachPhotoActivity.class);
		click(attach.findViewById(R.id.from_gallery_button));
		IntentForResult pick = shadowOf(attach).getNextStartedActivityForResult();
		// Resolving through the package manager checks where the pick intent is actually routed,
		// not just how it is named.
		assertEquals(CustomGalleryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(pick.intent, 0).activityInfo.name);
		// Two images are inserted, then DATE_ADDED is set by a separate update to 100 for a.png
		// and 101 for b.png.
		for (int i = 0; i < 2; i++) {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, (char) ('a' + i) + ".png");
			Uri row = attach.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			image.clear();
			image.put(MediaStore.Images.Media.DATE_ADDED, 100 + i);
			attach.getContentResolver().update(row, image, null, null);
		}
		CustomGalleryActivity gallery = start(CustomGalleryActivity.class,
				new Intent(pick.intent).setClass(attach, CustomGalleryActivity.class));
		GridView grid = gallery.findViewById(R.id.grid_gallery);
		assertEquals(2, grid.getChildCount());
		// The grid is expected to show the newer b.png first, so position 1 is a.png, as the path
		// check below confirms.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(gallery.isFinishing());
		// The gallery's result code and intent are passed to the attach screen as its answer to
		// the pick request.
		shadowOf(attach).receiveResult(pick.intent, shadowOf(gallery).getResultCode(),
				shadowOf(gallery).getResultIntent());
		String path = shadowOf(gallery).getResultIntent().getStringExtra("single_path");
		assertTrue(path, path.matches(".*/Pictures/a-.*\\.png"));
		assertTrue(attach.isFinishing());
		// The attach screen forwards the gallery's single_path as its own image_path.
		assertEquals(path, shadowOf(attach).getResultIntent().getStringExtra("image_path"));
	}

	@Test
	public void cameraResultAfterRecreationShowsError() {
		ActivityController<AttachPhotoActivity> controller = Robolectric.buildActivity(AttachPhotoActivity.class).setup();
		click(controller.get().findViewById(R.id.take_picture_button));
		IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		controller.recreate();
		// A camera result that reaches the recreated instance shows the error dialog instead of
		// finishing with a path.
		shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Error taking photo.", latestDialogMessage());
		assertFalse(controller.get().isFinishing());
	}


	private static ArrayList<ActivityItem> feed() {
		return ActivityHandler.getInstance().getActivities();
	}

	/** Scrolls to the footer and waits for any page that asks for. */
	private static void scrollToEnd(LoadMoreListView list) {
		// The last position is the load-more footer, and reaching it starts the next page if there
		// is one.
		list.setSelection(list.getCount() - 1);
		// Once layout settles and the footer bar is hidden again, the page's answer or its failure
		// has been handled.
		waitFor(() -> !list.isLayoutRequested() && list.getLoadMoreProgressBar().getVisibility() == View.GONE);
	}

	/**
	 * ServerConnector reads the endpoint property when it is initialized, so a change takes effect
	 * only after both steps.
	 */
	private static void pointAt(String endpoint) {
		System.setProperty("gamehawk.endpoint", endpoint);
		ServerConnector.initialize();
	}

	/**
	 * Posts as the signed-in user, using the token that Preference holds after signIn.
	 */
	private static ActivityItem post(String message) {
		ActivityResponse response = await(cb -> ServerConnector.gameHawk.updateStatus(Preference.getUserToken(),
				new ActivityResponse(new ActivityItem(message)), cb));
		return response.getActivity();
	}

	private static void comment(String activityId, String text) {
		// The response is ignored. await still throws if the backend rejects the comment.
		CommentRequestResponse response = await(cb -> ServerConnector.gameHawk.sendComment(
				Preference.getUserToken(), activityId, new CommentRequestResponse(new CommentItem(text)), cb));
	}
}
