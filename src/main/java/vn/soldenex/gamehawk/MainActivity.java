/*
 * Hosts the signed-in app: a content area whose fragment is swapped through changeFragment, a
 * custom action bar with menu, status and notification icons, and a sliding menu that picks the
 * screen or logs out. onCreate sends users with no stored token to the login screen. Otherwise it
 * shows ActivityFragment with no back-stack entry, then builds the sliding menu, wires the icons
 * and sets up push registration. Fragments such as FriendFragment use the public methods to
 * highlight their menu item, hide or show the action bar, and open or close the menu.
 */
package vn.soldenex.gamehawk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.adapter.SlidingMenuAdapter;
import vn.soldenex.gamehawk.gcm.GCMUtil;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.BeaconHandler;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Logger;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.SlidingMenuItem;
import vn.soldenex.gamehawk.model.request.UserRequestResponse;

public class MainActivity extends FragmentActivity {

    private FragmentManager fragmentManager;
    private LinearLayout actionBarLayout;
    /**
     * One instance, created in onCreate. The menu icon, the list taps and toggleSlidingMenu all
     * toggle it.
     */
    private SlidingMenu menu;
    private SlidingMenuAdapter slidingMenuAdapter;
    private ArrayList<SlidingMenuItem> slidingMenuList;
    private ListView slidingMenuListView;
    private ImageView profileImageView;
    private TextView userNameTextView;
    private String regId;
    private ImageView menuIcon;
    private ImageView updateStatusIcon;
    private ImageView notificationIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored token, the login screen is opened and this activity is finished
        // before anything else is set up.
        if (TextUtils.isEmpty(Preference.getUserToken())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            // return skips the rest of onCreate, so the views, menu and adapter stay null for this
            // finishing instance.
            return;
        }
        setContentView(R.layout.main_activity);
        actionBarLayout = (LinearLayout) findViewById(R.id.action_bar_layout);
        fragmentManager = getSupportFragmentManager();
        // The first screen is committed without addToBackStack, so Back from it leaves the
        // activity instead of showing an empty content area.
        changeFragment(new ActivityFragment(), false);
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.sliding_menu);
        initializeSlidingMenu();
        // setIconClick must come after the menu is built, because it attaches an open listener to
        // menu.
        setIconClick();
        setupGCM();
    }

    /**
     * Initialise GCM setup
     */
    private void setupGCM() {
        // When the check fails, only an error is logged and the app runs on without push
        // registration.
        if (GCMUtil.checkPlayServices(this)) {
            regId = GCMUtil.getRegistrationId(this);
            GCMUtil.registerInBackground(this);
        } else {
            Logger.error("No valid Google Play Services APK found.");
        }
    }

    /**
     * Set click listener for the icons in action bar
     */
    private void setIconClick() {
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        updateStatusIcon = (ImageView) findViewById(R.id.update_status_icon);
        notificationIcon = (ImageView) findViewById(R.id.notification_icon);
        // The listener sits on the menu rather than on the icon, so opening by swipe or by icon
        // both hide the keyboard.
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                Util.hideSoftKeyboard(MainActivity.this);
            }
        });
        menuIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.toggle();
            }
        });
        updateStatusIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showActionActivity(UpdateStatusActivity.class);
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showActionActivity(NotificationActivity.class);
            }
        });
    }

    /**
     * Initialize sliding menu
     */
    private void initializeSlidingMenu() {
        slidingMenuListView = (ListView) findViewById(R.id.sliding_list_view);
        profileImageView = (ImageView) findViewById(R.id.profile_image_view);
        userNameTextView = (TextView) findViewById(R.id.user_name_text_view);
        Util.setImagePicasso(this, Preference.getUserAvatarUrl(), profileImageView);
        userNameTextView.setText(Preference.getUserFullName());
        String[] slidingMenuArray = getResources().getStringArray(R.array.sliding_menu);
        slidingMenuList = new ArrayList<SlidingMenuItem>();
        // Order must match the sliding_menu string array and the SLIDING_MENU_ positions in
        // Constant, which the click handler below switches on.
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_activity, 0, slidingMenuArray[Constant.SLIDING_MENU_ACTIVITY]));
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_profile, 0, slidingMenuArray[Constant.SLIDING_MENU_PROFILE]));
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_friends, 0, slidingMenuArray[Constant.SLIDING_MENU_FRIEND]));
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_calendar, 0, slidingMenuArray[Constant.SLIDING_MENU_CALENDAR]));
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_beacon, 0, slidingMenuArray[Constant.SLIDING_MENU_BEACON]));
        slidingMenuList.add(new SlidingMenuItem(R.drawable.ic_menu_logout, 0, slidingMenuArray[Constant.SLIDING_MENU_LOGOUT]));
        // Activity is highlighted at start to match the ActivityFragment that onCreate shows.
        slidingMenuList.get(Constant.SLIDING_MENU_ACTIVITY).setSelected(true);
        slidingMenuAdapter = new SlidingMenuAdapter(slidingMenuList, this);
        slidingMenuListView.setAdapter(slidingMenuAdapter);
        slidingMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Logout leaves the menu as it is and finishes the activity; every other item
                // closes the menu first and then swaps the screen.
                if (position == Constant.SLIDING_MENU_LOGOUT) {
                    logout();
                } else {
                    menu.toggle();
                    // Each tap builds a new fragment with a back-stack entry, so choosing the same
                    // item twice stacks two copies.
                    switch (position) {
                        case Constant.SLIDING_MENU_ACTIVITY:
                            changeFragment(new ActivityFragment(), true);
                            break;
                        case Constant.SLIDING_MENU_PROFILE:
                            changeFragment(new ProfileFragment(), true);
                            break;
                        case Constant.SLIDING_MENU_FRIEND:
                            changeFragment(new FriendFragment(), true);
                            break;
                        case Constant.SLIDING_MENU_CALENDAR:
                            changeFragment(new CalendarFragment(), true);
                            break;
                        case Constant.SLIDING_MENU_BEACON:
                            changeFragment(new BeaconFragment(), true);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Log out and return to login screen
     */
    private void logout() {
        // The login screen is started and this activity finished first. The cleanup below still
        // runs in this call, because finish only schedules teardown.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        // Must come before Preference.clear, because it reads the user token that clear removes.
        sendLogoutRequest();
        // clear all sharedPreference value
        Preference.clear();
        // clear all activity and beacon saved
        ActivityHandler.getInstance().clearActivities();
        BeaconHandler.getInstance().clearList();
        // Resetting the flag makes the next session treat beacons as not yet loaded.
        BeaconHandler.getInstance().setFirstLoaded(false);
    }

    private void sendLogoutRequest() {
        // Both callbacks are empty, so local logout goes ahead whatever the server answers.
        ServerConnector.gameHawk.logout(Preference.getUserToken(), new retrofit.Callback<UserRequestResponse>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(UserRequestResponse responseItem, Response response) {

            }
        });
    }

    /**
     * Replace the content with the given fragment
     *
     * @param fragment new fragment
     */
    public void changeFragment(Fragment fragment, boolean isBackable) {
        // replace removes whatever fragment sits in R.id.content. With isBackable the transaction
        // is recorded, so Back restores the previous fragment. commit schedules the change rather
        // than applying it at once.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment);
        if (isBackable) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Change fragment with animation
     *
     * @param fragment
     * @param isBackable
     */
    public void changeFragmentAnimated(Fragment fragment, boolean isBackable){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Same as changeFragment plus the platform fade-in and fade-out. setCustomAnimations is
        // called before replace because it only applies to operations added after it.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content, fragment);
        if (isBackable) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Highlight the selected item in the sliding menu
     *
     * @param position selected position
     */
    public void setSelectedSlidingItem(int position) {
        // Every flag is cleared before one is set, so exactly one item is highlighted. position
        // must be a valid index, such as a SLIDING_MENU_ constant, or get throws.
        for (SlidingMenuItem item : slidingMenuList) {
            item.setSelected(false);
        }
        slidingMenuList.get(position).setSelected(true);
        slidingMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Show the indicated acivity
     *
     * @param activityClass activity class
     */
    private void showActionActivity(Class<?> activityClass) {
        // This activity is not finished, so Back from the new screen returns here.
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * Hide action bar
     */
    public void hideActionBar() {
        // GONE rather than INVISIBLE, so the bar's space is freed in the layout too.
        actionBarLayout.setVisibility(View.GONE);
    }

    /**
     * Show action bar
     */
    public void showActionBar() {
        actionBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggle sliding menu
     */
    public void toggleSlidingMenu() {
        menu.toggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the Play Services check on every resume. The returned value is ignored, so only
        // the check's own side effects matter here.
        GCMUtil.checkPlayServices(this);
    }
}
