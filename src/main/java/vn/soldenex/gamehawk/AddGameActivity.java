/*
 * Window placed at the top left, where the user picks a game from an embedded search panel and
 * adds it to their account. The select-game row toggles the search panel, and the panel reports
 * the choice through setSelectedGame, which keeps the whole GameItem. The add button checks that a
 * game was chosen, then posts its id; on success it shows a toast and returns the same GameItem to
 * the caller with RESULT_OK. Cancel or a tap on the outer area closes the screen without a result.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.request.GameRequest;

public class AddGameActivity extends FragmentActivity implements SearchGameFragment.GameSearchable {
    private View topOuterView;
    private TextView cancelTextView;
    private TextView addGameTextView;
    private TextView searchGameNameTextView;
    private LinearLayout selectGameLayout;
    /**
     * The whole item is kept, not just its id, because it is the value handed back to the caller
     * on success.
     */
    private GameItem selectedGame;
    private View searchGameView;

    /**
     * Guards against sending the add request twice while one is in flight.
     */
    private boolean isSendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSendingRequest = false;

        getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;

        setContentView(R.layout.add_game_activity);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        addGameTextView = (TextView) findViewById(R.id.add_game_text_view);
        searchGameNameTextView = (TextView) findViewById(R.id.search_game_name_text_view);
        selectGameLayout = (LinearLayout) findViewById(R.id.select_game_layout);
        searchGameView = findViewById(R.id.search_game_fragment);
        topOuterView = findViewById(R.id.top_outer_view);
        // The search panel starts hidden until the select-game row is tapped.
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
                if (searchGameView.getVisibility() == View.GONE) {
                    searchGameView.setVisibility(View.VISIBLE);
                } else {
                    searchGameView.setVisibility(View.GONE);
                }
            }
        });

        addGameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAddGameRequest();
            }
        });
    }

    private void sendAddGameRequest() {
        if (!isSendingRequest) {
            // The flag is set before validation, so every path that doesn't send a request must
            // clear it again.
            isSendingRequest = true;
            // With no game chosen, a dialog is shown and no request is made.
            if (selectedGame == null) {
                Util.showSimpleDialog(this, getResources().getString(R.string.game_must_be_selected));
                isSendingRequest = false;
            } else {
                ServerConnector.gameHawk.addGameToUser(Preference.getUserToken(), new GameRequest(
                    selectedGame.getId()), new Callback<Object>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Util.handleNetworkError(AddGameActivity.this, error);
                        // Clearing the flag on failure allows another attempt.
                        isSendingRequest = false;
                    }
                    
                    @Override
                    public void success(Object responseItem, Response response) {
                        // The toast uses the application context, so it doesn't depend on this
                        // activity, which finishes right after.
                        Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.game_has_been_added),
                            Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        // The GameItem is put in the result intent under
                        // Constant.INTENT_EXTRA_GAME_ITEM, so it must be Parcelable or
                        // Serializable for putExtra to accept it.
                        intent.putExtra(Constant.INTENT_EXTRA_GAME_ITEM, selectedGame);
                        setResult(RESULT_OK, intent);

                        // The flag isn't cleared on success, because the activity closes here.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void setSelectedGame(GameItem gameItem) {
        searchGameNameTextView.setText(gameItem.getName());
        selectedGame = gameItem;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
