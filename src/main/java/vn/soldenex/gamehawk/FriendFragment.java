/*
 * Shows the user's friend screen. It has an expandable list grouped under three headers (finding
 * friends, pending friend requests, current friendships) and a flat results list that takes its
 * place while the search box holds text. onViewCreated builds both adapters over lists this
 * fragment owns, then loads requests and friendships from the server into those same list objects.
 * Server answers that change data edit the shared lists in place and then call
 * notifyDataSetChanged. The public methods perform the row actions: accepting or rejecting a
 * request, sending a request, opening a profile or schedule, and opening the contact or Facebook
 * finders. The host must be MainActivity, since it is cast to that for fragment, menu and action
 * bar calls.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.FilteredFriendListAdapter;
import vn.soldenex.gamehawk.adapter.FriendExpandableListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.RequestItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.FriendRequest;
import vn.soldenex.gamehawk.model.request.FriendResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;

public class FriendFragment extends Fragment {

    private EditText searchEditText;
    private ExpandableListView friendListView;
    private ListView filteredFriendListView;
    private FriendExpandableListAdapter friendAdapter;
    private FilteredFriendListAdapter filteredFriendAdapter;
    /**
     * Pending requests for the second group. The same object is handed to friendAdapter, so it is
     * changed in place and never replaced.
     */
    private ArrayList<RequestItem> friendRequestList;
    /**
     * Friendships for the third group, shared with friendAdapter like friendRequestList; accepting
     * a request appends to it.
     */
    private ArrayList<FriendshipItem> friendshipList;
    /**
     * Search results shared with filteredFriendAdapter; searchFriend clears and refills it for
     * each keyword.
     */
    private ArrayList<FriendshipItem> filteredFriendList;
    private ArrayList<String> friendHeader;
    private ProgressBar loadingProgressBar;
    private ImageView menuIcon;

    /**
     * Accept and reject share this callback's form. Each request gets its own, holding the request
     * and the action it answers, so answers to requests sent close together don't mix.
     */
    private Callback<NotificationResponse> acceptRejectCallBack(final RequestItem currentRequest, final boolean isAccept) {
        return new Callback<NotificationResponse>() {

        @Override
        public void failure(RetrofitError error) {
            // The spinner is hidden before the getActivity check, so it stops even when the answer
            // arrives after the screen was left.
            loadingProgressBar.setVisibility(View.GONE);
            // The screen was left before the answer came
            if (getActivity() == null) return;
            Util.handleNetworkError(getActivity(), error);
        }

        @Override
        public void success(NotificationResponse notificationResponse, Response response) {
            loadingProgressBar.setVisibility(View.GONE);
            // The screen was left before the answer came
            if (getActivity() == null) return;
            /*If accept a request, add request sender to friendship list, otherwise, do nothing*/
            friendRequestList.remove(currentRequest);
            int messageId;
            // On accept, the sender is wrapped as a new FriendshipItem and appended to the end of
            // the friends group. On reject, the request is only dropped.
            if (isAccept) {
                FriendshipItem item = new FriendshipItem();
                item.setFriend(currentRequest.getSender());
                friendshipList.add(item);
                messageId = R.string.friend_request_has_been_accepted;
            } else {
                messageId = R.string.friend_request_has_been_rejected;
            }
            // A single redraw covers both the removed request and any added friend, because
            // friendAdapter reads both lists.
            friendAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
        }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; listeners and adapters are set in
        // onViewCreated, once the host activity is available.
        View view = inflater.inflate(R.layout.friend_fragment, container, false);
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        filteredFriendListView = (ListView) view.findViewById(R.id.filtered_friend_list_view);
        friendListView = (ExpandableListView) view.findViewById(R.id.friend_expandable_list_view);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
        menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host is cast to MainActivity; any other host would throw ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSelectedSlidingItem(Constant.SLIDING_MENU_FRIEND);
        mainActivity.hideActionBar();
        // initializeFriends must run before sendFriendRequest. The server callback adds to
        // friendRequestList and friendshipList and notifies friendAdapter, which would still be
        // null otherwise.
        initializeFriends();
        initializeFilteredFriends();
        sendFriendRequest();
        // When scroll, hide keyboard
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the keyboard;
                // the same listener serves both lists.
                Util.hideSoftKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        friendListView.setOnScrollListener(onScrollListener);
        filteredFriendListView.setOnScrollListener(onScrollListener);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box brings back the grouped list. The old results stay in
                // filteredFriendList, hidden, until the next search clears them.
                if(TextUtils.isEmpty(s.toString())){
                    friendListView.setVisibility(View.VISIBLE);
                    filteredFriendListView.setVisibility(View.GONE);
                }else{
                    // Each edit starts a new server search. For example, typing "abc" sends three
                    // searches, for "a", "ab" and "abc".
                    searchFriend(s.toString());
                }
            }
        });
        menuIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleSlidingMenu();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard when this screen comes back; onPause does the same on the way out.
        Util.hideSoftKeyboard(this);
    }

    /**
     * Undoes the hideActionBar call made in onViewCreated, so the next fragment in the content
     * area has the action bar again.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).showActionBar();
        super.onDestroyView();
    }

    /**
     * The list objects created here live as long as the view. Later code fills or trims them and
     * notifies the adapter instead of building new ones.
     */
    private void initializeFriends() {
        friendHeader = new ArrayList<String>();
        friendHeader.add("Find Requests");
        friendHeader.add("Friend Requests");
        friendHeader.add("Friends");
        friendRequestList = new ArrayList<RequestItem>();
        friendshipList = new ArrayList<FriendshipItem>();
        friendAdapter = new FriendExpandableListAdapter(getActivity(), this, friendHeader, friendRequestList, friendshipList);
        friendListView.setAdapter(friendAdapter);
    }

    /**
     * Loads pending requests and friendships with getFriends and adds them to the lists
     * friendAdapter already holds.
     */
    private void sendFriendRequest() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        ServerConnector.gameHawk.getFriends(Preference.getUserToken(), new Callback<FriendResponse>() {
            @Override
            public void failure(RetrofitError error) {
                loadingProgressBar.setVisibility(View.GONE);
                Util.handleNetworkError(getActivity(), error);
            }

            @Override
            public void success(FriendResponse responseItem, Response response) {
                loadingProgressBar.setVisibility(View.GONE);
                // addAll, not replacement, keeps the list objects the adapter was built with.
                // Requests are then sorted by RequestItem's own ordering, while friendships keep
                // the server's order.
                friendRequestList.addAll(responseItem.getFriend_requests());
                Collections.sort(friendRequestList);
                friendshipList.addAll(responseItem.getFriendships());
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Send a request with the indicated action (accept or reject)
     *
     * @param isAccept is accept of not
     */
    public void sendInvitationAcceptReject(boolean isAccept, RequestItem requestItem) {
        // The spinner stays up until the per-request callback hides it, on success or failure.
        loadingProgressBar.setVisibility(View.VISIBLE);
        /*Place accept or reject request object, alter friend list with request type (friend request or invitation)*/
        if (isAccept) {
            // Both branches send the same token, friend-request type and request id; only the
            // endpoint differs. The callback is told which one was used, so it shows the matching
            // toast and adds a friend only on accept.
            ServerConnector.gameHawk.acceptInvitations(Preference.getUserToken(),
                    Constant.INVITATION_TYPE_FRIEND_REQUEST, requestItem.getId(), acceptRejectCallBack(requestItem, isAccept));
        } else {
            ServerConnector.gameHawk.rejectInvitations(Preference.getUserToken(),
                    Constant.INVITATION_TYPE_FRIEND_REQUEST, requestItem.getId(), acceptRejectCallBack(requestItem, isAccept));
        }
    }

    /**
     * Send request to add friend
     *
     * @param friend
     */
    public void sendFriendRequest(final User friend) {
        // No spinner and no list change: the only feedback is a toast on success or the shared
        // network error handling on failure.
        ServerConnector.gameHawk.sendFriendRequest(Preference.getUserToken(),
                new FriendRequest(friend.getId()), new Callback<Object>() {

            @Override
            public void failure(RetrofitError error) {
                Util.handleNetworkError(getActivity(), error);
            }

            @Override
            public void success(Object responseItem, Response response) {
                Toast.makeText(getActivity(), getResources().getString(R.string.friend_request_has_been_sent), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Add schedule with the selected friend
     */
    public void startAddingSchedule(FriendshipItem item) {
        Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
        // The whole FriendshipItem is sent as an extra, so the schedule screen gets the friend
        // without another request; putExtra accepts it only as a Parcelable or Serializable.
        intent.putExtra(Constant.INTENT_EXTRA_SELECTED_FRIEND, item);
        startActivity(intent);
    }

    /**
     * Start view friend profile fragment
     *
     * @param user friend
     */
    public void viewFriendProfile(User user) {
        ((MainActivity) getActivity()).changeFragment(new ViewProfileFragment(user), true);
    }

    /**
     * Opens FindFriendsFragment in contacts mode. The mode is passed as a serialized enum under
     * the key "type", and the back-stack entry lets Back return here.
     */
    public void inviteContacts() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", FindFriendsFragment.Type.CONTACTS);
        Fragment fragment = new FindFriendsFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(fragment, true);
    }

    /**
     * Same as inviteContacts, but with the FACEBOOK mode.
     */
    public void inviteContactsFacebook() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", FindFriendsFragment.Type.FACEBOOK);
        Fragment fragment = new FindFriendsFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(fragment, true);
    }

    private void initializeFilteredFriends() {
        filteredFriendList = new ArrayList<FriendshipItem>();
        // The adapter wraps filteredFriendList itself, which searchFriend clears and refills in
        // place.
        filteredFriendAdapter = new FilteredFriendListAdapter(filteredFriendList, this, getActivity());
        filteredFriendListView.setAdapter(filteredFriendAdapter);
    }

    private void searchFriend(final String keyword) {
        // Switches to the results list and empties it at once, so matches for an older keyword
        // don't show while the new search runs.
        filteredFriendListView.setVisibility(View.VISIBLE);
        friendListView.setVisibility(View.GONE);
        filteredFriendList.clear();
        filteredFriendAdapter.notifyDataSetChanged();
        loadingProgressBar.setVisibility(View.VISIBLE);
        ServerConnector.gameHawk.searchFriends(Preference.getUserToken(), keyword, new Callback<FriendResponse>() {

            @Override
            public void failure(RetrofitError error) {
                loadingProgressBar.setVisibility(View.GONE);
                Util.handleNetworkError(getActivity(), error);
            }

            @Override
            public void success(FriendResponse result, Response response) {
                loadingProgressBar.setVisibility(View.GONE);
                // Several searches can be in flight and answer in any order. Only an answer whose
                // keyword still equals the box's text is applied; for example, with "abc" typed, a
                // late answer for "ab" is dropped.
                if (searchEditText.getText().toString().equals(keyword)) {
                    // Existing friendships come first, then other matching users wrapped as
                    // FriendshipItem. An earlier answer for the same keyword is replaced.
                    filteredFriendList.clear();
                    filteredFriendList.addAll(result.getFriendships());
                    for(User user : result.getUsers()){
                        filteredFriendList.add(new FriendshipItem(user));
                    }
                    filteredFriendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment pauses.
        Util.hideSoftKeyboard(getActivity());
        super.onPause();
    }
}
