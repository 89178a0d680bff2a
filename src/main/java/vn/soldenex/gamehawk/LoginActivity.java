/*
 * Takes phone and password, or opens a Facebook session, and sends either one to the server
 * through ServerConnector. Both requests share loginCallback, which dismisses the progress dialog
 * and then saves the user and opens MainActivity, or shows the error through
 * Util.handleNetworkError. The Facebook login screen reports back through onActivityResult, which
 * must pass the result to the active session for the status callback to run.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

/**
 * Sign-in screen: phone and password, or Facebook. On success it stores the returned user and
 * replaces itself with MainActivity.
 */
public class LoginActivity extends Activity {

	private EditText phoneEditText, passwordEditText;
	private Button loginButton, facebookLoginButton;
	private LinearLayout createAccountLayout;
	/**
	 * Created in onCreate and shared by both sign-in paths. It is shown before each request and
	 * dismissed in both callback methods.
	 */
	private ProgressDialog progressDialog;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// One Gson instance builds the JSON body for the Facebook request.
		gson = new Gson();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
		loginButton = (Button) findViewById(R.id.login_button);
		facebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
		createAccountLayout = (LinearLayout) findViewById(R.id.create_account_layout);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendLoginRequest();
			}
		});

		facebookLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginViaFacebook();
			}
		});

		createAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
			}
		});
	}

	private void sendLoginRequest() {
		progressDialog.show();
		// The last two arguments (confirmation and full name) are null, so the body holds only
		// phone and password. The text is sent as typed, with no trimming or empty check here.
		UserRequestResponse userInfo = new UserRequestResponse(new User(phoneEditText.getText().toString(),
				passwordEditText.getText().toString(), null, null));
		ServerConnector.gameHawk.login(userInfo, loginCallback);
	}

	/**
	 * Opens a Facebook session (with the login UI); once it is opened its token is stored and
	 * sent to the server as {"facebook_token": token}.
	 */
	private void loginViaFacebook() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The callback also runs for states that are not opened, such as opening or a
				// closed login. Those return quietly, with no dialog and no request.
				if (!session.isOpened())
					return;
				// The callback is removed before the request, so later state changes of the same
				// session do not send a second login.
				session.removeCallback(this);
				Preference.saveFacebookToken(session.getAccessToken());
				progressDialog.show();
				String body = gson.toJson(Collections.singletonMap("facebook_token", session.getAccessToken()));
				// The JSON string is sent raw as a TypedByteArray. getBytes() uses the platform
				// default charset, which on Android is UTF-8.
				ServerConnector.gameHawk.loginViaFacebook(new TypedByteArray("application/json", body.getBytes()),
						loginCallback);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the result is not forwarded, the Facebook login screen's result never reaches the
		// session, and loginViaFacebook's callback never sees the opened state.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Both sign-ins end here. Errors show as a dialog: cannot connect, or the server's message.
	 */
	private Callback<UserRequestResponse> loginCallback = new Callback<UserRequestResponse>() {

		@Override
		public void success(UserRequestResponse userRequest, Response response) {
			progressDialog.dismiss();
			// Saved before MainActivity starts, so the next screen can read the signed-in user.
			Preference.saveUser(userRequest.getUser());
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			// finish drops this screen from the back stack, so Back from MainActivity does not
			// return to login.
			finish();
		}

		@Override
		public void failure(RetrofitError error) {
			progressDialog.dismiss();
			Util.handleNetworkError(LoginActivity.this, error);
		}
	};
}
