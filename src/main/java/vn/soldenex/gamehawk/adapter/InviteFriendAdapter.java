/*
 * Adapts a caller-owned list of FriendshipItem for a list view and binds each friend's name,
 * circular avatar and a check mark that follows the item's selected flag. The list is held by
 * reference, so changes the caller makes to selection show once the adapter is notified. Rows are
 * recycled, with their views kept in a ViewHolder stored as the row's tag.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;

/**
 * InviteFriendActivity's rows: each friend's avatar and name, with a check on the selected ones.
 */
public class InviteFriendAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Not copied, so every call reads the caller's current list.
     */
    private ArrayList<FriendshipItem> list;

    public InviteFriendAdapter(ArrayList<FriendshipItem> itemList, Context context) {
        this.context = context;
        list = itemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendshipItem item = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params from the root of the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.invite_friend_list_item, null);
            holder.friendImage = (ImageView) convertView.findViewById(R.id.friend_image);
            holder.friendNameTextView = (TextView) convertView.findViewById(R.id.friend_name_text_view);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image_view);
            // The row's own invite action belongs to FindFriendAdapter; here a tap selects.
            convertView.findViewById(R.id.invite_text_view).setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, new or recycled, so each view is reset to this row's item.
        holder.friendNameTextView.setText(item.getFriend().getFull_name());
        Util.setImagePicasso(context, item.getFriend().getAvatar_url(), holder.friendImage);
        // Both states are set on every call. Setting only VISIBLE would leave a stale check on a
        // recycled row whose item is not selected.
        holder.checkImage.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class ViewHolder {
        ImageView friendImage;

        TextView friendNameTextView;

        ImageView checkImage;
    }
}
