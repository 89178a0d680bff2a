/*
 * Window placed at the top left, where the user picks a game and posts a new beacon for it.
 * Tapping the select-game row shows or hides an embedded game-search panel, which reports the
 * chosen game through setSelectedGame; only that game's id is kept for the request. Cancel or a
 * tap on the outer area closes the screen without sending. A successful post puts the returned
 * beacon at the top of BeaconHandler's list and then closes the screen.
 */
package vn.soldenex.gamehawk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.BeaconItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.request.BeaconRequestResponse;

public class AddBeaconActivity extends FragmentActivity implements SearchGameFragment.GameSearchable {
    private View topOuterView;
    private TextView cancelTextView;
    private TextView addBeaconTextView;
    private TextView searchGameNameTextView;
    private LinearLayout selectGameLayout;
    /**
     * Stays null until setSelectedGame runs; sendAddBeaconRequest builds the BeaconItem from
     * whatever value it holds.
     */
    private String selectedGameId;
    private View searchGameView;

    /**
     * True from the moment a request is sent until its callback runs, so repeated taps on the add
     * button can't send duplicate beacons.
     */
    private boolean isSendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSendingRequest = false;

        // Gravity is set on the window attributes before setContentView, so the window is anchored
        // at its top-left corner.
        getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
        setContentView(R.layout.add_beacon_activity);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        addBeaconTextView = (TextView) findViewById(R.id.add_beacon_text_view);
        searchGameNameTextView = (TextView) findViewById(R.id.search_game_name_text_view);
        selectGameLayout = (LinearLayout) findViewById(R.id.select_game_layout);
        searchGameView = findViewById(R.id.search_game_fragment);
        topOuterView = findViewById(R.id.top_outer_view);
        // The search panel starts hidden and is only shown when the select-game row is tapped.
        searchGameView.setVisibility(View.GONE);

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topOuterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectGameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the panel between GONE and VISIBLE.
                if (searchGameView.getVisibility() == View.GONE) {
                    searchGameView.setVisibility(View.VISIBLE);
                } else {
                    searchGameView.setVisibility(View.GONE);
                }
            }
        });

        addBeaconTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAddBeaconRequest();
            }
        });
    }

    private void sendAddBeaconRequest() {
        // Taps that arrive while a request is in flight are ignored.
        if (!isSendingRequest) {
            BeaconItem beaconItem = new BeaconItem(selectedGameId);
            isSendingRequest = true;
            ServerConnector.gameHawk.addBeacon(Preference.getUserToken(),
                    new BeaconRequestResponse(beaconItem), new Callback<BeaconRequestResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Util.handleNetworkError(AddBeaconActivity.this, error);
                            // Clearing the flag on failure lets the user tap add again to retry.
                            isSendingRequest = false;
                        }

                        @Override
                        public void success(BeaconRequestResponse responseItem, Response response) {
                            // The beacon returned by the server, not the locally built one, goes
                            // to the top of the handler's list before the screen closes.
                            BeaconHandler.getInstance().addItemAtTop(responseItem.getBeacon());
                            isSendingRequest = false;
                            finish();
                        }
                    });
        }
    }

    @Override
    public void setSelectedGame(GameItem gameItem) {
        searchGameNameTextView.setText(gameItem.getName());
        // The name is only shown in the text view; only the id is stored for the request.
        selectedGameId = gameItem.getId();
    }
}
