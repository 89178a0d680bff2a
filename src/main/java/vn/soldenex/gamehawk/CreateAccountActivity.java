/*
 * Shows a sign-up form, sends its phone, password, confirmation and name fields to the server as
 * one account-creation request, and on success stores the returned user and switches to
 * MainActivity. One progress dialog is shown before the request and dismissed on both the success
 * and failure paths. Failures become a simple dialog: a fixed connection message when no HTTP
 * response arrived, otherwise the message parsed from the server's JSON error body.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ErrorMessage;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

public class CreateAccountActivity extends Activity {

	private EditText fullnameEditText, passwordEditText, passwordConfirmationEditText, phoneEditText;
	private LinearLayout alreadyLayout;
	private ProgressDialog progressDialog;
	private Button createAccountButton;
	/**
	 * Kept for the activity's lifetime and used only to turn error bodies into ErrorMessage
	 * objects.
	 */
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account_activity);

		gson = new Gson();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		fullnameEditText = (EditText) findViewById(R.id.name_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
		passwordConfirmationEditText = (EditText) findViewById(R.id.password_confirmation_edit_text);
		phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
		alreadyLayout = (LinearLayout) findViewById(R.id.already_layout);
		createAccountButton = (Button) findViewById(R.id.create_account_button);
		
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCreateAccountRequest();
			}
		});
		
		alreadyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing this screen returns to whichever activity launched it.
				finish();
			}
		});
		
		fullnameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the name field controls the button; password, confirmation and phone are
				// not checked before sending.
				if (TextUtils.isEmpty(s))
					createAccountButton.setEnabled(false);
				else
					createAccountButton.setEnabled(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}
	
	private void sendCreateAccountRequest() {
		progressDialog.show();
		// The User constructor takes phone, password, confirmation, then name, so the field order
		// here must match it.
		UserRequestResponse userInfo = new UserRequestResponse(new User(phoneEditText.getText().toString(), passwordEditText.getText().toString(), 
				passwordConfirmationEditText.getText().toString(), fullnameEditText.getText().toString()));
		ServerConnector.gameHawk.createAccount(userInfo, new Callback<UserRequestResponse>() {

			@Override
			public void success(UserRequestResponse userRequest, Response response) {
				progressDialog.dismiss();
				// The user is stored before the switch, so the stored user is already in place
				// when MainActivity starts.
				Preference.saveUser(userRequest.getUser());
				changeActivity();
			}

			@Override
			public void failure(RetrofitError error) {
				progressDialog.dismiss();
				// A network error means no response reached the app, so there is no body to parse.
				if (error.isNetworkError()) {
					Util.showSimpleDialog(CreateAccountActivity.this, getResources().getString(R.string.cannot_connect_error));
				}
				else {
					try {
						// Any exception while reading or parsing, including a null parse result,
						// lands in the catch below, and then no dialog is shown.
						String message = Util.getBodyString(error.getResponse());
						ErrorMessage errorMessage = gson.fromJson(message, ErrorMessage.class);
						Util.showSimpleDialog(CreateAccountActivity.this, errorMessage.getMessage());
					} catch (Exception e) {
						// An empty or non-JSON body, such as an HTML error page, gives no message
						e.printStackTrace();
					}
					
				}
			}
		});
		
	}
	
	/**
	 * finish() removes the sign-up screen, so Back from MainActivity does not return to the form.
	 */
	protected void changeActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		
	}

}
