/*
 * Shows the user's profile: avatar, name and status in a list header, above an expandable list of
 * gamer tags, games and activities. onCreateView inflates the views. onViewCreated fills the
 * header from stored preferences, binds an adapter to three empty lists, requests the full profile
 * and subscribes to the shared ActivityHandler observable. The server reply, activities pushed
 * through update, and items returned by the add-game and add-gamer-tag screens are all added into
 * those same three lists before the adapter is notified. The subscription is dropped in
 * onDestroyView, so the handler stops reaching a fragment whose views are gone.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.ProfileExpandableListAdapter;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.GamerTagItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.ProfileResponse;

/**
 * ProfileFragment class which contains some methods to handle the user profile
 * info
 */
public class ProfileFragment extends Fragment implements Observer,
        ProfileExpandableListAdapter.ViewCommentable {
    private ImageView profileImageView;
    private TextView userNameTextView;
    private TextView userStatusTextView;
    private ExpandableListView profileListView;
    private ProgressBar loadingProgressBar;
    private ProfileExpandableListAdapter profileAdapter;
    /**
     * These three lists are the adapter's backing data; later changes mutate them in place and
     * then call notifyDataSetChanged.
     */
    private ArrayList<ActivityItem> activities;
    private ArrayList<GamerTagItem> gamerTags;
    private ArrayList<GameItem> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container,
                false);

        profileListView = (ExpandableListView) view
                .findViewById(R.id.profile_expandable_list_view);
        // The header has its own layout, inflated with no parent because the list attaches it
        // through addHeaderView.
        RelativeLayout profileHeaderView = (RelativeLayout) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.profile_list_header, null, false);
        // The header is added here, before setAdapter runs in initilizeProfile; on older platform
        // versions, adding a header after the adapter is set throws.
        profileListView.addHeaderView(profileHeaderView);
        profileImageView = (ImageView) profileHeaderView.findViewById(R.id.profile_image_view);
        userNameTextView = (TextView) profileHeaderView.findViewById(R.id.user_name_text_view);
        userStatusTextView = (TextView) profileHeaderView.findViewById(R.id.user_status_text_view);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

        return view;
    }
    
    /**
     * Assumes the host is MainActivity and marks the profile item as selected; any other host fails
     * the cast.
     */
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        ((MainActivity) getActivity())
        .setSelectedSlidingItem(Constant.SLIDING_MENU_PROFILE);
        // initilizeProfile must come first, because it creates the lists and the adapter that the
        // request callback and update both write into.
        initilizeProfile();
        sendGetProfileInfoRequest();
        // The observer is registered last, so update only runs once the lists and the adapter
        // exist.
        ActivityHandler.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the view is torn down, keeping update off the released
        // views.
        ActivityHandler.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    private void initilizeProfile() {
        gamerTags = new ArrayList<GamerTagItem>();
        games = new ArrayList<GameItem>();
        activities = new ArrayList<ActivityItem>();
        profileAdapter = new ProfileExpandableListAdapter(getActivity(),this, gamerTags, games,
                activities);
        profileListView.setAdapter(profileAdapter);

        // Name and avatar come from locally stored preferences and appear at once; only the status
        // waits for the server.
        userNameTextView.setText(Preference.getUserFullName());
        Util.setImagePicasso(getActivity(), Preference.getUserAvatarUrl() ,profileImageView);

    }

    /**
     * send request to server to get the profile info first time in
     */
    private void sendGetProfileInfoRequest() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        ServerConnector.gameHawk.getProfileInfo(Preference.getUserToken(),
                new Callback<ProfileResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Util.handleNetworkError(getActivity(), error);
                    }

                    @Override
                    public void success(ProfileResponse responseItem,
                            Response response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        User user = responseItem.getUser();
                        if (user.getStatus() != null) {
                            // The status is parsed as HTML markup. When it is null, the header
                            // status keeps its layout text.
                            userStatusTextView.setText(Html.fromHtml(user.getStatus()));
                        }
                        // The lists were just created empty in initilizeProfile, so addAll gives
                        // exactly the server's items.
                        gamerTags.addAll(user.getGamertags());
                        games.addAll(user.getGames());
                        activities.addAll(responseItem.getActivities());
                        profileAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose data is not an ActivityItem are ignored.
        if (data instanceof ActivityItem) {
            ActivityItem item = (ActivityItem) data;
            // The newest activity also becomes the header status.
            userStatusTextView.setText(Html.fromHtml(item.getText()));
            // Inserted at index 0, so the new activity shows first among activities.
            activities.add(0, item);
            profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * start adding new Game with an intent
     */
    public void startAddingGame() {
        Intent intent = new Intent(getActivity(), AddGameActivity.class);
        // The request code comes back in onActivityResult and decides which list receives the
        // result.
        startActivityForResult(intent, Constant.ACTIVITY_RESULT_ADD_GAME_TO_USER);

    }

    /**
     * start adding new GamerTag with an intent
     */
    public void startAddingGamerTag() {
        Intent intent = new Intent(getActivity(), AddGamerTagActivity.class);
        startActivityForResult(intent, Constant.ACTIVITY_RESULT_ADD_GAMER_TAG_TO_USER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with one of the two known request codes is handled; cancelled or unknown
        // results change nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode == Constant.ACTIVITY_RESULT_ADD_GAME_TO_USER) {
            GameItem addedGame = data
                    .getParcelableExtra(Constant.INTENT_EXTRA_GAME_ITEM);
            games.add(addedGame);
            profileAdapter.notifyDataSetChanged();
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == Constant.ACTIVITY_RESULT_ADD_GAMER_TAG_TO_USER) {
            GamerTagItem addedGamerTag = data
                    .getParcelableExtra(Constant.INTENT_EXTRA_GAMER_TAG_ITEM);
            gamerTags.add(addedGamerTag);
            profileAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens a CommentFragment for the tapped activity through the host, which must be a
     * MainActivity here as in onViewCreated.
     */
    @Override
    public void viewComment(ActivityItem activityItem) {
        ((MainActivity)getActivity()).changeFragment(new CommentFragment(activityItem) , true);
        
    }
}
