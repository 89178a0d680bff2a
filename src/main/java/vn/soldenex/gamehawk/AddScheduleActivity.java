/*
 * Lets the user create a scheduled game time or a challenge, or open an existing game time passed
 * in the intent for editing or read-only viewing. The game arrives through the SearchGameFragment
 * callback setSelectedGame, friends arrive from InviteFriendActivity through onActivityResult and
 * are dropped through removeFriend, and the time comes from four wheels that getTimePicked turns
 * into the text in datePickedTextView. The post button sends that text, with the calendar's time
 * zone appended, plus the game id and friend ids to ServerConnector. The `calendar` field must be
 * set before setDatePickerWheel reads it, which onCreate does in both the create and the edit
 * branch.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.DatePickerAdapter;
import vn.soldenex.gamehawk.adapter.RemoveFriendListAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ChallengeItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.GameTimeItem;
import vn.soldenex.gamehawk.model.User;
import vn.soldenex.gamehawk.model.request.ChallengeRequestResponse;
import vn.soldenex.gamehawk.model.request.GameTimeRequestResponse;

public class AddScheduleActivity extends FragmentActivity implements SearchGameFragment.GameSearchable {

    private WheelView hourWheel;
    private WheelView minWheel;
    private WheelView ampmWheel;
    private WheelView dayWheel;
    private TextView cancelTextView, postTextView, titleTextView;
    private TextView searchGameNameTextView, datePickedTextView, challengeInviteTextView;
    private View topOuterView, disabledView, searchGameView;
    private LinearLayout selectGameLayout, chooseTimeLayout, inviteFriendLayout, challengeGameTimeLayout;
    private ListView friendListView;
    private RemoveFriendListAdapter friendAdapter;
    private ArrayList<FriendshipItem> friends;
    private LinearLayout chooseTimeInsideLayout;
    /**
     * Base date for the day wheel: day index 20 means this date, and every other index is an
     * offset from it.
     */
    private Calendar calendar;
    private RelativeLayout challengeLayout, gametimeLayout;
    private Button challengeButton, gametimeButton;
    /**
     * Chooses between postChallenge and postGameTime, and whether at least one friend is required;
     * only the two toggle listeners change it after onCreate resets it to false.
     */
    private boolean isChallenging;
    private ProgressBar loadingProgressBar;
    /**
     * Stays null until setSelectedGame runs, and sendAddScheduleRequest refuses to post while it
     * is null.
     */
    private String selectedGameId;
    /**
     * Non-null puts the screen in edit or view mode and makes the post button call
     * sendEditScheduleRequest.
     */
    private GameTimeItem editingGameTimeItem;
    /**
     * False only when an item was passed in and its creator id differs from the stored user id; a
     * new schedule is always editable.
     */
    private boolean allowEditing;

    /**
     * Tapping an item scrolls that wheel to it with animation, so taps and drags both end in a
     * scroll.
     */
    private OnWheelClickedListener clickListener = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
        }
    };

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Refreshing only when a scroll ends keeps datePickedTextView in step with the wheels,
        // which matters because the posted time is read from that text, not from the wheels.
        public void onScrollingFinished(WheelView wheel) {
            datePickedTextView.setText(getTimePicked());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChallenging = false;
        editingGameTimeItem = getIntent().getParcelableExtra(Constant.INTENT_EXTRA_GAME_TIME_ITEM);
        if (editingGameTimeItem != null && !editingGameTimeItem.getCreator().getId().equals(Preference.getUserId())) {
            allowEditing = false;
        } else {
            allowEditing = true;
        }
        // Pins the window to the top-left corner of the screen.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        setContentView(R.layout.add_schedule_activity);

        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        postTextView = (TextView) findViewById(R.id.post_text_view);
        searchGameNameTextView = (TextView) findViewById(R.id.search_game_name_text_view);
        selectGameLayout = (LinearLayout) findViewById(R.id.select_game_layout);
        chooseTimeLayout = (LinearLayout) findViewById(R.id.choose_time_layout);
        friendListView = (ListView) findViewById(R.id.friend_list);
        searchGameView = findViewById(R.id.search_game_fragment);
        inviteFriendLayout = (LinearLayout) findViewById(R.id.invite_friend_layout);
        chooseTimeInsideLayout = (LinearLayout) findViewById(R.id.choose_time_inside_layout);
        datePickedTextView = (TextView) findViewById(R.id.date_picked_text_view);
        challengeLayout = (RelativeLayout) findViewById(R.id.challenge_layout);
        gametimeLayout = (RelativeLayout) findViewById(R.id.gametime_layout);
        challengeButton = (Button) findViewById(R.id.challenge_button);
        gametimeButton = (Button) findViewById(R.id.gametime_button);
        challengeInviteTextView = (TextView) findViewById(R.id.challenge_invite_friend_text_view);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        challengeGameTimeLayout = (LinearLayout) findViewById(R.id.challenge_game_time_layout);
        topOuterView = findViewById(R.id.top_outer_view);
        disabledView = findViewById(R.id.disabled_view);

        searchGameView.setVisibility(View.GONE);
        // When editing isn't allowed this view consumes every touch it receives; otherwise it
        // returns false and the touch passes on.
        disabledView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !allowEditing;
            }
        });
        topOuterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the game search fragment between shown and gone.
                if (searchGameView.getVisibility() == View.GONE) {
                    searchGameView.setVisibility(View.VISIBLE);
                } else {
                    searchGameView.setVisibility(View.GONE);
                }
            }
        });
        chooseTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseTimeInsideLayout.getVisibility() == View.GONE) {
                    chooseTimeInsideLayout.setVisibility(View.VISIBLE);
                } else {
                    chooseTimeInsideLayout.setVisibility(View.GONE);
                }
            }
        });
        postTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button creates or updates, depending only on whether an item came in
                // with the intent.
                if (editingGameTimeItem == null) {
                    sendAddScheduleRequest();
                } else {
                    sendEditScheduleRequest();
                }
            }
        });
        inviteFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddScheduleActivity.this, InviteFriendActivity.class);
                // Passes the current selection so the picker opens with it. The new list comes
                // back in onActivityResult under ACTIVITY_RESULT_INVITE_FRIEND.
                intent.putParcelableArrayListExtra(Constant.INTENT_EXTRA_SELECTED_FRIENDS, friends);
                startActivityForResult(intent, Constant.ACTIVITY_RESULT_INVITE_FRIEND);
            }
        });

        // Must run before setViewToEditMode, which adds the item's participants to the list
        // created here.
        setFriendList();
        if (editingGameTimeItem == null) {
            // Only create mode gets the challenge/game-time toggle; edit mode hides that layout
            // instead.
            setScheduleGameTimeListener();
            calendar = Calendar.getInstance();
        } else {
            setViewToEditMode();
        }

        // Runs last because it reads `calendar`, which both branches above have just set.
        setDatePickerWheel();
    }

    /**
     * Fills the screen from editingGameTimeItem: the post button is hidden when the user isn't the
     * creator, participants become friend entries, and setSelectedGame sets selectedGameId, which
     * sendEditScheduleRequest then sends unchanged unless another game is picked.
     */
    private void setViewToEditMode() {
        if (!allowEditing) {
            postTextView.setVisibility(View.INVISIBLE);
        }
        challengeGameTimeLayout.setVisibility(View.GONE);
        titleTextView.setText(getResources().getString(allowEditing ? R.string.edit_event : R.string.view_event));
        postTextView.setText(getResources().getString(R.string.update));
        for (User user : editingGameTimeItem.getParticipants()) {
            friends.add(new FriendshipItem(user));
        }
        setSelectedGame(editingGameTimeItem.getGame());
        calendar = DateUtil.getCalendarFromTime(editingGameTimeItem.getTime());
    }

    /**
     * Creates the list the adapter holds for the whole activity; later updates mutate it in place
     * so the adapter keeps seeing it. An optional friend preselected by the caller becomes its
     * first entry.
     */
    private void setFriendList() {
        friends = new ArrayList<FriendshipItem>();
        final FriendshipItem item = getIntent().getParcelableExtra(Constant.INTENT_EXTRA_SELECTED_FRIEND);
        if (item != null) {
            friends.add(item);
        }
        friendAdapter = new RemoveFriendListAdapter(friends, this);
        friendListView.setAdapter(friendAdapter);
    }

    private void setDatePickerWheel() {
        // hours
        hourWheel = (WheelView) findViewById(R.id.hour);
        // Hour wheel runs 0 to 11 to match Calendar.HOUR, so the wheel index equals the hour and
        // noon or midnight shows as 0.
        NumericWheelAdapter hourAdapter =
                new NumericWheelAdapter(this, 0, 11);
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        setStandardWheelUI(hourWheel);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);

        // minutes
        String mins[] = new String[12];
        // Twelve five-minute steps, "00" to "55"; the wheel index times 5 gives the minute.
        for (int i = 0; i < mins.length; i++)
            mins[i] = String.format("%02d", i * 5);
        minWheel = (WheelView) findViewById(R.id.mins);
        ArrayWheelAdapter<String> minAdapter =
                new ArrayWheelAdapter<String>(this, mins);
        minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        setStandardWheelUI(minWheel);
        minWheel.setViewAdapter(minAdapter);
        minWheel.setCyclic(true);

        // AM/PM
        ampmWheel = (WheelView) findViewById(R.id.ampm);
        // Entry 0 is AM and entry 1 is PM, the same order as Calendar.AM_PM, so the value can be
        // used as the index directly.
        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{"AM", "PM"});
        ampmAdapter.setItemResource(R.layout.wheel_text_item);
        ampmAdapter.setItemTextResource(R.id.text);
        setStandardWheelUI(ampmWheel);
        ampmWheel.setViewAdapter(ampmAdapter);

        hourWheel.setCurrentItem(calendar.get(Calendar.HOUR));
        // Integer division rounds the minute down to a five-minute step, e.g. minute 37 gives
        // index 7, shown as "35".
        minWheel.setCurrentItem(calendar.get(Calendar.MINUTE) / 5);
        ampmWheel.setCurrentItem(calendar.get(Calendar.AM_PM));

        // days
        dayWheel = (WheelView) findViewById(R.id.day);
        setStandardWheelUI(dayWheel);
        dayWheel.setViewAdapter(new DatePickerAdapter(calendar, this, editingGameTimeItem == null));
        // Index 20 is the base date itself; getDayFromIndex subtracts 20, so index 17 is three
        // days before and index 23 three days after.
        dayWheel.setCurrentItem(20);
        // Sets the initial summary, since the scroll listener only updates it after the user moves
        // a wheel.
        datePickedTextView.setText(getTimePicked());
    }

    /**
     * Gives every wheel the same look (seven visible rows, holo background and a white fade for
     * the shadow) and attaches both shared listeners.
     */
    private void setStandardWheelUI(final WheelView wheelView) {
        wheelView.setVisibleItems(7);
        wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        wheelView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        addWheelListener(wheelView);
    }

    private void addWheelListener(WheelView wheel) {
        wheel.addClickingListener(clickListener);
        wheel.addScrollingListener(scrollListener);
    }

    /**
     * Builds the summary from the wheel indices, e.g. day index 20 in create mode, hour 3, minute
     * index 7 and PM give "Today 3:35 PM"; hour index 0 prints as "0". Locale.US keeps the digits
     * and format fixed whatever the device locale.
     */
    private String getTimePicked() {
        String date = getDayFromIndex(dayWheel.getCurrentItem());
        int hour = hourWheel.getCurrentItem();
        int min = minWheel.getCurrentItem() * 5;
        String amPm = ampmWheel.getCurrentItem() == 0 ? "AM" : "PM";
        return String.format(Locale.US, "%s %d:%02d %s", date, hour, min, amPm);
    }

    private String getDayFromIndex(int index) {
        int day = index - 20;
        // Works on a clone so moving through days never shifts the base `calendar` itself.
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.DAY_OF_YEAR, day);
        String result;
        // The today label appears only in create mode; in edit mode offset 0 is the item's own
        // date and is always printed as weekday, month and day-of-month.
        if (day == 0 && editingGameTimeItem == null) {
            result = getResources().getString(R.string.today);
        } else {
            DateFormat format = new SimpleDateFormat("EEE MMM d", Locale.US);
            result = format.format(newCalendar.getTime());
        }
        return result;
    }

    /**
     * Wires two mirror-image listeners, each attached to both its layout and its button, so
     * tapping anywhere on a side switches the highlight, texts and isChallenging together.
     */
    private void setScheduleGameTimeListener() {
        View.OnClickListener challengeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                challengeButton.setTextColor(getResources().getColor(R.color.white));
                gametimeButton.setTextColor(getResources().getColor(R.color.dark_regular_text));
                Drawable icon = getResources().getDrawable(R.drawable.ic_swords_active);
                challengeButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                icon = getResources().getDrawable(R.drawable.ic_game_inactive);
                gametimeButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                challengeLayout.setBackgroundResource(R.drawable.bg_left_side_active);
                gametimeLayout.setBackgroundResource(R.drawable.bg_right_side_inactive);
                challengeInviteTextView.setText(getResources().getString(R.string.challenge_friend));
                titleTextView.setText(getResources().getString(R.string.game_challenge));
                postTextView.setText(getResources().getString(R.string.challenge));
                // From here on posting needs a friend and goes to postChallenge.
                isChallenging = true;
            }
        };
        challengeLayout.setOnClickListener(challengeListener);
        challengeButton.setOnClickListener(challengeListener);

        View.OnClickListener gametimeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                challengeButton.setTextColor(getResources().getColor(R.color.dark_regular_text));
                gametimeButton.setTextColor(getResources().getColor(R.color.white));
                Drawable icon = getResources().getDrawable(R.drawable.ic_swords_inactive);
                challengeButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                icon = getResources().getDrawable(R.drawable.ic_game_active);
                gametimeButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                challengeLayout.setBackgroundResource(R.drawable.bg_left_side_inactive);
                gametimeLayout.setBackgroundResource(R.drawable.bg_right_side_active);
                challengeInviteTextView.setText(getResources().getString(R.string.invite_a_friend));
                titleTextView.setText(getResources().getString(R.string.schedule_time));
                postTextView.setText(getResources().getString(R.string.schedule));
                // Back to game-time mode: no friend required, posted through postGameTime.
                isChallenging = false;
            }
        };
        gametimeLayout.setOnClickListener(gametimeListener);
        gametimeButton.setOnClickListener(gametimeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the friend picker changes the selection; a cancel keeps the previous
        // friends. clear plus addAll keeps the list instance the adapter holds.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case Constant.ACTIVITY_RESULT_INVITE_FRIEND: // updating friends
                        // Under RESULT_OK the picker is expected to return the selected list in
                        // the extras.
                        ArrayList<FriendshipItem> newSelectedFriends = data.getExtras().getParcelableArrayList
                                (Constant.INTENT_EXTRA_SELECTED_FRIENDS);
                        friends.clear();
                        friends.addAll(newSelectedFriends);
                        friendAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * Drops one entry from the shared list and redraws; List.remove removes the first entry equal
     * to the item and does nothing if none matches.
     */
    public void removeFriend(FriendshipItem item) {
        friends.remove(item);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order, game first and then friends; a friend is required only for a challenge,
     * so a game time can be posted with no participants.
     */
    private void sendAddScheduleRequest() {
        if (selectedGameId == null) {
            Util.showSimpleDialog(this, Constant.ERROR_MUST_SELECT_GAME);
        } else if (friends.size() == 0 && isChallenging) {
            Util.showSimpleDialog(this, Constant.ERROR_MUST_SELECT_FRIEND);
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // The server receives the summary text exactly as displayed, with DateUtil's time zone
            // for `calendar` appended directly after it.
            String time = datePickedTextView.getText()
                    + DateUtil.getTimeZone(calendar);
            ArrayList<String> participantIds = new ArrayList<String>();
            // Only friend ids are sent, one per entry in the current selection, in list order.
            for (FriendshipItem item : friends) {
                participantIds.add(item.getFriend().getId());
            }
            if (isChallenging) {
                ChallengeItem challenge = new ChallengeItem(time, selectedGameId);
                ServerConnector.gameHawk.postChallenge(
                        Preference.getUserToken(),
                        new ChallengeRequestResponse(challenge, participantIds),
                        new Callback<ChallengeRequestResponse>() {

                            @Override
                            public void failure(RetrofitError error) {
                                // Each callback hides the progress bar shown above; only success
                                // closes the screen, so after a failure the user can post again.
                                loadingProgressBar.setVisibility(View.GONE);
                                Util.handleNetworkError(
                                        AddScheduleActivity.this, error);
                            }

                            @Override
                            public void success(
                                    ChallengeRequestResponse challengeResponse,
                                    Response response) {
                                loadingProgressBar.setVisibility(View.GONE);
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(R.string.challenge_has_been_sent),
                                        Toast.LENGTH_SHORT).show();
                                AddScheduleActivity.this.finish();
                            }
                        });
            } else {
                GameTimeItem gameTime = new GameTimeItem(time, selectedGameId, participantIds);
                ServerConnector.gameHawk.postGameTime(
                        Preference.getUserToken(),
                        new GameTimeRequestResponse(gameTime),
                        new Callback<GameTimeRequestResponse>() {

                            @Override
                            public void failure(RetrofitError error) {
                                loadingProgressBar.setVisibility(View.GONE);
                                Util.handleNetworkError(
                                        AddScheduleActivity.this, error);
                            }

                            @Override
                            public void success(
                                    GameTimeRequestResponse gameTimeResponse,
                                    Response response) {
                                loadingProgressBar.setVisibility(View.GONE);
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(R.string.game_time_has_been_created),
                                        Toast.LENGTH_SHORT).show();
                                AddScheduleActivity.this.finish();
                            }
                        });
            }
        }
    }

    /**
     * Reached only when editingGameTimeItem is non-null, and unlike the add path it checks neither
     * game nor friends before sending. The update goes to the item's id with the current time
     * text, game id and participant ids.
     */
    private void sendEditScheduleRequest() {
        String time = datePickedTextView.getText() + DateUtil.getTimeZone(calendar);
        ArrayList<String> participantIds = new ArrayList<String>();
        for (FriendshipItem item : friends) {
            participantIds.add(item.getFriend().getId());
        }
        GameTimeItem gameTime = new GameTimeItem(time, selectedGameId, participantIds);
        ServerConnector.gameHawk.updateGameTime(
                Preference.getUserToken(),
                editingGameTimeItem.getId(),
                new GameTimeRequestResponse(gameTime),
                new Callback<GameTimeRequestResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Util.handleNetworkError(AddScheduleActivity.this, error);
                    }

                    @Override
                    public void success(GameTimeRequestResponse gameTimeResponse, Response response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.game_time_has_been_updated),
                                Toast.LENGTH_SHORT).show();
                        AddScheduleActivity.this.finish();
                    }
                });
    }

    /**
     * Called by the search fragment and by setViewToEditMode; it only updates the label and
     * selectedGameId and leaves the search view's visibility as it was.
     */
    @Override
    public void setSelectedGame(GameItem game) {
        searchGameNameTextView.setText(game.getName());
        selectedGameId = game.getId();
    }

}
