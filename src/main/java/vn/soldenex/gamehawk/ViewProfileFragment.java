/*
 * Shows another user's profile as a header (avatar, name, status, remove and invite buttons) above
 * an expandable list of gamer tags, games and activities. onCreateView builds the header and
 * resolves the user, then onViewCreated creates empty lists, binds them to the adapter and only
 * then asks the server for the profile. The success callback fills those same lists in place and
 * notifies the adapter. The invite button sends a friend request for the shown user, and
 * viewComment replaces the screen with the comments of an activity.
 */
package vn.soldenex.gamehawk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.ProfileExpandableListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.GamerTagItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.FriendRequest;
import vn.soldenex.gamehawk.model.request.ProfileResponse;

/**
 * Built through the one-argument constructor so that user is set before onCreateView reads
 * user.isFriend(). The user is kept in the arguments too: after a restore the system builds the
 * fragment with the no-argument constructor, and onCreateView takes the user from there.
 */
@SuppressLint("ValidFragment")
public class ViewProfileFragment extends Fragment implements ProfileExpandableListAdapter.ViewCommentable {
	private User user;
	private ProfileExpandableListAdapter profileAdapter;
	private ExpandableListView profileListView;
	private ImageView profileImageView;
	private TextView userStatusTextView;
	private TextView userNameTextView;
	private Button removeButton;
	private Button inviteButton;
	private ProgressBar loadingProgressBar;
	/**
	 * These three lists are handed to the adapter in initilizeProfile and later filled in place by
	 * the profile callback, so they must not be reassigned between those two steps.
	 */
	private ArrayList<GamerTagItem> gamerTags;
	private ArrayList<GameItem> games;
	private ArrayList<ActivityItem> activities;

	public ViewProfileFragment() {
	}

	public ViewProfileFragment(User user) {
		this.user = user;
		Bundle arguments = new Bundle();
		arguments.putParcelable("user", user);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_fragment, container,
				false);
		profileListView = (ExpandableListView) view
				.findViewById(R.id.profile_expandable_list_view);
		// The header is inflated with no parent and added before the adapter is set in
		// onViewCreated; older ListView versions reject addHeaderView after setAdapter.
		RelativeLayout profileHeaderView = (RelativeLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.profile_list_header, null, false);
		profileListView.addHeaderView(profileHeaderView);

		profileImageView = (ImageView) profileHeaderView
				.findViewById(R.id.profile_image_view);
		userNameTextView = (TextView) profileHeaderView
				.findViewById(R.id.user_name_text_view);
		userStatusTextView = (TextView) profileHeaderView
				.findViewById(R.id.user_status_text_view);

		removeButton = (Button) profileHeaderView
				.findViewById(R.id.remove_button);
		inviteButton = (Button) profileHeaderView
				.findViewById(R.id.invite_button);
		loadingProgressBar = (ProgressBar) view
				.findViewById(R.id.loading_progress_bar);
		// user is null only when the system rebuilt the fragment through the no-argument
		// constructor.
		if (user == null)
			user = getArguments().getParcelable("user");
		// The remove button appears only for friends, while the invite button is shown for every
		// profile.
		if (user.isFriend())
			removeButton.setVisibility(View.VISIBLE);
		inviteButton.setVisibility(View.VISIBLE);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFriendRequest();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setSelectedSlidingItem(Constant.SLIDING_MENU_FRIEND);
		initilizeProfile();
		// initilizeProfile must run first, because the request's success callback adds to the
		// lists and notifies the adapter that it creates.
		sendGetProfileInfoRequest();
	}

	private void initilizeProfile() {
		gamerTags = new ArrayList<GamerTagItem>();
		games = new ArrayList<GameItem>();
		activities = new ArrayList<ActivityItem>();
		profileAdapter = new ProfileExpandableListAdapter(getActivity(), this,
				gamerTags, games, activities);
		profileListView.setAdapter(profileAdapter);
	}

	/**
	 * Shows the progress bar until either callback hides it. On success the user field is replaced
	 * by the server's copy, so a later friend request uses the id that copy carries.
	 */
	private void sendGetProfileInfoRequest() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		ServerConnector.gameHawk.getOtherProfileInfo(Preference.getUserToken(),
				user.getId(), new Callback<ProfileResponse>() {

					@Override
					public void failure(RetrofitError error) {
						loadingProgressBar.setVisibility(View.GONE);
						Util.handleNetworkError(getActivity(), error);

					}

					@Override
					public void success(ProfileResponse response, Response rawResponse) {
						loadingProgressBar.setVisibility(View.GONE);
						user = response.getUser();
						userNameTextView.setText(user.getFull_name());
						Util.setImagePicasso(getActivity(),
								user.getAvatar_url(), profileImageView);
						// With a null status the status view keeps its layout default text.
						if (user.getStatus() != null)
							userStatusTextView.setText(Html.fromHtml(user
									.getStatus()));
						// addAll appends, but each view creation starts from new empty lists, so a
						// rebuilt view does not repeat earlier rows.
						gamerTags.addAll(user.getGamertags());
						games.addAll(user.getGames());
						activities.addAll(response.getActivities());
						profileAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Posts a FriendRequest carrying the current user's id; success only shows a short toast, and
	 * failure goes to the shared network error handler.
	 */
	private void sendFriendRequest() {
		ServerConnector.gameHawk.sendFriendRequest(Preference.getUserToken(),
				new FriendRequest(user.getId()), new Callback<Object>() {

					@Override
					public void failure(RetrofitError error) {
						Util.handleNetworkError(getActivity(), error);
					}

					@Override
					public void success(Object object, Response rawResponse) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.friend_request_has_been_sent),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Opens AddScheduleActivity with the given friendship in the selected-friend extra;
	 * ActivityListAdapter reaches it by wrapping an activity owner in a FriendshipItem.
	 */
	public void startAddingSchedule(FriendshipItem item) {
		Intent scheduleIntent = new Intent(getActivity(),
				AddScheduleActivity.class);
		scheduleIntent.putExtra(Constant.INTENT_EXTRA_SELECTED_FRIEND, item);
		startActivity(scheduleIntent);
	}

	@Override
	public void viewComment(ActivityItem item) {
		((MainActivity) getActivity()).changeFragment(new CommentFragment(item),
				true);

	}

}
