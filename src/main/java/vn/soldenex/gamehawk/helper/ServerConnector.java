/*
 * Sets up one shared Retrofit REST client for the app's backend and declares every call it can
 * make. initialize builds a RestAdapter over an OkHttp client and turns the GameHawk interface
 * into a working implementation held in a static field, so callers anywhere reach the server
 * through ServerConnector.gameHawk. Each declared method sends one HTTP request and reports back
 * only through the Callback passed as its last argument. Most calls carry the session token as the
 * authentication_token query parameter, and request bodies are plain objects that the adapter's
 * converter, Gson by default, turns into JSON.
 */
package vn.soldenex.gamehawk.helper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

import vn.soldenex.gamehawk.model.ScheduleItem;
import vn.soldenex.gamehawk.model.request.ActivityResponse;
import vn.soldenex.gamehawk.model.request.BeaconRequestResponse;
import vn.soldenex.gamehawk.model.request.ChallengeRequestResponse;
import vn.soldenex.gamehawk.model.request.CommentRequestResponse;
import vn.soldenex.gamehawk.model.request.DeviceRequest;
import vn.soldenex.gamehawk.model.request.FriendRequest;
import vn.soldenex.gamehawk.model.request.FriendResponse;
import vn.soldenex.gamehawk.model.request.GameRequest;
import vn.soldenex.gamehawk.model.request.GameResponse;
import vn.soldenex.gamehawk.model.request.GameTimeRequestResponse;
import vn.soldenex.gamehawk.model.request.GamerTagRequestResponse;
import vn.soldenex.gamehawk.model.request.NetworkResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;
import vn.soldenex.gamehawk.model.request.ProfileResponse;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

/**
 * Holds only static state, so every caller shares the same adapter and client.
 */
public class ServerConnector {
	// Data
	private static RestAdapter restAdapter;
	/**
	 * Stays null until initialize has run, so a call through it before then throws a
	 * NullPointerException; calling initialize again replaces it with a new client built from the
	 * current endpoint property.
	 */
	public static GameHawk gameHawk;

	/**
	 * Must run before gameHawk is used. The endpoint is the gamehawk.endpoint system property,
	 * else the one written here, and each path declared below is appended to it.
	 */
	public static void initialize() {
		// Request logging stays off so tokens and passwords never reach the log
		restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setClient(new OkClient())
				.setEndpoint(System.getProperty("gamehawk.endpoint", "https://api.backend.example"))
				.build();
		// create returns a proxy that reads the annotations on each GameHawk method when it is
		// called and builds the matching request against the endpoint set above.
		gameHawk = restAdapter.create(GameHawk.class);
	}

	/**
	 * Every method returns void and takes a Callback last, which makes Retrofit run the request
	 * off the calling thread and hand the parsed body or the error to that callback. The
	 * authentication_token value is appended to the URL, Path values fill the braces in the route
	 * and are URL-encoded, and page picks one page of a paged list. getGameTimes expects a bare
	 * JSON array, while the other replies are objects whose keys match the response classes' field
	 * names. The multipart comment call sends text and file parts instead of a JSON body.
	 */
	public interface GameHawk {
		/**
		 * Shares the sign-in route with login but sends the TypedInput as raw bytes, so its own
		 * mime type sets the content type and no converter runs; the caller must build the body in
		 * the shape the server expects.
		 */
		@POST("/users/sign_in.json")
		void loginViaFacebook (@Body TypedInput token,
				Callback<UserRequestResponse> cb);

		/**
		 * The header only labels the request; the body object itself is serialized by the
		 * converter, and the reply is read into the same type, carrying the user's details.
		 */
		@Headers("Content-type: application/json")
		@POST("/users/sign_in.json")
		void login (@Body UserRequestResponse userResponse,
				Callback<UserRequestResponse> cb);

		/**
		 * Posts to the users collection route rather than sign_in, with the same request and reply
		 * type as login.
		 */
		@Headers("Content-type: application/json")
		@POST("/users.json")
		void createAccount (@Body UserRequestResponse userResponse,
				Callback<UserRequestResponse> cb);

		/**
		 * Sign-out has no body, so the token travels only in the query string.
		 */
		@Headers("Content-type: application/json")
		@DELETE("/users/sign_out.json")
		void logout (@Query("authentication_token") String token,
				Callback<UserRequestResponse> cb);

		// GET FRIENDS
		@GET("/friends.json")
		void getFriends (@Query("authentication_token") String token,
				Callback<FriendResponse> cb);

		// SEARCH FRIENDS
		@GET("/friends/search.json")
		void searchFriends (@Query("authentication_token") String token,
				@Query("q") String keyword,
				Callback<FriendResponse> cb);

		// SEND FRIEND REQUEST
		@Headers("Content-type: application/json")
		@POST("/friend_requests.json")
		void sendFriendRequest (@Query("authentication_token") String token,
				@Body FriendRequest request,
				Callback<Object> cb);

		// GET NETWORKS
		@GET("/networks.json")
		void getNetworks (@Query("authentication_token") String token,
				Callback<NetworkResponse> cb);

		// GET GAMES
		@GET("/games.json")
		void getGames(@Query("authentication_token") String token,
				Callback<GameResponse> cb);

