/*
 * Shared constants: server base URLs, activity request codes, intent and bundle extra keys, the
 * SharedPreferences file name and the keys Preference uses, sliding menu positions, GCM settings
 * and user-facing strings. Values in each group must stay distinct where code switches on them.
 */
package vn.soldenex.gamehawk.helper;

public class Constant {
	public static final String API_URL = "https://api.sample-service.example";
	public static final String FACEBOOK_API_URL = "https://graph.facebook.com/v1.0";

	// ProfileAdapter Types
	public static final int PROFILE_ADAPTER_GAMER_TAG_TYPE = 0;
	public static final int PROFILE_ADAPTER_GAME_TYPE = 1;
	public static final int PROFILE_ADAPTER_ACTIVITY_TYPE = 2;

	/**
	 * Request codes passed with activity results. Each must differ from the others so a result
	 * handler can tell which screen returned.
	 */
	public static final int ACTIVITY_RESULT_INVITE_FRIEND = 0;
	public static final int ACTIVITY_RESULT_ADD_SCHEDULE = 1;
	public static final int ACTIVITY_RESULT_ADD_GAME_TO_USER = 2;
	public static final int ACTIVITY_RESULT_ADD_GAMER_TAG_TO_USER = 3;
	public static final int ACTIVITY_RESULT_COMMENT = 4;
	public static final int ACTIVITY_RESULT_TAKE_PICTURE = 5;
	public static final int ACTIVITY_RESULT_FROM_PHONE = 6;
	public static final int ACTIVITY_RESULT_UPLOAD_PHOTO = 7;

	/**
	 * Keys under which items are put into and read back from Intent extras; the sender and the
	 * receiver must use the same constant.
	 */
	public static final String INTENT_EXTRA_GAME_ITEM = "game_item";
	public static final String INTENT_EXTRA_GAME_TIME_ITEM = "game_time_item";
	public static final String INTENT_EXTRA_GAMER_TAG_ITEM = "gamer_tag_item";
	public static final String INTENT_EXTRA_SELECTED_FRIEND = "selected_friend";
	public static final String INTENT_EXTRA_SELECTED_FRIENDS = "selected_friends";
	public static final String INTENT_EXTRA_ACTIVITY_ITEM = "activity_item";
	public static final String INTENT_EXTRA_IMAGE_PATH = "image_path";

	// Fragment extra
	public static final String BUNDLE_USER_ID = "user_id";
	public static final String BUNDLE_IS_FRIEND = "is_friend";

	/**
	 * Name of the private SharedPreferences file opened by Preference.initialize; the keys below
	 * are stored in it.
	 */
	public static final String PREFERENCE_NAME = "GameHawk";
	/**
	 * Keys for the signed-in user's fields, written together by Preference.saveUser and set to
	 * null by Preference.clear.
	 */
	public static final String PREFERENCE_USER_ID = "user_id";
	public static final String PREFERENCE_USER_AUTHENTICATION_TOKEN = "authentication_token";
	public static final String PREFERENCE_USER_AVATAR_URL = "avatar_url";
	public static final String PREFERENCE_USER_FULL_NAME = "full_name";
	public static final String PREFERENCE_FACEBOOK_TOKEN = "facebook_token";
	/**
	 * Key for the activity feed, stored as one JSON string by Preference.saveActivityArrayList.
	 */
	public static final String PREFERENCE_ACTIVITY_LIST = "activity_list";
	/**
	 * Key for the GCM registration id, which is stored together with the app version code it was
	 * saved under. GCMUtil treats the stored id as usable only while that saved version equals the
	 * current version code.
	 */
	public static final String PREFERENCE_GCM_REG_ID = "gcm_reg_id";
	public static final String PREFERENCE_GCM_APP_VERSION = "gcm_app_version";

	public static final int DATE_PICKER_DATE_SHOWN = 40;

	// SlidingMenu
	public static final int SLIDING_MENU_ACTIVITY = 0;
	public static final int SLIDING_MENU_PROFILE = 1;
	public static final int SLIDING_MENU_FRIEND = 2;
	public static final int SLIDING_MENU_CALENDAR = 3;
	public static final int SLIDING_MENU_BEACON = 4;
	public static final int SLIDING_MENU_LOGOUT = 5;

	// Google Cloud Messaging
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Request code given to the Google Play services error dialog that GCMUtil.checkPlayServices
	 * shows.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// Error Message
	public static final String ERROR_INVALID_DATE_FORMAT = "Invalid Date Format";
	public static final String ERROR_MUST_SELECT_FRIEND = "Friend must be selected.";
	public static final String ERROR_MUST_SELECT_GAME = "Game must be selected.";
	/**
	 * Invitation status and invitation type values, kept as plain strings.
	 */
	public static final String INVITATION_ACCEPTED = "accepted";
	public static final String INVITATION_REJECTED = "rejected";
	public static final String INVITATION_PENDING = "pending";
	public static final String INVITATION_TYPE_CHALLENGE = "challenges";
	public static final String INVITATION_TYPE_FRIEND_REQUEST = "friend_requests";
	public static final int LIMIT_FACEBOOK_FRIENDS = 150;
	public static final int LIMIT_PHONE_NUMBER_FRIENDS = 150;

}
