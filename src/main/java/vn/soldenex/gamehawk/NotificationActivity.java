/*
 * Shows the signed-in user's pending challenges in a list, loads them from the server when the
 * screen opens, and lets each one be accepted or rejected. onCreate binds an adapter to the empty
 * challenges list, then requests the challenges, and the success callback fills that same list and
 * notifies the adapter. sendInvitationAcceptReject is public and sends one answer per call, and a
 * challenge leaves the list only after the server confirms it. After every change,
 * setListViewEmpty switches between the list and the "no more invites" text.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.ChallengeListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ChallengeItem;
import vn.soldenex.gamehawk.model.request.ChallengeRequestResponse;
import vn.soldenex.gamehawk.model.request.NotificationResponse;

/**
 * NotificationActivity class which contains the methods to handle the
 * challenge/invite list
 */

public class NotificationActivity extends Activity {
    private ListView invitationListView;
    private TextView noMoreInviteTextView;
    private View topOuterView;
    private ProgressBar loadingProgressBar;
    /**
     * challengeAdapter is built over challenges; every change mutates that list in place and then
     * calls notifyDataSetChanged.
     */
    private ChallengeListAdapter challengeAdapter;
    private ArrayList<ChallengeItem> challenges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the window's gravity to the top-left; this is set before setContentView inflates
        // the layout.
        getWindow().getAttributes().gravity = Gravity.TOP
                | Gravity.LEFT;
        setContentView(R.layout.notification_activity);

        invitationListView = (ListView) findViewById(R.id.notification_list_view);
        noMoreInviteTextView = (TextView) findViewById(R.id.no_more_invites_text_view);
        topOuterView = findViewById(R.id.top_outer_view);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        // The spinner stays up until the challenge request answers, whether it succeeds or fails.
        loadingProgressBar.setVisibility(View.VISIBLE);

        // A tap on the top outer view closes the activity.
        topOuterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before sendInvitationRequest, because its callback writes into challenges and
        // challengeAdapter.
        setInvitationList();

        sendInvitationRequest();

    }

    private void setInvitationList() {
        challenges = new ArrayList<ChallengeItem>();
        challengeAdapter = new ChallengeListAdapter(challenges, this);
        invitationListView.setAdapter(challengeAdapter);

    }
    
    /**
     * send request to get all invitation of current user
     */
    private void sendInvitationRequest() {
        // The callbacks run asynchronously; on failure the spinner is hidden and the list stays
        // empty, with list and empty-text visibility left as the layout set them.
        ServerConnector.gameHawk.getChallenges(Preference.getUserToken(),
                new Callback<ChallengeRequestResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Util.handleNetworkError(NotificationActivity.this, error);

                    }

                    @Override
                    public void success(ChallengeRequestResponse challengeResponse,
                            Response response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        // Appends rather than replaces; this request is sent once per onCreate, so
                        // the list starts empty.
                        challenges.addAll(challengeResponse.getChallenges());
                        challengeAdapter.notifyDataSetChanged();
                        setListViewEmpty();
                    }
                });

    }

    /**
     * Shared by accept and reject. Each request gets its own, which on success removes the
     * challenge it answers.
     */
    private Callback<NotificationResponse> acceptRejectCallBack(final ChallengeItem currentChallenge) {
        return new Callback<NotificationResponse>() {

        @Override
        public void failure(RetrofitError error) {
            // On failure the challenge stays in the list, so the user can answer it again.
            loadingProgressBar.setVisibility(View.GONE);
            Util.handleNetworkError(NotificationActivity.this, error);
        }

        @Override
        public void success(NotificationResponse notificationResponse, Response response) {
            loadingProgressBar.setVisibility(View.GONE);
            // Removes the first element equal to the captured challenge; if none matches, the list
            // is unchanged.
            challenges.remove(currentChallenge);
            challengeAdapter.notifyDataSetChanged();
            setListViewEmpty();
        }

        };
    }

    /**
     * send request to server after the user accept or reject a challenge
     * 
     * @param isAccept
     *            :true when accept
     * @param challenge
     */
    public void sendInvitationAcceptReject(boolean isAccept, ChallengeItem challenge) {
        // The spinner is shown before either request, and each callback hides it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        // The branches differ only in the endpoint; both send the challenge invitation type and
        // the challenge id, and get a fresh callback bound to this challenge.
        if (isAccept) {
            ServerConnector.gameHawk.acceptInvitations(Preference.getUserToken(),
                    Constant.INVITATION_TYPE_CHALLENGE, challenge.getId(),
                    acceptRejectCallBack(challenge));
        } else {
            ServerConnector.gameHawk.rejectInvitations(Preference.getUserToken(),
                    Constant.INVITATION_TYPE_CHALLENGE, challenge.getId(),
                    acceptRejectCallBack(challenge));
        }

    }
    
    /**
     * set listView visibility after get response from server
     */
    private void setListViewEmpty() {
        // Example: after the only remaining challenge is accepted, challenges is empty, so the
        // list hides and the empty text shows.
        if (challenges.isEmpty()) {
            invitationListView.setVisibility(View.GONE);
            noMoreInviteTextView.setVisibility(View.VISIBLE);
        } else {
            invitationListView.setVisibility(View.VISIBLE);
            noMoreInviteTextView.setVisibility(View.GONE);

        }

    }

}
