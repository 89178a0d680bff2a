package vn.soldenex.gamehawk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Logger;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.model.request.DeviceRequest;

/**
 * GCM Utilities
 */
public class GCMUtil {

	/**
	 * Shared by getRegistrationId and registerInBackground; whichever runs first creates the
	 * instance.
	 */
	private static GoogleCloudMessaging gcm;
	/**
	 * Set by the background task before sendRegistrationIdToBackend reads it.
	 */
	private static String regId;

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity activity) {
		// Returns false in both failure cases. A recoverable error shows a dialog whose result
		// comes back under PLAY_SERVICES_RESOLUTION_REQUEST; any other error finishes the
		// activity.
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						Constant.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			else {
				Logger.error("This device is not supported.");
				activity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty string rather than null when no usable ID is stored, so callers should test
	 * with isEmpty.
	 */
	public static String getRegistrationId(Context context) {

		gcm = GoogleCloudMessaging.getInstance(context);

		// Check if already have the registration ID
		String registrationId = Preference.getGCMRegId();

		if (TextUtils.isEmpty(registrationId)) { // No registration ID found
			Logger.error("Registration not found.");
			return "";
		}

		// Check if the app had been upgraded
		int registeredVersion = Preference.getGCMAppVersion();
		int currentVersion = getAppVersion(context);
		// The stored version defaults to Integer.MIN_VALUE, so an ID saved without a version is
		// also treated as stale.
		if (registeredVersion != currentVersion) { // Upgrade detected
			Logger.error("App version changed.");
			return "";
		}

		return registrationId;
	}

	/**
	 * The app's own package is always installed, so the lookup failure is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The request runs asynchronously and both callbacks are empty, so the server's answer does
	 * not affect what is saved locally.
	 */
	private static void sendRegistrationIdToBackend() {
		ServerConnector.gameHawk.updateDevice(Preference.getUserToken(),
				new DeviceRequest(regId), new Callback<Object>() {
					@Override
					public void failure(RetrofitError error) {
					}

					@Override
					public void success(Object responseItem, Response response) {
					}
				});
	}

	public static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register does network I/O, hence the AsyncTask. On IOException nothing is
					// saved, so getRegistrationId keeps returning an empty string.
					regId = gcm.register(Constant.GCM_SENDER_ID);

					// Send the regID to the backend and persist it - no need to register again.
					sendRegistrationIdToBackend();
					int appVersion = getAppVersion(context);
					// Saving the current version with the ID lets getRegistrationId detect an app
					// upgrade.
					Preference.saveGCMRegId(regId, appVersion);
				} catch (IOException ex) {
				}
				return null;
			}
		}.execute();
	}
}
