/*
 * Shows friends on the schedule screen, each row with an avatar, full name and a remove label.
 * Tapping remove passes that row's FriendshipItem to the owning AddScheduleActivity's
 * removeFriend. Any change that method makes to the list appears once the adapter is notified. The
 * activity serves as both the inflater's context and the target of the remove callback.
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

import vn.soldenex.gamehawk.AddScheduleActivity;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.FriendshipItem;

public class RemoveFriendListAdapter extends BaseAdapter {

    /**
     * Typed as AddScheduleActivity rather than Context so the remove listener can call
     * removeFriend directly.
     */
    private AddScheduleActivity activity;

    private LayoutInflater inflater;

    private ArrayList<FriendshipItem> list;

    public RemoveFriendListAdapter(ArrayList<FriendshipItem> itemList, AddScheduleActivity activity) {
        this.activity = activity;
        list = itemList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendshipItem item = list.get(position);
        final ViewHolder holder;
        // Child views are looked up once per inflated row and cached as its tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.remove_friend_list_item, null);

            holder.friendImage = (ImageView) convertView.findViewById(R.id.friend_image);
            holder.friendNameTextView = (TextView) convertView.findViewById(R.id.friend_name_text_view);
            holder.removeTextView = (TextView) convertView.findViewById(R.id.remove_text_view);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.friendNameTextView.setText(item.getFriend().getFull_name());
        Util.setImagePicasso(activity, item.getFriend().getAvatar_url(), holder.friendImage);
        // A fresh listener is set on every bind and captures this position's item. This way a
        // recycled row never removes the friend it showed before.
        holder.removeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.removeFriend(item);

            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView friendImage;

        TextView friendNameTextView;

        TextView removeTextView;

    }
}
