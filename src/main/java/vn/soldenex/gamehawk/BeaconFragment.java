/*
 * Shows the user's beacons in a paging list whose rows come from a list held by the shared
 * BeaconHandler, and lets the user open a screen to add a beacon or send a request to remove one.
 * Pages are fetched from the server with the user token and the list view's current page. Each
 * reply sets the list's pagination, appends beacons to the handler and repaints the adapter. The
 * handler's first-loaded flag stops a rebuilt view from fetching again when data is already held.
 * The fragment observes the handler from view creation until view destruction, so changes made
 * elsewhere repaint the list.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Observable;
import java.util.Observer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.BeaconListAdapter;
import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.LoadMoreListView;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.BeaconItem;
import vn.soldenex.gamehawk.model.PaginationItem;
import vn.soldenex.gamehawk.model.request.BeaconRequestResponse;

public class BeaconFragment extends Fragment implements Observer, LoadMoreListView.LoadMoreable {

	private LoadMoreListView beaconListView;

	private BeaconListAdapter beaconAdapter;
	private LinearLayout addBeaconLayout;
	private ProgressBar loadingProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.beacon_fragment, container, false);

		beaconListView = (LoadMoreListView) view.findViewById(R.id.beacon_list_view);
		addBeaconLayout = (LinearLayout) view.findViewById(R.id.add_beacon_layout);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setSelectedSlidingItem(Constant.SLIDING_MENU_BEACON);
		initilizeBeacons();

		addBeaconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddBeaconActivity.class);
				startActivity(intent);
			}
		});

		// Only the first visit fetches; later views reuse the handler's list, which
		// initilizeBeacons has just given to the adapter.
		if (!BeaconHandler.getInstance().isFirstLoaded()) {
			sendBeaconRequest(false);
		}
		// Registered after the adapter exists, because update repaints beaconAdapter;
		// onDestroyView removes it so the handler stops calling a fragment whose views are gone.
		BeaconHandler.getInstance().addObserver(this);
	}

	@Override
	public void onDestroyView() {
		BeaconHandler.getInstance().deleteObserver(this);
		super.onDestroyView();
	}

	private void initilizeBeacons() {
		beaconAdapter = new BeaconListAdapter(BeaconHandler.getInstance().getList(), this, getActivity());
		beaconListView.setAdapter(beaconAdapter);
		beaconListView.setLoadMoreable(this);
	}

	/**
	 * Deletes the beacon on the server; on success it is dropped from the handler and the current
	 * page is requested again without the full-screen spinner, so the list is refilled from the
	 * server.
	 */
	public void sendRemoveBeaconRequest(final BeaconItem beacon) {
		loadingProgressBar.setVisibility(View.VISIBLE);
		ServerConnector.gameHawk.removeBeacon(Preference.getUserToken(), beacon.getId(), new Callback<BeaconRequestResponse>() {

			@Override
			public void failure(RetrofitError error) {
				loadingProgressBar.setVisibility(View.GONE);
				Util.handleNetworkError(getActivity(), error);
			}

			@Override
			public void success(BeaconRequestResponse responseItem, Response response) {
				loadingProgressBar.setVisibility(View.GONE);
				BeaconHandler.getInstance().removeItem(beacon);
				sendBeaconRequest(true);
			}
		});
	}

	/**
	 * isLoadingMore false shows the full-screen progress bar, while paging requests leave it
	 * hidden; either way the page number comes from beaconListView.getCurrentPage() and the reply
	 * is appended to the handler's list.
	 */
	private void sendBeaconRequest(boolean isLoadingMore) {
		if (!isLoadingMore) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		ServerConnector.gameHawk.getBeacons(Preference.getUserToken(), beaconListView.getCurrentPage(), new Callback<BeaconRequestResponse>() {

			@Override
			public void failure(RetrofitError error) {
				loadingProgressBar.setVisibility(View.GONE);
				Util.handleNetworkError(getActivity(), error);
				// Reports the failed page to the list view.
				beaconListView.onLoadMoreFail();
			}

			@Override
			public void success(BeaconRequestResponse responseItem, Response response) {
				loadingProgressBar.setVisibility(View.GONE);
				// Set only on success, so a failed first load is tried again the next time the
				// view is created.
				BeaconHandler.getInstance().setFirstLoaded(true);

				PaginationItem pagination = responseItem.getPagination();
				beaconListView.setPagination(pagination.getPer_page(), pagination.getTotal_pages());

				BeaconHandler.getInstance().addItemList(responseItem.getBeacons());
				beaconAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		beaconAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		sendBeaconRequest(true);
	}
}
