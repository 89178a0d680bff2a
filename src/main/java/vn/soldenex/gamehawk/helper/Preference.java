/*
 * Stores the signed-in user, the Facebook token, the GCM registration and the activity feed in one
 * private SharedPreferences file, with the feed kept as a Gson JSON string. initialize must run
 * before any other method, because every method uses the static preference and gson it sets.
 * Writes use commit, so they finish before the method returns.
 */
package vn.soldenex.gamehawk.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.User;

/**
 * A centralized preference accessing point
 * 
 */
public class Preference {
	private static SharedPreferences preference;
	private static Gson gson;

	public static void initialize(Application application) {
		preference = application.getSharedPreferences(
				Constant.PREFERENCE_NAME, Application.MODE_PRIVATE);
		gson = new Gson();
	}

	/**
	 * All four user fields are written in one commit, so they change together.
	 */
	public static void saveUser(User user) {
		Editor editor = preference.edit();
		editor.putString(Constant.PREFERENCE_USER_ID, user.getId());
		editor.putString(Constant.PREFERENCE_USER_AUTHENTICATION_TOKEN,
				user.getAuthentication_token());
		editor.putString(Constant.PREFERENCE_USER_AVATAR_URL,
				user.getAvatar_url());
		editor.putString(Constant.PREFERENCE_USER_FULL_NAME,
				user.getFull_name());
		editor.commit();
	}

	public static void saveFacebookToken(String facebookToken) {
		Editor editor = preference.edit();
		editor.putString(Constant.PREFERENCE_FACEBOOK_TOKEN, facebookToken);
		editor.commit();
	}
	
	public static void saveGCMRegId(String GCMRegID, int appVersion) {
		Editor editor = preference.edit();
		editor.putString(Constant.PREFERENCE_GCM_REG_ID, GCMRegID);
		editor.putInt(Constant.PREFERENCE_GCM_APP_VERSION, appVersion);
		editor.commit();
	}

	public static String getFacebookToken() {
		return preference.getString(Constant.PREFERENCE_FACEBOOK_TOKEN, null);
	}

	/**
	 * Null when no id is stored.
	 */
	public static String getGCMRegId() {
		return preference.getString(Constant.PREFERENCE_GCM_REG_ID, null);
	}

	/**
	 * Defaults to Integer.MIN_VALUE when nothing is saved, which differs from any positive version
	 * code, so GCMUtil then treats the stored id as stale.
	 */
	public static int getGCMAppVersion() {
		return preference.getInt(Constant.PREFERENCE_GCM_APP_VERSION,
				Integer.MIN_VALUE);
	}

	public static String getUserId() {
		return preference.getString(Constant.PREFERENCE_USER_ID, null);
	}

	public static String getUserToken() {
		return preference.getString(
				Constant.PREFERENCE_USER_AUTHENTICATION_TOKEN, null);
	}

	public static String getUserAvatarUrl() {
		return preference.getString(Constant.PREFERENCE_USER_AVATAR_URL, null);
	}

	public static String getUserFullName() {
		return preference.getString(Constant.PREFERENCE_USER_FULL_NAME, null);
	}

	/**
	 * Serializes the whole list with Gson on each call, replacing the earlier JSON.
	 */
	public static void saveActivityArrayList(ArrayList<ActivityItem> activities) {
		Editor editor = preference.edit();
		String jsonActivities = gson.toJson(activities);
		editor.putString(Constant.PREFERENCE_ACTIVITY_LIST, jsonActivities);
		editor.commit();
	}

	public static ArrayList<ActivityItem> getSavedActivities() {
		String jsonActivity = preference.getString(
				Constant.PREFERENCE_ACTIVITY_LIST, "[]");
		Type type = new TypeToken<ArrayList<ActivityItem>>() {
		}.getType();

		return gson.fromJson(jsonActivity, type);
	}

	/**
	 * Writing null for a key removes it, so later getters return their defaults: null for the
	 * strings and an empty activity list. The GCM entries and the full name are not touched.
	 */
	public static void clear() {
		Editor pref = preference.edit();
		pref.putString(Constant.PREFERENCE_USER_ID, null);
		pref.putString(Constant.PREFERENCE_USER_AUTHENTICATION_TOKEN, null);
		pref.putString(Constant.PREFERENCE_USER_AVATAR_URL, null);
		pref.putString(Constant.PREFERENCE_ACTIVITY_LIST, null);
		pref.putString(Constant.PREFERENCE_FACEBOOK_TOKEN, null);
		pref.putString(Constant.PREFERENCE_ACTIVITY_LIST, null);
		pref.commit();
	}

}
