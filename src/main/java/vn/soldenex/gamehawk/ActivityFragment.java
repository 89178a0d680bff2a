/*
 * Shows a paged list of activity items kept in the list returned by
 * ActivityHandler.getInstance().getActivities(), and fetches pages of it from the server. When the
 * view is created, the adapter is built over that list, the first page is requested, and the
 * fragment registers as an observer of the handler. Responses go into the handler, not straight
 * into the adapter, and the screen is redrawn only when the handler notifies this observer through
 * update(). When the list view asks for more, onLoadMore requests the list view's current page the
 * same way. The observer is removed when the view is destroyed.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Observable;
import java.util.Observer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.ActivityListAdapter;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.LoadMoreListView;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.PaginationItem;
import vn.soldenex.gamehawk.model.request.ActivityResponse;

public class ActivityFragment extends Fragment implements Observer, LoadMoreListView.LoadMoreable {
    private LoadMoreListView activityListView;
    private ActivityListAdapter activityAdapter;
    private ProgressBar loadingProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment, container, false);
        activityListView = (LoadMoreListView) view.findViewById(R.id.activity_list_view);
        activityListView.setEmptyView(view.findViewById(R.id.empty));
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setSelectedSlidingItem(Constant.SLIDING_MENU_ACTIVITY);

        // The adapter must be in place before the request, because the response is handed to the
        // handler and shown through this adapter.
        initilizeActivities();
        sendActivityRequest(false);
        // Registration happens after the request is sent, but the network response arrives later
        // through the callback, so the first page still triggers update().
        ActivityHandler.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops a later handler notification from calling notifyDataSetChanged on
        // the adapter of a view that no longer exists.
        ActivityHandler.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    private void initilizeActivities() {
        // The adapter gets the handler's activity list and this fragment, so it can call back into
        // methods here such as startCommentActivity and startAddingSchedule.
        activityAdapter = new ActivityListAdapter(ActivityHandler.getInstance().getActivities(),
                getActivity(), this);
        activityListView.setAdapter(activityAdapter);
        // Makes this fragment the target of the list view's onLoadMore requests.
        activityListView.setLoadMoreable(this);
    }

    private void sendActivityRequest(final boolean isLoadingMore) {
        // Without a stored user token, nothing is sent and the progress bar is never shown, so the
        // list keeps whatever the handler already holds.
        if (!TextUtils.isEmpty(Preference.getUserToken())) {
            // Only the first load shows the progress bar; load-more requests leave it hidden.
            if (!isLoadingMore) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
                
            // The page number comes from the list view, so the list view owns the paging position,
            // and the same call serves both the first load and load-more.
            ServerConnector.gameHawk.getActivities(Preference.getUserToken(), activityListView.getCurrentPage(),
                    new Callback<ActivityResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            // Hiding runs on every failure, which is harmless when the bar was
                            // never shown by a load-more request.
                            loadingProgressBar.setVisibility(View.GONE);
                            Util.handleNetworkError(getActivity(), error);
                            // onLoadMoreFail is only called for load-more requests, so the list
                            // view can leave its pending load-more state; a failed first load has
                            // no such state.
                            if (isLoadingMore) {
                                activityListView.onLoadMoreFail();
                            }
                        }

                        @Override
                        public void success(ActivityResponse activityResponse, Response response) {
                            loadingProgressBar.setVisibility(View.GONE);
                            
                            PaginationItem pagination = activityResponse.getPagination();
                            // Page size and total page count go to the list view, which uses them
                            // for later paging decisions.
                            activityListView.setPagination(
                                    pagination.getPer_page(),
                                    pagination.getTotal_pages());
                            // Items are added through the handler, and the list refreshes when the
                            // handler notifies observers and update() runs.
                            ActivityHandler.getInstance().addActivities(activityResponse.getActivities());
                        }
                    });
        }
    }

    public void startCommentActivity(ActivityItem activityItem) {
        ((MainActivity) getActivity()).changeFragment(
                new CommentFragment(activityItem), true);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notification data is ignored; the adapter simply redraws from the handler's list.
        activityAdapter.notifyDataSetChanged();
    }

    public void startAddingSchedule(FriendshipItem item) {
        Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
        // The selected friend travels to AddScheduleActivity as an intent extra under
        // Constant.INTENT_EXTRA_SELECTED_FRIEND.
        intent.putExtra(Constant.INTENT_EXTRA_SELECTED_FRIEND, item);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Passing true keeps the progress bar hidden and calls onLoadMoreFail on failure.
        sendActivityRequest(true);
    }
}
