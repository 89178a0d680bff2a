/*
 * Shows one activity post with its comments. The user can page through comments, post a text
 * comment with an optional photo, open the owner's profile, or start scheduling with the owner.
 * The activity arrives through the constructor and is also stored as JSON in the arguments;
 * onCreateView restores it when the field is empty and parses its id into the int key under which
 * CommentHandler holds this activity's comments. Comment pages are fetched with the list view's
 * current page and appended to that handler list, which the adapter displays. Both kinds of post
 * go through one shared callback, and isSendingRequest blocks a second post until the first one
 * returns.
 */
package vn.soldenex.gamehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import vn.soldenex.gamehawk.adapter.CommentListAdapter;
import vn.soldenex.gamehawk.handler.ActivityHandler;
import vn.soldenex.gamehawk.handler.CommentHandler;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.LoadMoreListView;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.CommentItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.PaginationItem;
import vn.soldenex.gamehawk.model.request.CommentRequestResponse;

/**
 * Suppresses lint's ValidFragment check, raised because of the constructor that takes the
 * activity. That constructor keeps the activity in the arguments too, where onCreateView finds it
 * after a restore has built the fragment with the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment implements Observer, LoadMoreListView.LoadMoreable {

	private LoadMoreListView commentListView;
	private ImageView gameImage;
	private ImageView userImage;
	private ImageView cameraImageView;
	private ImageView photoImageView;
	private ImageView inviteImageView;
	private TextView userNameTextView;
	private TextView userStatusTextView;
	private TextView contentTextView;
	private TextView commentTextView;
	private TextView timeTextView;
	private TextView sendTextView;
	private RelativeLayout gameIconLayout;
	private EditText commentEditText;
	private CommentListAdapter commentAdapter;
	private ProgressBar loadingProgressBar;

	private ActivityItem activity;
	private File attachedImage;
	private int activityId;
	private boolean isSendingRequest;

	public CommentFragment() {

	}

	/**
	 * Integer.parseInt throws NumberFormatException if the id is not a decimal integer, so the
	 * fragment can't be built for such an activity.
	 */
	public CommentFragment(ActivityItem activity) {
		this.activity = activity;
		activityId = Integer.parseInt(activity.getId());
		Bundle arguments = new Bundle();
		arguments.putString("activity", new Gson().toJson(activity));
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment_fragment, container, false);
		// After a restore the field is null; the JSON saved by the other constructor rebuilds it,
		// and activityId is parsed from it again.
		if (activity == null) {
			activity = new Gson().fromJson(getArguments().getString("activity"), ActivityItem.class);
			activityId = Integer.parseInt(activity.getId());
		}
		// Once the view is rebuilt, a post still in flight from an earlier view no longer blocks
		// sending.
		isSendingRequest = false;

		gameImage = (ImageView) view.findViewById(R.id.game_image_view);
		userImage = (ImageView) view.findViewById(R.id.user_image_view);
		userNameTextView = (TextView) view.findViewById(R.id.user_name_text_view);
		userStatusTextView = (TextView) view.findViewById(R.id.user_status_text_view);
		contentTextView = (TextView) view.findViewById(R.id.content_text_view);
		commentTextView = (TextView) view.findViewById(R.id.comment_text_view);
		timeTextView = (TextView) view.findViewById(R.id.time_text_view);
		gameIconLayout = (RelativeLayout) view.findViewById(R.id.game_icon_layout);
		commentListView = (LoadMoreListView) view.findViewById(R.id.comment_list_view);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		commentEditText = (EditText) view.findViewById(R.id.comment_edit_text);
		sendTextView = (TextView) view.findViewById(R.id.send_text_view);
		cameraImageView = (ImageView) view.findViewById(R.id.camera_image_view);
		photoImageView = (ImageView) view.findViewById(R.id.photo_image_view);
		inviteImageView = (ImageView) view.findViewById(R.id.invite_image_view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setSelectedSlidingItem(Constant.SLIDING_MENU_ACTIVITY);
		setActivityData();
		initializeComments();
		// Fetches the first page with the full-screen spinner; initializeComments must run first,
		// because the reply repaints commentAdapter.
		sendGetCommentRequest(false);

		// The invite control is hidden on the user's own activity; otherwise it opens scheduling
		// with the owner set as the selected friend.
		if (Preference.getUserId().equals(activity.getOwner().getId())) {
			inviteImageView.setVisibility(View.GONE);
		} else {
			inviteImageView.setVisibility(View.VISIBLE);
			inviteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FriendshipItem friendshipItem = new FriendshipItem();
					friendshipItem.setFriend(activity.getOwner());
					startAddingSchedule(friendshipItem);
				}
			});
		}

		// Any change of scroll state hides the soft keyboard.
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// This listener replaces the list's own, so paging is passed on to one.
			private AbsListView.OnScrollListener loadMoreListener = commentListView.new LoadMoreListener();

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Util.hideSoftKeyboard(CommentFragment.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				loadMoreListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		sendTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPostCommentRequest();
			}
		});

		cameraImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AttachPhotoActivity.class);
				startActivityForResult(intent, Constant.ACTIVITY_RESULT_UPLOAD_PHOTO);
			}
		});

		// The avatar and the name both open the owner's profile through one shared listener.
		View.OnClickListener profileListener = Util.getProfileListener((MainActivity) getActivity(), activity.getOwner());
		userImage.setOnClickListener(profileListener);
		userNameTextView.setOnClickListener(profileListener);
	}

	private void startAddingSchedule(FriendshipItem friendshipItem) {
		Intent intent = new Intent(getActivity(), AddScheduleActivity.class);
		intent.putExtra(Constant.INTENT_EXTRA_SELECTED_FRIEND, friendshipItem);
		startActivity(intent);
	}

	private void initializeComments() {
		// The adapter is given the handler's list for this activityId, so new comments appear when
		// that list is appended to and notifyDataSetChanged is called.
		commentAdapter = new CommentListAdapter(CommentHandler.getInstance().getComments(activityId), getActivity());
		commentListView.setAdapter(commentAdapter);
		commentListView.setLoadMoreable(this);
	}

	private void setActivityData() {
		Util.setImagePicasso(getActivity(), activity.getOwner().getAvatar_url(), userImage);
		userNameTextView.setText(activity.getOwner().getFull_name());
		userStatusTextView.setText(Html.fromHtml(activity.getText()));

		// Without a message, the content view keeps its text from the layout.
		if (!TextUtils.isEmpty(activity.getParameters().getMessage())) {
			contentTextView.setText(Html.fromHtml(activity.getParameters().getMessage()));
		}

		commentTextView.setText(String.valueOf(activity.getComment_count()));
		timeTextView.setText(DateUtil.toDateString(activity.getCreated_at()));

		// The stored color has no leading '#', so one is added: for example "FF8800" becomes
		// "#FF8800" and fills the game image with that color. Color.parseColor throws
		// IllegalArgumentException on text it can't parse. When there is no color, INVISIBLE keeps
		// the icon's space in the layout.
		if (activity.getParameters().getColor() != null) {
			gameIconLayout.setVisibility(View.VISIBLE);
			String color = "#" + activity.getParameters().getColor();
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
			gameImage.setImageDrawable(colorDrawable);
		} else {
			gameIconLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * isLoadingMore false shows the full-screen spinner; paging calls leave it hidden.
	 */
	private void sendGetCommentRequest(boolean isLoadingMore) {
		if (!isLoadingMore) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		ServerConnector.gameHawk.getComments(Preference.getUserToken(), activity.getId(), commentListView.getCurrentPage(), new Callback<CommentRequestResponse>() {

			@Override
			public void failure(RetrofitError error) {
				loadingProgressBar.setVisibility(View.GONE);
				Util.handleNetworkError(getActivity(), error);
				commentListView.onLoadMoreFail();
				// On failure, activities saved in preferences are also handed to ActivityHandler,
				// as the post callback does.
				ActivityHandler.getInstance().addActivities(Preference.getSavedActivities());
			}

			@Override
			public void success(CommentRequestResponse responseItem, Response response) {
				loadingProgressBar.setVisibility(View.GONE);

				PaginationItem pagination = responseItem.getPagination();
				commentListView.setPagination(pagination.getPer_page(), pagination.getTotal_pages());

				// Appended, not replaced, so each page adds to the comments already held for this
				// activity.
				CommentHandler.getInstance().addItemList(activityId, responseItem.getComments());
				commentAdapter.notifyDataSetChanged();
			}
		});
	}

	private void sendPostCommentRequest() {
		// Taps are ignored while a post is in flight, so a comment is not sent twice.
		if (!isSendingRequest) {
			final String content = commentEditText.getText().toString();

			// Empty text is refused even when a photo is attached.
			if (TextUtils.isEmpty(content)) {
				Util.showSimpleDialog(getActivity(), R.string.content_cant_be_blank);

			} else {
				isSendingRequest = true;
				loadingProgressBar.setVisibility(View.VISIBLE);
				Util.hideSoftKeyboard(this);
				// A text-only comment goes as a CommentItem body. With a photo, the text, a
				// multimedia flag of "true" and the file go as separate parts, and the file is
				// always typed image/png whatever its real format.
				if (attachedImage == null) {
					CommentItem item = new CommentItem(content);
					ServerConnector.gameHawk.sendComment(Preference.getUserToken(), activity.getId(), new CommentRequestResponse(item), commentCallback);
				} else {
					TypedFile imageFile = new TypedFile("image/png", attachedImage);
					TypedString text = new TypedString(content);
					TypedString multimedia = new TypedString("true");
					ServerConnector.gameHawk.sendCommentWithAttachment(Preference.getUserToken(), activity.getId(), text, multimedia, imageFile, commentCallback);
				}
			}
		}
	}

	/**
	 * Shared by both post paths. As a field initializer it exists before any view, and it touches
	 * view fields only when a reply arrives.
	 */
	private Callback<CommentRequestResponse> commentCallback = new Callback<CommentRequestResponse>() {

		@Override
		public void failure(RetrofitError error) {
			// Clearing the flag allows another try, and the typed text and attached photo are
			// kept.
			isSendingRequest = false;
			loadingProgressBar.setVisibility(View.GONE);
			Util.handleNetworkError(getActivity(), error);
			ActivityHandler.getInstance().addActivities(Preference.getSavedActivities());
		}

		@Override
		public void success(CommentRequestResponse responseItem, Response response) {
			isSendingRequest = false;
			loadingProgressBar.setVisibility(View.GONE);
			CommentHandler.getInstance().addItem(activityId, responseItem.getComment());
			commentAdapter.notifyDataSetChanged();

			// The count is raised locally instead of being fetched again, and the header text is
			// updated below.
			activity.setComment_count(activity.getComment_count() + 1);
			attachedImage = null;
			commentEditText.setText("");
			photoImageView.setVisibility(View.GONE);

			// Scrolls to the new last row: with 12 comments held, position 11 is selected.
			commentListView.setSelection(CommentHandler.getInstance().getComments(activityId).size() - 1);
			commentTextView.setText(String.valueOf(activity.getComment_count()));
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen file path arrives under "image_path".
		if (resultCode == Activity.RESULT_OK && requestCode == Constant.ACTIVITY_RESULT_UPLOAD_PHOTO) {
			// The attachment is kept until a post succeeds or another photo is picked, which
			// replaces it.
			attachedImage = new File(data.getExtras().getString(Constant.INTENT_EXTRA_IMAGE_PATH));
			Util.setImageFromFile(attachedImage, photoImageView);
			photoImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard whenever the fragment pauses.
		Util.hideSoftKeyboard(this);
		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback that repaints the list from the handler's current data.
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page without the full-screen spinner.
		sendGetCommentRequest(true);
	}
}
