/*
 * Shows a list of dates, each holding game times, and a second list with the game times of the one
 * selected date. Dates are fetched on every resume and sorted by ScheduleItem's natural order. The
 * date at selectedDateIndex is then marked active, and its game times are copied into the list
 * that the game time adapter displays. Tapping a date moves the selection, tapping a game time
 * opens AddScheduleActivity with that item to edit, and the add control opens the same activity
 * with a request code.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.GameTimeListAdapter;
import vn.soldenex.gamehawk.adapter.ScheduleListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.GameTimeItem;
import vn.soldenex.gamehawk.model.ScheduleItem;

public class CalendarFragment extends Fragment {

	private ListView gameTimeListView;
	private ListView scheduleListView;
	private LinearLayout addScheduleLayout;

	private GameTimeListAdapter gameTimeAdapter;
	private ScheduleListAdapter scheduleAdapter;
	private ProgressBar loadingProgressBar;
	private ArrayList<ScheduleItem> scheduleList;
	private ArrayList<GameTimeItem> gameTimeList;

	private int selectedDateIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_fragment, container, false);

		gameTimeListView = (ListView) view.findViewById(R.id.game_time_list_view);
		scheduleListView = (ListView) view.findViewById(R.id.schedule_list_view);
		addScheduleLayout = (LinearLayout) view.findViewById(R.id.add_schedule_layout);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

		// Reset only when the view is built; resumes keep the chosen index, so a reload shows the
		// same position again.
		selectedDateIndex = 0;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setSelectedSlidingItem(Constant.SLIDING_MENU_CALENDAR);
		initializeGameTime();
		initializeDate();

		addScheduleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
				startActivityForResult(intent, Constant.ACTIVITY_RESULT_ADD_SCHEDULE);
			}
		});
	}

	@Override
	public void onResume() {
		// Runs on every resume, so dates and game times are fetched again after returning from
		// AddScheduleActivity.
		sendGetGameTimeRequest();
		super.onResume();
	}

	private void initializeDate() {
		scheduleList = new ArrayList<ScheduleItem>();
		scheduleAdapter = new ScheduleListAdapter(scheduleList, getActivity());
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every active flag before changeDateSelect marks the tapped date, so only
				// that date stays highlighted.
				for (ScheduleItem item : scheduleList) {
					item.setActive(false);
				}
				selectedDateIndex = position;
				changeDateSelect();
			}
		});
	}

	private void initializeGameTime() {
		gameTimeList = new ArrayList<GameTimeItem>();
		gameTimeAdapter = new GameTimeListAdapter(gameTimeList, getActivity());
		gameTimeListView.setAdapter(gameTimeAdapter);
		gameTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes gameTimeList directly because that is the list the adapter
				// was given.
				GameTimeItem item = gameTimeList.get(position);
				editGameTime(item);
			}
		});
	}

	private void sendGetGameTimeRequest() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		ServerConnector.gameHawk.getGameTimes(Preference.getUserToken(), new Callback<ArrayList<ScheduleItem>>() {

			@Override
			public void failure(RetrofitError error) {
				loadingProgressBar.setVisibility(View.GONE);
				Util.handleNetworkError(getActivity(), error);
			}

			@Override
			public void success(ArrayList<ScheduleItem> responseList, Response response) {
				loadingProgressBar.setVisibility(View.GONE);
				scheduleList.clear();
				scheduleList.addAll(responseList);
				// The list is sorted before any indexing, so selectedDateIndex is a position in
				// sorted order, the same order the schedule adapter shows.
				Collections.sort(scheduleList);
				if (!scheduleList.isEmpty()) {
					// A reload may leave fewer dates than before; then the first date is selected.
					if (selectedDateIndex >= scheduleList.size()) {
						selectedDateIndex = 0;
					}
					changeDateSelect();
				}
			}
		});
	}

	/**
	 * Requires selectedDateIndex to be a valid position in scheduleList; its callers pass either a
	 * click position or an index already checked against the size. The selected date's game times
	 * replace the contents of gameTimeList, the list the game time adapter was built over, and
	 * then both adapters repaint.
	 */
	private void changeDateSelect() {
		scheduleList.get(selectedDateIndex).setActive(true);
		gameTimeList.clear();
		gameTimeList.addAll(scheduleList.get(selectedDateIndex).getGame_times());
		scheduleAdapter.notifyDataSetChanged();
		gameTimeAdapter.notifyDataSetChanged();
	}

	private void editGameTime(GameTimeItem gameTimeItem) {
		Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
		// The item travels as an intent extra, so GameTimeItem must be Parcelable or Serializable
		// for putExtra to accept it.
		intent.putExtra(Constant.INTENT_EXTRA_GAME_TIME_ITEM, gameTimeItem);
		startActivity(intent);
	}
}
