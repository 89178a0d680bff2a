/*
 * Composes and posts a new status, optionally tagged with a game picked through the embedded game
 * search. Tapping the select-game row shows or hides the search view, and the search calls
 * setSelectedGame, which records the game's id and shows its name. Post builds an ActivityItem
 * from the text and that id and sends it. On success, the server's returned activity goes to
 * ActivityHandler, the observable ProfileFragment listens to, and the screen closes.
 * isSendingRequest stops a second tap on post from sending another request while one is in flight.
 */
package vn.soldenex.gamehawk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.request.ActivityResponse;

/**
 * UpdateStatusActivity class which contains the methods to handle the posting
 * the new status
 */
public class UpdateStatusActivity extends FragmentActivity implements
        SearchGameFragment.GameSearchable {
    private TextView cancelTextView;
    private TextView postTextView;
    private View searchGameView;
    private EditText statusEditText;
    private LinearLayout selectGameLayout;
    private TextView searchGameNameTextView;
    /**
     * Stays null until a game is picked; postNewStatus then builds the activity without a game.
     */
    private String selectedGameId;
    private View topOuterView;
    /**
     * True from the moment a post is sent until either callback runs.
     */
    private boolean isSendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSendingRequest = false;
        // Pins the window's gravity to the top-left before the layout is set.
        getWindow().getAttributes().gravity = Gravity.TOP
                | Gravity.LEFT;

        setContentView(R.layout.update_status_activity);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        postTextView = (TextView) findViewById(R.id.post_text_view);
        searchGameNameTextView = (TextView) findViewById(R.id.search_game_name_text_view);
        selectGameLayout = (LinearLayout) findViewById(R.id.select_game_layout);
        searchGameView = findViewById(R.id.search_game_fragment);
        topOuterView = findViewById(R.id.top_outer_view);
        statusEditText = (EditText) findViewById(R.id.status_edit_text);

        // The game search starts hidden until the user taps the select-game row.
        searchGameView.setVisibility(View.GONE);

        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap on the top outer view discards the draft, just as cancel does.
        topOuterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectGameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap on the row flips the search view between shown and gone.
                if (searchGameView.getVisibility() == View.GONE) {
                    searchGameView.setVisibility(View.VISIBLE);
                } else {
                    searchGameView.setVisibility(View.GONE);
                }
            }
        });

        postTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postNewStatus();

            }
        });

    }

    /**
     * send request to server to post the new status to server
     */
    protected void postNewStatus() {
        // Taps while a post is pending do nothing.
        if (!isSendingRequest) {
            isSendingRequest = true;
            String message = statusEditText.getText().toString();
            ActivityItem activity;
            // TextUtils.isEmpty treats both null (no game picked) and an empty id as no game.
            if (TextUtils.isEmpty(selectedGameId)) {
                activity = new ActivityItem(message);
            } else {
                activity = new ActivityItem(message, selectedGameId);
            }
            // The activity is wrapped in an ActivityResponse as the request body.
            ServerConnector.gameHawk.updateStatus(Preference.getUserToken(),
                    new ActivityResponse(activity),
                    new Callback<ActivityResponse>() {

                        @Override
                        public void failure(RetrofitError error) {
                            Util.handleNetworkError(UpdateStatusActivity.this, error);
                            // Reset on failure, so the user can tap post again; the typed text
                            // stays in place.
                            isSendingRequest = false;
                        }

                        @Override
                        public void success(ActivityResponse activityResponse,
                                Response response) {
                            // Broadcasts the activity returned by the server, not the locally
                            // built one.
                            ActivityHandler.getInstance().addActivityAtTop(
                                    activityResponse.getActivity());
                            isSendingRequest = false;
                            // The screen closes only after a successful post.
                            finish();
                        }
                    });

        }
    }

    @Override
    public void setSelectedGame(GameItem game) {
        // Picking another game overwrites both the shown name and the stored id.
        searchGameNameTextView.setText(game.getName());
        selectedGameId = game.getId();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard when the activity pauses, including when it finishes after a post or
        // cancel.
        Util.hideSoftKeyboard(this);
        super.onPause();
    }

}
