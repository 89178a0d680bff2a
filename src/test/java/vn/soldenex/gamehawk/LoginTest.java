/*
 * Drives the sign-in screens under Robolectric against the test backend, then checks what each
 * path leaves in Preference and which activity it opens next. Phone login and sign-up go through
 * the server. Facebook login is steered by the token set on Session beforehand, and null stands
 * for a cancelled login. Each failure case must show a dialog, keep the screen open and save no
 * user token.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.User;

/** Start without a token, phone and Facebook sign-in, sign-up. */
public class LoginTest extends AppTest {

	@Test
	public void freshStartOpensLoginScreen() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof GameHawkApplication);
		// The launcher intent is the one a fresh start uses; with no token saved, MainActivity
		// finishes at once and hands over to LoginActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity main = start(MainActivity.class, launch);
		assertTrue(main.isFinishing());
		assertOpened(main, LoginActivity.class);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content)); // nothing else set up
	}

	@Test
	public void phoneLoginSavesUserAndOpensMain() {
		// The account is created on the backend before the screen is used, so the login reaches a
		// known user.
		User user = signUp("0901234567", "Anna");
		LoginActivity login = start(LoginActivity.class);
		enter(login, R.id.phone_edit_text, "0901234567");
		enter(login, R.id.password_edit_text, "secret1");
		click(login.findViewById(R.id.login_button));
		// The login answer arrives asynchronously, so the test waits for the screen to close
		// before reading Preference.
		waitFor(login::isFinishing);
		assertEquals(user.getId(), Preference.getUserId());
		assertTrue(Preference.getUserToken() != null);
		assertEquals("Anna", Preference.getUserFullName());
		assertOpened(login, MainActivity.class);
	}

	@Test
	public void loginErrorsShowServerMessageOrCannotConnect() {
		signUp("0901234567", "Anna");
		LoginActivity login = start(LoginActivity.class);
		enter(login, R.id.phone_edit_text, "0901234567");
		enter(login, R.id.password_edit_text, "wrong-pass");
		click(login.findViewById(R.id.login_button));
		// For a rejected password, the dialog shows the server's own message text.
		assertEquals("Invalid phone number or password.", dialogMessage());
		assertFalse(login.isFinishing());
		assertNull(Preference.getUserToken());

		// With the backend stopped, the same click cannot connect, and the screen shows its own
		// cannot-connect string instead of a server message.
		backend.stop();
		click(login.findViewById(R.id.login_button));
		assertEquals(login.getString(R.string.cannot_connect_error), dialogMessage());
		assertFalse(login.isFinishing());
	}

	@Test
	public void facebookLoginSavesTokenAndUser() {
		// The token set on Session is what the sign-in returns; it is saved as the Facebook token,
		// and a user token and name are saved with it.
		Session.setLoginToken("fb-token-1");
		LoginActivity login = start(LoginActivity.class);
		click(login.findViewById(R.id.facebook_login_button));
		waitFor(login::isFinishing);
		assertEquals("fb-token-1", Preference.getFacebookToken());
		assertEquals("Facebook User", Preference.getUserFullName());
		assertTrue(Preference.getUserToken() != null);
		assertOpened(login, MainActivity.class);
	}

	@Test
	public void cancelledFacebookLoginStaysOnLoginScreen() {
		// A null token acts as a cancelled sign-in: nothing is saved and no error dialog appears.
		Session.setLoginToken(null);
		LoginActivity login = start(LoginActivity.class);
		click(login.findViewById(R.id.facebook_login_button));
		assertFalse(login.isFinishing());
		assertNull(Preference.getFacebookToken());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void createAccountSavesUserAndOpensMain() {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillSignUp(create, "Bob", "0907654321");
		click(create.findViewById(R.id.create_account_button));
		waitFor(create::isFinishing);
		assertEquals("Bob", Preference.getUserFullName());
		assertTrue(Preference.getUserToken() != null);
		assertOpened(create, MainActivity.class);
	}

	@Test
	public void createAccountButtonFollowsNameAndServerErrorShowsDialog() throws Exception {
		signUp("0907654321", "Bob");
		CreateAccountActivity create = start(CreateAccountActivity.class);
		// The button starts disabled, enables once the form is filled, and disables again when the
		// name is cleared.
		assertFalse(create.findViewById(R.id.create_account_button).isEnabled());
		fillSignUp(create, "Carl", "0907654321");
		assertTrue(create.findViewById(R.id.create_account_button).isEnabled());
		click(create.findViewById(R.id.create_account_button));
		// A phone number that is already signed up makes the server refuse, and its message is
		// shown.
		assertEquals("Phone number has already been taken", dialogMessage());
		assertFalse(create.isFinishing());
		assertNull(Preference.getUserToken());

		enter(create, R.id.name_edit_text, "");
		assertFalse(create.findViewById(R.id.create_account_button).isEnabled());

		// an error page that is not JSON leaves the screen as it is
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			exchange.sendResponseHeaders(502, 0);
			exchange.getResponseBody().write("<html>Bad Gateway</html>".getBytes());
			exchange.close();
		});
		page.start();
		// The property is set before initialize, so the connector picks up this page's address and
		// later calls go to it.
		System.setProperty("gamehawk.endpoint", "http://127.0.0.1:" + page.getAddress().getPort());
		ServerConnector.initialize();
		enter(create, R.id.name_edit_text, "Carl");
		click(create.findViewById(R.id.create_account_button));
		// The non-JSON reply must not leave a dialog up, so the test waits until the latest one is
		// hidden.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		page.stop(0);
		assertFalse(create.isFinishing());
	}

	private static void fillSignUp(Activity activity, String name, String phone) {
		enter(activity, R.id.name_edit_text, name);
		enter(activity, R.id.phone_edit_text, phone);
		enter(activity, R.id.password_edit_text, "secret1");
		enter(activity, R.id.password_confirmation_edit_text, "secret1");
	}

	/**
	 * setText fires the field's TextWatchers just as typing does, so the create button's enabled
	 * state follows these calls.
	 */
	private static void enter(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void assertOpened(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is checked once; when none was started it returns null and this line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}
}
