package vn.soldenex.gamehawk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.backend.Backend;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.handler.CommentHandler;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

/**
 * Shared setup: a fresh backend stand-in on 127.0.0.1 for each test, the app pointed at it, Picasso
 * limited to loopback, and the app's singletons emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		System.setProperty("gamehawk.endpoint", backend.url());
		ServerConnector.initialize();
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
					.downloader(new LoopbackDownloader()).build());
		} catch (IllegalStateException alreadySet) {
		}
		// The handlers are singletons that outlive each test's screens
		ActivityHandler.getInstance().clearActivities();
		ActivityHandler.getInstance().deleteObservers();
		BeaconHandler.getInstance().clearList();
		BeaconHandler.getInstance().setFirstLoaded(false);
		BeaconHandler.getInstance().deleteObservers();
		CommentHandler.getInstance().clearList();
		CommentHandler.getInstance().deleteObservers();
		// and so is what the Facebook stand-in was told
		Session.setActiveSession(null);
		Session.setLoginToken(null);
		Request.setMyFriends(Collections.<GraphUser>emptyList());
		FacebookDialog.setCanPresentShareDialog(false);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (Retrofit callbacks arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Makes one of the app's own ServerConnector calls and waits for its answer. */
	@SuppressWarnings("unchecked")
	protected static <T> T await(Consumer<Callback<T>> call) {
		final Object[] result = new Object[2];
		call.accept(new Callback<T>() {
			@Override
			public void success(T t, Response response) {
				result[0] = t;
				result[1] = Boolean.TRUE;
			}

			@Override
			public void failure(RetrofitError error) {
				result[0] = error;
				result[1] = Boolean.TRUE;
			}
		});
		waitFor(() -> result[1] != null);
		if (result[0] instanceof RetrofitError) {
			throw (RetrofitError) result[0];
		}
		return (T) result[0];
	}

	protected static User signUp(String phone, String name) {
		UserRequestResponse response = await(cb -> ServerConnector.gameHawk.createAccount(
				new UserRequestResponse(new User(phone, "secret1", "secret1", name)), cb));
		return response.getUser();
	}

	/** Signs up a user and stores them as the app's signed-in user. */
	protected static User signIn(String phone, String name) {
		User user = signUp(phone, name);
		Preference.saveUser(user);
		return user;
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a message dialog (not a progress one), dismisses it and gives its message. */
	protected static String dialogMessage() {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The latest dialog's message, or null before any dialog. */
	protected static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** All the texts a view shows, for assertions and for the start command's print-out. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0) {
				out.append(text).append('\n');
			} else if (hint != null) {
				out.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Serves images from 127.0.0.1 only; any other host fails without a connection. */
	static class LoopbackDownloader implements Downloader {
		@Override
		public Downloader.Response load(android.net.Uri uri, int networkPolicy) throws IOException {
			if (!"127.0.0.1".equals(uri.getHost())) {
				throw new IOException("not loopback: " + uri);
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			return new Downloader.Response(connection.getInputStream(), false, connection.getContentLength());
		}

		@Override
		public void shutdown() {
		}
	}
}
