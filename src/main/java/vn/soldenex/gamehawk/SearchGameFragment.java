/*
 * Lets the user search games by keyword and pick one, reporting the choice to the host activity
 * through GameSearchable. onCreateView finds the views. onViewCreated wires scrolling, text
 * changes and item taps, then setGameList binds the adapter and loads results for an empty
 * keyword. Every text change sends a new request, and a reply is shown only if its keyword still
 * matches the text box, so replies that arrive late are dropped. Picking a game hides this
 * fragment's own view rather than removing the fragment.
 */
package vn.soldenex.gamehawk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.GameListAdapter;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.request.GameResponse;

/**
 * SearchGameFragment class which contains the methods to handle the list of
 * games when search
 */
public class SearchGameFragment extends Fragment {
    private EditText searchEditText;
    private ListView gameListView;
    private ArrayList<GameItem> games;
    private GameListAdapter gameAdapter;
    private ProgressBar loadingProgressBar;

    /**
     * The host activity must implement this; the item-click handler casts getActivity() to it.
     */
    public interface GameSearchable {
        void setSelectedGame(GameItem game);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_game_fragment, container,
                false);
        loadingProgressBar = (ProgressBar) view
                .findViewById(R.id.loading_progress_bar);
        gameListView = (ListView) view.findViewById(R.id.game_list);
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the soft keyboard, so it does not cover the
                // results.
                Util.hideSoftKeyboard(SearchGameFragment.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a request at once with no delay, so typing three letters sends
                // three searches.
                sendSearchGameRequest(s.toString());

            }
        });
        setGameList();
    }

    /**
     * set game listView
     */
    private void setGameList() {
        games = new ArrayList<GameItem>();
        gameAdapter = new GameListAdapter(games, getActivity());
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ((GameSearchable) getActivity()).setSelectedGame(games.get(position));
                // After a pick, the keyboard is hidden and the fragment's root view is set to
                // GONE.
                Util.hideSoftKeyboard(SearchGameFragment.this);
                getView().setVisibility(View.GONE);
            }
        });
        // Initial load with an empty keyword; the search box is also empty then, so the reply
        // passes the keyword check.
        sendSearchGameRequest("");
    }

    /**
     * send request to server to reload the list
     * 
     * @param keyword
     */
    private void sendSearchGameRequest(final String keyword) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        ServerConnector.gameHawk.searchGames(Preference.getUserToken(),
                keyword, new Callback<GameResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Util.handleNetworkError(getActivity(), error);
                    }

                    @Override
                    public void success(GameResponse gameResponse,
                            Response response) {
                        // Example: typing "ma" and then "mar" sends two requests. If the "ma"
                        // reply arrives after the text has become "mar", it fails this check and
                        // is ignored, and the spinner stays up until the "mar" reply arrives.
                        if (keyword
                                .equals(searchEditText.getText().toString())) {
                            loadingProgressBar.setVisibility(View.GONE);
                            // Clear then addAll, so the list holds exactly the latest matching
                            // reply and not a mix of searches.
                            games.clear();

                            games.addAll(gameResponse.getGames());
                            gameAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the fragment pauses, so it does not stay up over the next
        // screen.
        Util.hideSoftKeyboard(this);
        super.onPause();
    }
}
