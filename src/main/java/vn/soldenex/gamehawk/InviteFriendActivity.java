/*
 * Lets the user pick friends from a list and returns the picks to the caller. The caller passes
 * its current picks as a parcelable list extra. The activity then loads all friendships from the
 * server, marks the ones already picked, and toggles picks on row taps. Done returns the list with
 * RESULT_OK, while Back or a tap on the outer area closes without setting a result, which the
 * caller sees as RESULT_CANCELED.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.InviteFriendAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.request.FriendResponse;

public class InviteFriendActivity extends Activity {

    private Button backButton;
    private TextView doneTextView;
    private View topOuterView;
    private ListView friendListView;
    /**
     * All friendships from the server, in server order; list row positions index straight into it.
     */
    private ArrayList<FriendshipItem> friends;
    /**
     * The caller's picks, received and later returned. Entries are matched with remove and
     * indexOf, so FriendshipItem equality decides which entries count as the same friend.
     */
    private ArrayList<FriendshipItem> selectedFriends;
    private InviteFriendAdapter friendAdapter;
    private ProgressBar loadingProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places the window at the top-left corner when it is smaller than the screen.
        getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
        setContentView(R.layout.invite_friend_activity);
        backButton = (Button) findViewById(R.id.back_button);
        friendListView = (ListView) findViewById(R.id.invite_friend_list);
        doneTextView = (TextView) findViewById(R.id.done_text_view);
        topOuterView = findViewById(R.id.top_outer_view);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap outside the content closes like Back, with no result set.
        topOuterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the whole selection, including picks carried in from the caller, under
                // the same extra key used to receive it.
                Intent intent = new Intent();
                intent.putExtra(Constant.INTENT_EXTRA_SELECTED_FRIENDS, selectedFriends);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setFriendList();
    }

    /**
     * Initialize the list of the friends
     */
    private void setFriendList() {
        friends = new ArrayList<FriendshipItem>();
        // The adapter is set before the load starts, so the list shows empty until the server
        // answers.
        selectedFriends = getIntent().getParcelableArrayListExtra(Constant.INTENT_EXTRA_SELECTED_FRIENDS);
        friendAdapter = new InviteFriendAdapter(friends, this);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling keeps both sides in step: the item's flag drives how the row is drawn,
                // and its presence in selectedFriends is what Done returns.
                FriendshipItem item = friends.get(position);
                if (item.isSelected()) {
                    selectedFriends.remove(item);
                    item.setSelected(false);
                } else {
                    selectedFriends.add(item);
                    item.setSelected(true);
                }
                friendAdapter.notifyDataSetChanged();
            }
        });
        // Get the friends list
        sendGetFriendRequest();
    }

    /**
     * Send get all friends request
     */
    private void sendGetFriendRequest() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        ServerConnector.gameHawk.getFriends(Preference.getUserToken(), new Callback<FriendResponse>() {
            @Override
            public void failure(RetrofitError error) {
                loadingProgressBar.setVisibility(View.GONE);
                Util.handleNetworkError(InviteFriendActivity.this, error);
            }

            @Override
            public void success(FriendResponse responseItem, Response response) {
                loadingProgressBar.setVisibility(View.GONE);
                friends.addAll(responseItem.getFriendships());
                // The caller's picks are separate objects from the server's, so each one is found
                // by equality in the fresh list and flagged there.
                for (FriendshipItem selectedItem : selectedFriends) {
                    friends.get(friends.indexOf(selectedItem)).setSelected(true);
                }
                friendAdapter.notifyDataSetChanged();
            }
        });
    }
}
