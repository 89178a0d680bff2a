/*
 * Backs the profile screen's expandable list with three fixed groups: gamer tags at index 0, games
 * at 1 and activity posts at 2, each read from its own list given to the constructor. The group
 * index picks the list in getChild and getChildrenCount and also serves as the child view type, so
 * each group inflates and reuses its own row layout. The ViewCommentable passed in is both the
 * comment callback and the host fragment. Header add buttons cast it to ProfileFragment, the
 * activity invite icon casts it to ViewProfileFragment, and its type decides whether the add
 * buttons are offered.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import vn.soldenex.gamehawk.ProfileFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.ViewProfileFragment;
import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.Util;
import vn.soldenex.gamehawk.model.ActivityItem;
import vn.soldenex.gamehawk.model.FriendshipItem;
import vn.soldenex.gamehawk.model.GameItem;
import vn.soldenex.gamehawk.model.GamerTagItem;

public class ProfileExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;

    private ArrayList<GamerTagItem> gamerTagList;

    private ArrayList<GameItem> gameList;

    private ArrayList<ActivityItem> activityList;

    /**
     * Host that receives comment taps. Click handlers also cast it to a concrete fragment type to
     * start adding tags, games or schedules.
     */
    private ViewCommentable viewCommentable;

    /**
     * True when the host is a ViewProfileFragment. In that case the gamer tag and game header add
     * buttons are hidden.
     */
    private boolean isOtherProfile;

    /**
     * Callback the host implements to open the comments for one activity post.
     */
    public interface ViewCommentable {
        void viewComment(ActivityItem item);
    }

    public ProfileExpandableListAdapter(Context context, ViewCommentable viewCommentable, ArrayList<GamerTagItem> gamerTagList,
            ArrayList<GameItem> gameList, ArrayList<ActivityItem> activityList) {
        this.context = context;
        this.viewCommentable = viewCommentable;
        this.gamerTagList = gamerTagList;
        this.gameList = gameList;
        this.activityList = activityList;
        if (viewCommentable instanceof ViewProfileFragment) {
            isOtherProfile = true;
        }
        else {
            isOtherProfile = false;
        }
    }

    /**
     * The group index doubles as the view type, which keeps types within the 0..2 range that
     * getChildTypeCount allows. The switches in getChildView compare this value with the Constant
     * type values to pick the layout and binding.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    /**
     * Any group index other than 0 or 1 reads the activity list. A child position outside the
     * chosen list throws from ArrayList.get.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        if (groupPosition == 0) {
            return gamerTagList.get(childPosititon);
        }
        else if (groupPosition == 1) {
            return gameList.get(childPosititon);
        }
        else {
            return activityList.get(childPosititon);
        }
    }

    /**
     * Ids repeat across groups: child 0 of every group has id 0, which is why hasStableIds reports
     * false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        int childType = getChildType(groupPosition, childPosition);
        final ViewHolder holder;

        // A view is inflated only for the child's own type. Because the list recycles views per
        // type, a reused convertView already carries a holder with the matching fields filled in.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (childType) {
                case Constant.PROFILE_ADAPTER_GAMER_TAG_TYPE:
                    convertView = inflater.inflate(R.layout.profile_expandable_list_tag_item, null);
                    holder.gameImage = (ImageView) convertView.findViewById(R.id.game_image_view);
                    holder.gamePlatformText = (TextView) convertView.findViewById(R.id.game_platform_text_view);
                    holder.userNameText = (TextView) convertView.findViewById(R.id.user_name_text_view);
                    holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
                    break;

                case Constant.PROFILE_ADAPTER_GAME_TYPE:
                    convertView = inflater.inflate(R.layout.game_list_item, null);
                    holder.gameImage = (ImageView) convertView.findViewById(R.id.game_image_view);
                    holder.gamePlatformText = (TextView) convertView.findViewById(R.id.game_platform_text_view);
                    holder.gameNameText = (TextView) convertView.findViewById(R.id.game_name_text_view);
                    holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
                    break;

                // The activity layout fills gameImage like the other types but looks up no bottom
                // divider, so the activity binding below never touches one.
                case Constant.PROFILE_ADAPTER_ACTIVITY_TYPE:
                    convertView = inflater.inflate(R.layout.activity_list_item, null);
                    holder.gameImage = (ImageView) convertView.findViewById(R.id.game_image_view);
                    holder.inviteImageView = (ImageView) convertView.findViewById(R.id.invite_image_view);
                    holder.userImage = (ImageView) convertView.findViewById(R.id.user_image_view);
                    holder.userNameTextView = (TextView) convertView.findViewById(R.id.user_name_text_view);
                    holder.userStatusTextView = (TextView) convertView.findViewById(R.id.user_status_text_view);
                    holder.contentTextView = (TextView) convertView.findViewById(R.id.content_text_view);
                    holder.commentTextView = (TextView) convertView.findViewById(R.id.comment_text_view);
                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
                    holder.gameIconLayout = (RelativeLayout) convertView.findViewById(R.id.game_icon_layout);
            }

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (childType) {
            case Constant.PROFILE_ADAPTER_GAMER_TAG_TYPE:
                final GamerTagItem gamerTagItem = (GamerTagItem) getChild(groupPosition, childPosition);
                Util.setImagePicasso(context, gamerTagItem.getNetwork().getIcon_url(), holder.gameImage);
                holder.gamePlatformText.setText(gamerTagItem.getNetwork().getName());
                holder.userNameText.setText(gamerTagItem.getName());
                // The divider is hidden only under the last tag; for example, with 4 tags, child 3
                // hides it. Both branches set visibility since the view may be recycled from
                // another position.
                if (childPosition == gamerTagList.size() - 1) {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
                else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
                break;

            case Constant.PROFILE_ADAPTER_GAME_TYPE:
                final GameItem gameItem = (GameItem) getChild(groupPosition, childPosition);
                Util.setImagePicasso(context, gameItem.getIcon_url(), holder.gameImage);
                // Games show their platform's short name, while gamer tags above show the full
                // network name.
                holder.gamePlatformText.setText(gameItem.getPlatform().getShort_name());
                holder.gameNameText.setText(gameItem.getName());

                if (childPosition == gameList.size() - 1) {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
                else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
                break;

            case Constant.PROFILE_ADAPTER_ACTIVITY_TYPE:
                final ActivityItem activityItem = (ActivityItem) getChild(groupPosition, childPosition);
                Util.setImagePicasso(context, activityItem.getOwner().getAvatar_url(), holder.userImage);
                holder.userNameTextView.setText(activityItem.getOwner().getFull_name());
                // The status text and the message are parsed as HTML, so markup in them renders as
                // styled text.
                holder.userStatusTextView.setText(Html.fromHtml(activityItem.getText()));

                // An empty or null message clears the field so a recycled row does not keep the
                // previous post's text.
                if (!TextUtils.isEmpty(activityItem.getParameters().getMessage())) {
                    holder.contentTextView.setText(Html.fromHtml(activityItem.getParameters().getMessage()));
                }
                else {
                    holder.contentTextView.setText("");
                }
                holder.commentTextView.setText(String.valueOf(activityItem.getComment_count()));
                holder.timeTextView.setText(DateUtil.toDateString(activityItem.getCreated_at()));

                // The stored color has no '#', so a value such as ff8800 becomes #ff8800 before
                // Color.parseColor, which throws on text it cannot parse. With no color, the icon
                // area is made INVISIBLE and keeps its space in the row.
                if (activityItem.getParameters().getColor() != null) {
                    holder.gameIconLayout.setVisibility(View.VISIBLE);
                    String colorString = "#" + activityItem.getParameters().getColor();
                    ColorDrawable drawable = new ColorDrawable(Color.parseColor(colorString));
                    holder.gameImage.setImageDrawable(drawable);
                }
                else {
                    holder.gameIconLayout.setVisibility(View.INVISIBLE);
                }

                // The listener is replaced on every bind so that it captures the post shown now,
                // not one from an earlier binding of this recycled view.
                holder.commentTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewCommentable.viewComment(activityItem);

                    }
                });
                // Posts owned by the signed-in user get no invite icon. For other posts, a tap
                // wraps the owner in a new FriendshipItem and passes it to the host's
                // startAddingSchedule.
                if (Preference.getUserId().equals(activityItem.getOwner().getId())) {
                    holder.inviteImageView.setVisibility(View.GONE);
                }
                else {
                    holder.inviteImageView.setVisibility(View.VISIBLE);
                    holder.inviteImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            FriendshipItem friendshipItem = new FriendshipItem();
                            friendshipItem.setFriend(activityItem.getOwner());
                            ViewProfileFragment viewProfileFragment = (ViewProfileFragment) viewCommentable;
                            viewProfileFragment.startAddingSchedule(friendshipItem);
                        }
                    });
                }

                break;
        }

        return convertView;
    }

    /**
     * Counts mirror getChild: index 0 maps to tags, 1 to games, and any other index to activity.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return gamerTagList.size();
        }
        else if (groupPosition == 1) {
            return gameList.size();
        }
        else {
            return activityList.size();
        }
    }

    /**
     * The returned label is not what the header shows; getGroupView sets header text from string
     * resources.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return String.format(Locale.US, "Group number %d", groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Always three groups, even when a list is empty; an empty group still gets its header but
        // no rows.
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final HeaderHolder holder;

        // Header child views are looked up once per inflated header and reused through the tag on
        // later binds.
        if (convertView == null) {
            holder = new HeaderHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.profile_expandable_list_group, null);
            holder.headerNameTextView = (TextView) convertView.findViewById(R.id.header_name_text_view);
            holder.headerAddButton = (Button) convertView.findViewById(R.id.header_add_button);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Groups 0 and 1 set their title and add-button text, while group 2 hides the whole header
        // layout so activity posts appear without a heading.
        switch (groupPosition) {
            case 0:
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerNameTextView.setText(context.getString(R.string.gamer_tags));
                holder.headerAddButton.setText(context.getString(R.string.add_gamer_tags));
                if (isOtherProfile) {
                    holder.headerAddButton.setVisibility(View.GONE);
                }
                else {
                    // On the user's own profile, a tap casts the host to ProfileFragment and asks
                    // it to start adding a gamer tag.
                    holder.headerAddButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ProfileFragment profileFragment = (ProfileFragment) viewCommentable;
                            profileFragment.startAddingGamerTag();

                        }
                    });
                }
                break;
            case 1:
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerNameTextView.setText(context.getString(R.string.games));
                holder.headerAddButton.setText(context.getString(R.string.add_game));
                if (isOtherProfile) {
                    holder.headerAddButton.setVisibility(View.GONE);
                }
                else {
                    // Same pattern as the gamer tag header, but it starts adding a game.
                    holder.headerAddButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ProfileFragment profileFragment = (ProfileFragment) viewCommentable;
                            profileFragment.startAddingGame();

                        }
                    });
                }
                break;

            case 2:
                holder.headerLayout.setVisibility(View.GONE);
                break;
        }

        // keep group expanded
        // Runs on every header bind, so a group collapsed by a tap is expanded again on the next
        // draw. The parent must be an ExpandableListView, or the cast throws.
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    /**
     * False because ids are plain positions, which shift whenever the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child in all three groups can be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class HeaderHolder {

        TextView headerNameTextView;

        Button headerAddButton;

        LinearLayout headerLayout;

    }

    /**
     * One holder type serves all three child layouts. Only the fields looked up for that view's
     * type are set, and the rest stay null.
     */
    class ViewHolder {

        // used for gamer tag and game (gameImage also for activity)
        ImageView gameImage;

        TextView gamePlatformText;

        TextView gameNameText;

        TextView userNameText;

        View bottomDivider;

        // used for activity
        ImageView userImage;

        TextView userNameTextView;

        TextView userStatusTextView;

        TextView contentTextView;

        TextView commentTextView;

        TextView timeTextView;

        ImageView inviteImageView;

        RelativeLayout gameIconLayout;

    }

}
