/*
 * Feeds a wheel picker with 41 consecutive days centered on a base calendar: index 0 is 20 days
 * before the base, index 20 is the base and index 40 is 20 days after. Each item shows a short
 * weekday over a month-and-day label. When built for adding a schedule, the center item shows the
 * "today" string instead.
 */
package vn.soldenex.gamehawk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import vn.soldenex.gamehawk.R;

public class DatePickerAdapter extends AbstractWheelTextAdapter {
	/**
	 * The base date is only read and cloned here, never changed.
	 */
	private Calendar calendar ;
	private Context context;
	private boolean isAddingSchedule;
	public DatePickerAdapter(Calendar calendar, Context context, boolean isAddingSchedule) {
		super(context, R.layout.schedule_date_picker_item, NO_RESOURCE);
		this.calendar = calendar;
		this.context = context;
		this.isAddingSchedule = isAddingSchedule;
        // The wheel's text slot is the monthday view, but getItem overwrites its text after the
        // superclass binds getItemText's empty string.
        setItemTextResource(R.id.monthday);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// the middle item (index 20) is the base date
		int day = index - 20;
		// Working on a clone keeps the base date fixed; adding to the shared calendar would shift
		// every later item.
		Calendar newcalendar = (Calendar)calendar.clone();
		// add moves into the next or previous year where needed. For example, 30 December + 5 gives
		// 4 January of the next year.
		newcalendar.add(Calendar.DAY_OF_YEAR, day);
        View view = super.getItem(index, cachedView, parent);
        TextView weekday = (TextView) view.findViewById(R.id.weekday);
        TextView monthday = (TextView) view.findViewById(R.id.monthday);
        if (day == 0 && isAddingSchedule) {
        	monthday.setText(context.getResources().getString(R.string.today));
        	weekday.setText("");
        } else {
        	// In an English locale, "EEE" gives a weekday such as "Mon" and "MMM d" gives a label
        	// such as "Jan 4".
        	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        	weekday.setText(dateFormat.format(newcalendar.getTime()));
        	dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault()); 
        	monthday.setText(dateFormat.format(newcalendar.getTime()));
        }
        
        return view;
	}

	@Override
	public int getItemsCount() {
		// 41 items: 20 days before the base, the base itself and 20 days after.
		return 41;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The texts are filled in getItem, so the superclass gets an empty string here.
		return "";
	}



}
