/*
 * Window placed at the top left for adding a gamer tag on a chosen network. Two panels share the
 * screen and are swapped so that only one is visible: a network list and the gamer tag entry.
 * Networks are fetched once when the screen is created and appended to the list behind the network
 * adapter. Picking a network, either by tapping it or with the confirm button, returns to the
 * entry panel and shows the network's name. The add action checks that a network is chosen and a
 * tag typed, posts both, and on success returns the server's gamer tag to the caller with
 * RESULT_OK.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.NetworkListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.GamerTagItem;
import vn.soldenex.gamehawk.model.NetworkItem;
import vn.soldenex.gamehawk.model.request.GamerTagRequestResponse;
import vn.soldenex.gamehawk.model.request.NetworkResponse;

public class AddGamerTagActivity extends Activity {
    private View topOuterView;
    private TextView cancelTextView;
    private TextView addGamerTagTextView;
    private TextView networkNameTextView;
    private LinearLayout selectNetworkLayout;
    private LinearLayout networkLayout;
    private LinearLayout gamerTagLayout;
    private EditText gamerTagEditText;
    private ListView networkListView;
    private Button addGamerTagButton;
    /**
     * Created empty in setGamerTagList and filled in place when the network request succeeds,
     * followed by a notify on the adapter.
     */
    private ArrayList<NetworkItem> networks;

    private ProgressBar loadingProgressBar;

    private NetworkListAdapter networkAdapter;

    /**
     * Set by tapping a list row or by the confirm button, which copies the adapter's current
     * selection and so may set it to null.
     */
    private NetworkItem selectedNetwork;
    /**
     * Guards against sending the add request twice while one is in flight.
     */
    private boolean isSendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSendingRequest = false;

        getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;

        setContentView(R.layout.add_gamer_tag_activity);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        addGamerTagTextView = (TextView) findViewById(R.id.add_gamer_tag_text_view);
        networkNameTextView = (TextView) findViewById(R.id.network_name_text_view);
        gamerTagEditText = (EditText) findViewById(R.id.gamer_tag_edit_text);
        selectNetworkLayout = (LinearLayout) findViewById(R.id.select_network_layout);
        networkListView = (ListView) findViewById(R.id.network_list_view);
        topOuterView = findViewById(R.id.top_outer_view);
        gamerTagLayout = (LinearLayout) findViewById(R.id.gamer_tag_layout);
        networkLayout = (LinearLayout) findViewById(R.id.network_layout);
        addGamerTagButton = (Button) findViewById(R.id.add_gamer_tag_button);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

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

        selectNetworkLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the network list panel and hides tag entry.
                networkLayout.setVisibility(View.VISIBLE);
                gamerTagLayout.setVisibility(View.GONE);
            }
        });

        addGamerTagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gamerTagLayout.setVisibility(View.VISIBLE);
                networkLayout.setVisibility(View.GONE);

                // The adapter's selection is copied even when it is null, which clears any earlier
                // choice; the label is updated only when a network is actually selected.
                selectedNetwork = networkAdapter.getSelectedItem();
                if (selectedNetwork != null) {
                    networkNameTextView.setText(selectedNetwork.getName());
                }
            }
        });

        addGamerTagTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAddGamerTagRequest();
            }
        });

        // Runs last in onCreate, because it uses networkListView and loadingProgressBar, which are
        // looked up above.
        setGamerTagList();
    }

    private void setGamerTagList() {
        networks = new ArrayList<NetworkItem>();
        networkAdapter = new NetworkListAdapter(networks, this);
        networkListView.setAdapter(networkAdapter);
        networkListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position is stored in the adapter first, then read back through
                // getSelectedItem, so the adapter and this field agree on the selection.
                networkAdapter.setSelectedItemPosition(position);
                gamerTagLayout.setVisibility(View.VISIBLE);
                networkLayout.setVisibility(View.GONE);

                selectedNetwork = networkAdapter.getSelectedItem();
                networkNameTextView.setText(selectedNetwork.getName());
            }
        });

        // The request starts only after the list and adapter exist, so a response always has
        // somewhere to be appended.
        sendGetNetworksRequest();
    }

    private void sendGetNetworksRequest() {
        // The progress bar is hidden again in both the failure and success callbacks.
        loadingProgressBar.setVisibility(View.VISIBLE);

        ServerConnector.gameHawk.getNetworks(Preference.getUserToken(), new Callback<NetworkResponse>() {
            @Override
            public void failure(RetrofitError error) {
                loadingProgressBar.setVisibility(View.GONE);
                Util.handleNetworkError(AddGamerTagActivity.this, error);
            }

            @Override
            public void success(NetworkResponse responseItem, Response response) {
                loadingProgressBar.setVisibility(View.GONE);
                // Items are appended, not replaced; the list starts empty because this request is
                // only made once, from onCreate.
                networks.addAll(responseItem.getNetworks());
                networkAdapter.notifyDataSetChanged();
            }
        });
    }

    private void sendAddGamerTagRequest() {
        if (!isSendingRequest) {
            // The flag is set before validation, so each failed check below clears it again.
            isSendingRequest = true;
            String gamerTagString = gamerTagEditText.getText().toString();
            // The network is checked before the tag text, so only the first missing field is
            // reported in the dialog.
            if (selectedNetwork == null) {
                Util.showSimpleDialog(this, getResources().getString(R.string.console_must_be_selected));
                isSendingRequest = false;
            } else if (TextUtils.isEmpty(gamerTagString)) {
                Util.showSimpleDialog(this, getResources().getString(R.string.gamer_tag_must_be_filled));
                isSendingRequest = false;
            } else {
                // The request pairs the typed tag with the id of the selected network.
                GamerTagItem gamerTagItem = new GamerTagItem(gamerTagString, selectedNetwork.getId());
                ServerConnector.gameHawk.addGamerTag(Preference.getUserToken(), 
                        new GamerTagRequestResponse(gamerTagItem), new Callback<GamerTagRequestResponse>() {
                            @Override
                            public void failure(RetrofitError error) {
                                Util.handleNetworkError(AddGamerTagActivity.this, error);
                                // Clearing the flag on failure allows another attempt.
                                isSendingRequest = false;
                            }

                            @Override
                            public void success(GamerTagRequestResponse responseItem, Response response) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.gamer_tag_has_been_added),
                                        Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent();
                                // The gamer tag returned by the server, not the typed text, goes
                                // back to the caller under Constant.INTENT_EXTRA_GAMER_TAG_ITEM.
                                intent.putExtra(Constant.INTENT_EXTRA_GAMER_TAG_ITEM, responseItem.getGamertag());
                                setResult(RESULT_OK, intent);

                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard the gamer tag field may have opened whenever the screen pauses,
        // including when it finishes.
        Util.hideSoftKeyboard(this);
        super.onPause();
    }
}
