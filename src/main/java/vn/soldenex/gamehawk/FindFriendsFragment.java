/*
 * Lists either the phone's contacts or the user's Facebook friends, chosen by the "type" argument,
 * and invites the picked ones by SMS or through a Facebook dialog. onCreateView wires the views
 * and click handlers, then onActivityCreated builds the list and adapter and starts the matching
 * loader, which appends into the shared findFriends list. Taps toggle items in and out of
 * selectedFindFriends, and the invite button sends the whole selection. Every lifecycle callback
 * is forwarded to UiLifecycleHelper so that results from a presented share dialog reach
 * dialogCallback. Without the native share dialog, the invite button is hidden and each Facebook
 * friend tap opens a feed dialog at once.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vn.soldenex.gamehawk.adapter.FindFriendAdapter;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FindFriend;
import vn.soldenex.gamehawk.model.User;

public class FindFriendsFragment extends Fragment {
	
	/**
	 * Carried in the arguments under "type"; it picks both the loader and the invitation channel.
	 */
	public static enum Type {
		CONTACTS, FACEBOOK
	}
	
	public static Type TYPE_INVITATION;

	private static final String TAG_LOG = FindFriendsFragment.class.getSimpleName();
	/**
	 * The adapter is built over this same list instance, so loaders only append to it and then
	 * call notifyDataSetChanged.
	 */
	private ArrayList<FindFriend> findFriends;
	/**
	 * Holds the same FindFriend objects as findFriends; the select flag on each item is kept in
	 * step with membership here.
	 */
	private ArrayList<FindFriend> selectedFindFriends;
	private ImageView leftback;
	private TextView searchText, inviteTextView;
	private FindFriendAdapter findFriendsAdapter;
	private ListView inviteFriendsListView;
	private ProgressBar loadingProgressBar;
	private Type typeInvitation;
	private UiLifecycleHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No session status callback is given, so session changes are not reported to this
		// fragment.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * Results of a presented share dialog come here through uiHelper.onActivityResult; both
	 * outcomes are only logged.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d(TAG_LOG, String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

			Log.d(TAG_LOG, "Success!");
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setSelectedSlidingItem(Constant.SLIDING_MENU_FRIEND);
		// This screen has its own back arrow. onDestroyView shows the action bar again.
		mainActivity.hideActionBar();

		Bundle arguments = getArguments();
		// The fragment must be created with a Type under "type": a missing argument bundle throws
		// here, and a null type makes the switch statements throw.
		typeInvitation = (Type) arguments.getSerializable("type");
		
		View view = inflater.inflate(R.layout.find_friends, container, false);

		inviteFriendsListView = (ListView) view.findViewById(R.id.list);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		
		leftback = (ImageView) view.findViewById(R.id.left_back);
		searchText = (TextView) view.findViewById(R.id.search_text);
		inviteTextView = (TextView) view.findViewById(R.id.invite_text_view);
		inviteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectedFindFriends is created in onActivityCreated, which runs before any click
				// can arrive.
				if (selectedFindFriends.size() <= 0) {
					Util.showSimpleDialog(getActivity(), "Please select some friends");
				}
				else {
					// Each loader fills a FindFriend with only its own kind of object, so contacts
					// map to User and Facebook friends map to GraphUser.
					switch (typeInvitation) {
					case CONTACTS: {
						ArrayList<User> users = new ArrayList<User>();
						for (int i = 0; i < selectedFindFriends.size(); i++) {
							users.add(selectedFindFriends.get(i).getUser());
						}
						sendInvitationToContacts(users);
						break;
					}
					case FACEBOOK: {
						ArrayList<GraphUser> fbUsers = new ArrayList<GraphUser>();
						for (int i = 0; i < selectedFindFriends.size(); i++) {
							fbUsers.add(selectedFindFriends.get(i).getFbUser());
						}
						sendInvitationToFacebookContacts(fbUsers);
						break;
					}
					default:
						break;
					}
					
				}
				
			}
		});
		
		// Without the native share dialog, invitations are sent one friend at a time
		if (typeInvitation == Type.FACEBOOK) {
			if (!FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				inviteTextView.setVisibility(View.GONE);
			}
		}
		
		inviteFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes findFriends directly because the adapter shows that same
				// list in order.
				FindFriend item = findFriends.get(position);
				if (item.isSelected()) {
					selectedFindFriends.remove(item);
					item.setSelected(false);
				}
				else {
					// In this fallback mode a tap never selects the item; it stays unselected and
					// a feed dialog opens for that one friend.
					if (typeInvitation == Type.FACEBOOK && !FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
						sendInvitationToFacebookContact(item.getFbUser());
					}
					else {
						selectedFindFriends.add(item);
						item.setSelected(true);
					}
				}
				findFriendsAdapter.notifyDataSetChanged();
			}
		});
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow and the search label both pop this fragment off the back stack.
				getFragmentManager().popBackStack();
			}
		};

		leftback.setOnClickListener(clickListener);
		searchText.setOnClickListener(clickListener);
		

		return view;
	}

	@Override
	public void onDestroyView() {
		((MainActivity) getActivity()).showActionBar();
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This must run before loading, because both loaders append into the list created here.
		initilizeFriends();
		
		switch (typeInvitation) {
		case CONTACTS:
			loadContacts();
			break;
		case FACEBOOK:
			loadFacebookfriends();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sorts by display name with String.compareTo, which is case-sensitive: "bob" comes after
	 * "Zoe" because lowercase letters have higher codes.
	 */
	private class FriendComparator implements Comparator<GraphUser> {
		
		@Override
		public int compare(GraphUser user1, GraphUser user2) {
			return user1.getName().compareTo(user2.getName());
		}
		
	}
	
	public void initilizeFriends(){
		findFriends = new ArrayList<FindFriend>();
		selectedFindFriends = new ArrayList<FindFriend>();
		findFriendsAdapter = new FindFriendAdapter(findFriends, getActivity(), this);
		inviteFriendsListView.setAdapter(findFriendsAdapter);
	}

	private void loadFacebookfriends() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		Session session = Util.getFacebookSession(getActivity());
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			
			@Override
			public void onCompleted(
					List<GraphUser> users,
					Response response) {

				// Sorting before wrapping the users keeps the displayed list in name order.
				Collections.sort(users, new FriendComparator());
				
				for (GraphUser fbUser : users) {
					findFriends.add(new FindFriend(fbUser));
				}
				findFriendsAdapter.notifyDataSetChanged();
				loadingProgressBar.setVisibility(View.GONE);
			}
		}).executeAsync();
	}
	
	private void loadContacts() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		// Contacts are read off the main thread. The results are appended on the UI thread because
		// the adapter's list may only change there. The activity is taken now, while attached:
		// the screen may be left before the thread is done.
		final Activity activity = getActivity();
		// getContacts runs here on the background thread.
		Thread contactsThread = new Thread(new Runnable()
		{
		    public void run()
		    {
				final ArrayList<User> users = Util.getContacts(activity);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						for (User user : users) {
							findFriends.add(new FindFriend(user));
						}
						findFriendsAdapter.notifyDataSetChanged();
						loadingProgressBar.setVisibility(View.GONE);
						
					}
				});
		    }
		});
		contactsThread.start();
	}
	
	public void sendInvitationToContact(User user) {
		ArrayList<User> users = new ArrayList<User>();
		users.add(user);
		sendInvitationToContacts(users);
	}
	
	public void sendInvitationToContacts(ArrayList<User> users) {
		// Numbers are joined with ";" and no separator follows the last one: A, B and C give
		// "A;B;C" and the URI "smsto:A;B;C".
		StringBuffer phoneNumbers = new StringBuffer();
		for (int i =0;i < users.size(); i++){
			phoneNumbers.append(users.get(i).getPhone_number() + (i < users.size() - 1 ? ";" : ""));
		}
		String result = phoneNumbers.toString();
		if (result != null) {
			Uri uri = Uri.parse("smsto:" + result);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			// The "sms_body" extra prefills the message text in the SMS app that handles the
			// intent.
			intent.putExtra("sms_body", getResources().getString(R.string.invitation_message));
			startActivity(intent);
		}
	}
	
	public void sendInvitationToFacebookContact(GraphUser fbUser) {
		ArrayList<GraphUser> fbUsers = new ArrayList<GraphUser>();
		fbUsers.add(fbUser);
		sendInvitationToFacebookContacts(fbUsers);
	}
	
	@SuppressWarnings("deprecation")
	public void sendInvitationToFacebookContacts(ArrayList<GraphUser> fbUsers) {
		
		// Only Facebook ids are passed on; the share dialog tags these friends.
		ArrayList<String> friendsMessage = new ArrayList<String>();
		for (int i = 0; i < fbUsers.size(); i++)
			friendsMessage.add(fbUsers.get(i).getId());

		String invitationName = getResources().getString(R.string.invitation_name);
		String invitationLink = getResources().getString(R.string.invitation_link);
		String invitationMessage = getResources().getString(R.string.invitation_message);

		if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity()).setName(invitationName)
					.setLink(invitationLink).setDescription(invitationMessage).setFriends(friendsMessage).build();
			// Tracking the pending call lets onActivityResult route the dialog's result to
			// dialogCallback.
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			// Feed dialog fallback; only the first friend can be addressed
			Bundle params = new Bundle();
			params.putString("name", invitationName);
			params.putString("description", invitationMessage);
			params.putString("link", invitationLink);
			if (fbUsers.size() > 0)
				params.putString("to", fbUsers.get(0).getId());

			// This branch uses the active session, not the one from Util.getFacebookSession that
			// the friend request used.
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(), Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error == null) {
								values.getString("post_id");
							}
						}
					}).build();
			feedDialog.show();
		}
	}
	
}
