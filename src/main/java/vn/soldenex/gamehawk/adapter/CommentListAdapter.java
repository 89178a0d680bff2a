/*
 * Binds comment rows: the author's name and avatar, the time, the HTML text and an optional
 * attached image. Rows are reused through a ViewHolder in the view tag. Tapping the author's name
 * or avatar opens their profile through a listener built by Util.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.MainActivity;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.CommentItem;
import vn.soldenex.gamehawk.model.User;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommentItem> list;
	private LayoutInflater inflater;

	public CommentListAdapter(ArrayList<CommentItem> itemList, Context context) {
		this.context = context;
		this.list = itemList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing may depend on row ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentItem item = list.get(position);
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its children; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.user_image_view);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.user_name_text_view);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.content_text_view);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			holder.commentImageView = (ImageView) convertView
					.findViewById(R.id.comment_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = item.getAuthor();
		holder.userNameTextView.setText(user.getFull_name());
		Util.setImagePicasso(context, user.getAvatar_url(), holder.userImage);
		
		// The context is cast to MainActivity, so this adapter must be built with a MainActivity;
		// any other context throws ClassCastException on the first bind.
		View.OnClickListener profileListener = Util.getProfileListener((MainActivity)context, user);
		holder.userNameTextView.setOnClickListener(profileListener);
		holder.userImage.setOnClickListener(profileListener);
		
		holder.timeTextView.setText(DateUtil.toDateString(item.getCreated_at()));
		holder.contentTextView.setText(Html.fromHtml(item.getText()));
		// Visibility is set in both branches so a recycled row never keeps a former comment's
		// image. Attached images load without the transform used for avatars.
		if (TextUtils.isEmpty(item.getImage_url()))
			holder.commentImageView.setVisibility(View.GONE);
		else {
			holder.commentImageView.setVisibility(View.VISIBLE);
			Util.setImagePicassoWithoutTransform(context,
					item.getImage_url(),
					holder.commentImageView);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView userImage;
		TextView userNameTextView;
		TextView contentTextView;
		TextView timeTextView;
		ImageView commentImageView;
	}

}
