/*
 * Lists scheduled game times in schedule_list_item rows showing the game name, its platform name,
 * an optional line naming participants, the time split by DateUtil into hour:minute and AM/PM, and
 * a settings icon. Rows are recycled through a ViewHolder kept in the view's tag, and every field
 * is rewritten on each bind so reused rows carry nothing over. The settings icon appears only on
 * rows whose creator id matches the stored user id.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.helper.DateUtil;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.model.GameTimeItem;

public class GameTimeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GameTimeItem> list;
	private LayoutInflater inflater;
	public GameTimeListAdapter(ArrayList<GameTimeItem> itemList, Context context) {
		this.context = context;
		this.list = itemList;
		this.inflater = (LayoutInflater) context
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
		// Every row reports id 0; rows are identified by position only.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameTimeItem item = list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.schedule_list_item, null);
			holder.gameTextView = (TextView)convertView.findViewById(R.id.game_text_view);
			holder.gamePlatformTextView = (TextView)convertView.findViewById(R.id.platform_text_view);
			holder.withPeopleTextView = (TextView)convertView.findViewById(R.id.with_people_text_view);
			holder.hourMinuteTextView = (TextView)convertView.findViewById(R.id.hour_minute_text_view);
			holder.amPmTextView = (TextView)convertView.findViewById(R.id.am_pm_text_view);
			holder.settingIcon = (ImageView)convertView.findViewById(R.id.setting_icon);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		// Starts empty so a reused row with no participants clears earlier text; when names exist
		// they are placed into the with_people string resource format.
		String withPeople = "";
		String participantNames = item.getParticipantNames();
		if (!TextUtils.isEmpty(participantNames))
			withPeople = context.getString(R.string.with_people, item.getParticipantNames());
		
		// Game and its platform are dereferenced directly, so each item needs both to be non-null.
		holder.gameTextView.setText(item.getGame().getName());
		holder.gamePlatformTextView.setText(item.getGame().getPlatform().getName());
		holder.withPeopleTextView.setText(withPeople);
		// Both time texts are derived from the same item time, one formatted as hour:minute and
		// the other as AM or PM.
		holder.hourMinuteTextView.setText(DateUtil.getHourMinute(item.getTime()));
		holder.amPmTextView.setText(DateUtil.getAmPm(item.getTime()));
		
		// Only the creator of the game time can change its settings
		if (item.getCreator().getId().equals(Preference.getUserId()))
			holder.settingIcon.setVisibility(View.VISIBLE);
		else
			holder.settingIcon.setVisibility(View.GONE);
		return convertView;
	}
	
	class ViewHolder
	{
		TextView gameTextView;
		TextView gamePlatformTextView;
		TextView withPeopleTextView;
		TextView hourMinuteTextView;
		TextView amPmTextView;
		ImageView settingIcon;
	}

}