		// SEARCH GAMES
		@GET("/games.json")
		void searchGames(@Query("authentication_token") String token,
				@Query("q") String query,
				Callback<GameResponse> cb);

		// ADD NEW GAME
		@PUT("/users/games.json")
		void addGameToUser(@Query("authentication_token") String token,
				@Body GameRequest game,
				Callback<Object> cb);

		// GET ACTIVITIES
		@GET("/activities.json")
		void getActivities(@Query("authentication_token") String token,
				@Query("page") int page,
				Callback<ActivityResponse> cb);

		// GET USER PROFILE INFO
		@GET("/users/profile.json")
		void getProfileInfo(@Query("authentication_token") String token,
				Callback<ProfileResponse> cb);
		
		// GET OTHER USER PROFILE INFO
		@GET("/users/{user_id}/profile.json")
		void getOtherProfileInfo(@Query("authentication_token") String token,
				@Path("user_id") String user_id,
				Callback<ProfileResponse> cb);			

		// UPDATE STATUS
		@Headers("Content-type: application/json")
		@POST("/activities.json")
		void updateStatus(@Query("authentication_token") String token,
				@Body ActivityResponse activity,
				Callback<ActivityResponse> cb);

		// UPDATE DEVICE
		@PUT("/users/device.json")
		void updateDevice(@Query("authentication_token") String token,
				@Body DeviceRequest body,
				Callback<Object> cb);
		
		// ADD GAMERTAG
		@Headers({"Content-type: application/json"})
		@POST("/gamertags.json")
		void addGamerTag(@Query("authentication_token") String token,
				@Body GamerTagRequestResponse gamertag,
				Callback<GamerTagRequestResponse> cb);
		
		// GET CHALLENGES
		@GET("/challenges/pending.json")
		void getChallenges(@Query("authentication_token") String token,
				Callback<ChallengeRequestResponse> cb);
		
		// SEND CHALLENGES
		@Headers("Content-type: application/json")
		@POST("/challenges.json")
		void postChallenge(@Query("authentication_token") String token,
				@Body ChallengeRequestResponse challenge,
				Callback<ChallengeRequestResponse> cb);
		
		// GET CALENDAR
		@GET("/game_times/calendar.json")
		void getGameTimes (@Query("authentication_token") String token,
				Callback<ArrayList<ScheduleItem>> cb);
		
		// POST GAME TIME
		@Headers("Content-type: application/json")
		@POST("/game_times.json")
		void postGameTime (@Query("authentication_token") String token,
				@Body GameTimeRequestResponse gameTime,
				Callback<GameTimeRequestResponse> cb);
		
		// UPDATE GAME TIME
		@PUT("/game_times/{game_time_id}.json")
		void updateGameTime (@Query("authentication_token") String token,
				@Path("game_time_id") String game_time_id,
				@Body GameTimeRequestResponse gameTime,
				Callback<GameTimeRequestResponse> cb);
		
		// GET COMMENTS
		@GET("/activities/{activity_id}/comments.json")
		void getComments (@Query("authentication_token") String token,
				@Path("activity_id") String activity_id,
				@Query("page") int page,
				Callback<CommentRequestResponse> cb);	

		// SEND COMMENT
		@Headers("Content-type: application/json")
		@POST("/activities/{activity_id}/comments.json")
		void sendComment (@Query("authentication_token") String token,
				@Path("activity_id") String activity_id,
				@Body CommentRequestResponse comment,
				Callback<CommentRequestResponse> cb);
		
		// SEND COMMENT WITH ATTACHMENT
		@Multipart
		@POST("/activities/{activity_id}/comments.json")
		void sendCommentWithAttachment (@Query("authentication_token") String token,
				@Path("activity_id") String activity_id,
				@Part("comment[text]") TypedString text,
				@Part("comment[multimedia]") TypedString multimedia,
				@Part("comment[image]") TypedFile image,
				Callback<CommentRequestResponse> cb);
		
		// ACCEPT INVITATIONS
		@PUT("/{invitation_type}/{invitation_id}/accept.json")
		void acceptInvitations (@Query("authentication_token") String token,
				@Path("invitation_type") String path,
				@Path("invitation_id") String id,
				Callback<NotificationResponse> cb);
		
		// REJECT INVITATIONS
		@PUT("/{invitation_type}/{invitation_id}/reject.json")
		void rejectInvitations (@Query("authentication_token") String token,
				@Path("invitation_type") String path,
				@Path("invitation_id") String id,
				Callback<NotificationResponse> cb);
		
		// GET BEACONS
		@GET("/beacons.json")
		void getBeacons(@Query("authentication_token") String token,
				@Query("page") int page,
				Callback<BeaconRequestResponse> cb);
		
		// ADD NEW BEACON
		@Headers("Content-type: application/json")
		@POST("/beacons.json")
		void addBeacon(@Query("authentication_token") String token,
				@Body BeaconRequestResponse beaconRequestResponse,
				Callback<BeaconRequestResponse> cb);
		
		// REMOVE BEACON
		@Headers("Content-type: application/json")
		@DELETE("/beacons/{beacon_id}.json")
		void removeBeacon(@Query("authentication_token") String token,
				@Path("beacon_id") String beacon_id,
				Callback<BeaconRequestResponse> cb);
	}
}
