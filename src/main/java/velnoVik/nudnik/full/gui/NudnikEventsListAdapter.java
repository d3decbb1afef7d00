/*
 * Fills a list of calendar events with one row per event, plus a final yellow row that asks the
 * user to tap for more events. Each event row shows the title, a time, a calendar-colour swatch
 * behind the icon and, when the day changes, a date header. The header is the today or tomorrow
 * string or a formatted date. Ignored events are read from the database when the adapter is built
 * and again on every notifyDataSetChanged, and matching rows are struck through and suffixed.
 * Header choices depend on state kept across getView calls: the day of the last header, the events
 * that got one, and the furthest position drawn.
 */
package velnoVik.nudnik.full.gui;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.IgnoredCalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.CalendarProviderService;
import velnoVik.nudnik.full.service.IgnoredCalendarEventDaoService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class NudnikEventsListAdapter extends ArrayAdapter<CalendarEventEntity> {

	/**
	 * Same list handed to ArrayAdapter; getCount and getView read it directly rather than through
	 * getItem.
	 */
	List<CalendarEventEntity> items;
	/**
	 * Highest position getView has drawn so far; a row beyond it counts as newly reached while
	 * scrolling forward and may start a new date header.
	 */
	int offsetPosition = 0;
	/** Empty until the ignored events are read; stays empty if that read fails. */
	ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities = new ArrayList<IgnoredCalendarEventEntity>();
	LayoutInflater inflater;
	Activity context;
	/**
	 * Day of the most recent header started; null until the first event row is drawn, which
	 * therefore always gets a header.
	 */
	Calendar cal = null;
	/**
	 * Events that were given a date header, so a later redraw of such a row shows its header
	 * again; membership uses CalendarEventEntity's equality.
	 */
	ArrayList<CalendarEventEntity> CalendarEventWithTitles;
	
	/**
	 * On DBException the failure is logged and the ignored list stays empty, so no row is marked
	 * ignored until a later reload succeeds.
	 */
	public NudnikEventsListAdapter(Activity context, List<CalendarEventEntity> items) {
		super(context, R.layout.nudnik_event_list_item, items);
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context= context;
		IgnoredCalendarEventDaoService calendarEventDao = new IgnoredCalendarEventDaoService(context);
		CalendarEventWithTitles = new ArrayList<CalendarEventEntity>();
		try {
			ignoredCalendarEventEntities = calendarEventDao.getAll();
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "Events List Adapter", Level.SEVERE, context);
		}
	}

	@Override
	public int getCount() {
		// One extra slot for the trailing "more events" row; with an empty list the count is 1 and
		// only that row is shown.
		return items.size() + 1;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reloads the ignored events before super triggers a redraw, so rebuilt rows show the
		// current ignored state; if the read fails the previous list is kept, and the header state
		// is not reset here.
		IgnoredCalendarEventDaoService calendarEventDao = new IgnoredCalendarEventDaoService(context);
		try {
			ignoredCalendarEventEntities = calendarEventDao.getAll();
		} catch (DBException e) {
			NudnikTools.logToFile(e.getMessage(), "Events List Adapter", Level.SEVERE, context);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		// A recycled row may come from the other row kind, so gravity, background and icon
		// visibility are set again in each branch below.
		if (convertView == null) {
			row = inflater.inflate(R.layout.nudnik_event_list_item, null);
		} else {
			row = convertView;
		}
		TextView timelabel = (TextView) row.findViewById(R.id.TextView_Time);
		TextView label = (TextView) row.findViewById(R.id.label);
		TextView dateLabel = (TextView) row.findViewById(R.id.TextView_Date);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		
		// the last row is the "more events" entry
		if (position==getCount()-1){
			dateLabel.setVisibility(View.VISIBLE);
			dateLabel.setText("Tap here to see more events");
			dateLabel.setGravity(Gravity.CENTER);
			label.setText(" ");
			timelabel.setText("");
			icon.setVisibility(View.INVISIBLE);
			row.setBackgroundColor(context.getResources().getColor(R.color.solid_yellow));
		}
		else{	
			dateLabel.setGravity(Gravity.LEFT);
			row.setBackgroundColor(Color.TRANSPARENT);
			icon.setVisibility(View.VISIBLE);
			
			final CalendarEventEntity calendarEvent = items.get(position);
			
			if (calendarEvent != null) {
				Calendar calTemp = Calendar.getInstance();
				// The event start or the alarm time, as the user's list option chooses, drives
				// every day comparison below.
				calTemp.setTimeInMillis(getEventStartTimeAccordingToUser(context,calendarEvent));
				// First event row drawn always starts a header and is recorded. Days here and
				// below are compared only by DAY_OF_YEAR, so an event on day 120 while today is
				// day 119 is labelled tomorrow.
				if (cal==null){
					dateLabel.setVisibility(View.VISIBLE);
					if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)==calTemp.get(Calendar.DAY_OF_YEAR)){
						dateLabel.setText(context.getString(R.string.today)+":");
						cal=calTemp;
					}
					else if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+1==calTemp.get(Calendar.DAY_OF_YEAR)){
						dateLabel.setText(context.getString(R.string.tomorrow)+":");
						cal=calTemp;
					}
					else{
						String date = (String)android.text.format.DateFormat.format("E, dd MMM:", 
								getEventStartTimeAccordingToUser(context,calendarEvent));
						dateLabel.setText(date);
						cal=calTemp;
					}
					CalendarEventWithTitles.add(calendarEvent);
				}
				else{
					// Row that already owned a header, redrawn after scrolling: the same label is
					// rebuilt without moving cal.
					if (CalendarEventWithTitles.contains(calendarEvent)){
						dateLabel.setVisibility(View.VISIBLE);
						if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)==calTemp.get(Calendar.DAY_OF_YEAR)){
							dateLabel.setText(context.getString(R.string.today)+":");
						}
						else if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+1==calTemp.get(Calendar.DAY_OF_YEAR)){
							dateLabel.setText(context.getString(R.string.tomorrow)+":");
						}
						else{
							String date = (String)android.text.format.DateFormat.format("E, dd MMM:", 
									getEventStartTimeAccordingToUser(context,calendarEvent));
							dateLabel.setText(date);
						}
					}
					else if (position>offsetPosition){
						dateLabel.setVisibility(View.VISIBLE);
						if (cal.get(Calendar.DAY_OF_YEAR)==calTemp.get(Calendar.DAY_OF_YEAR)){
							dateLabel.setVisibility(View.GONE);
						}
						else if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+1==calTemp.get(Calendar.DAY_OF_YEAR)){
							dateLabel.setText(context.getString(R.string.tomorrow)+":");
							cal=calTemp;
							CalendarEventWithTitles.add(calendarEvent);
						}
						else{
							String date = (String)android.text.format.DateFormat.format("E, dd MMM:", 
									getEventStartTimeAccordingToUser(context,calendarEvent));
							dateLabel.setText(date);
							cal=calTemp;
							CalendarEventWithTitles.add(calendarEvent);
						}
					}
					else{
						// Row above the furthest one drawn that never had a header, as when
						// scrolling back up, so no header is shown.
						dateLabel.setVisibility(View.GONE);
					}	
				}

				// Replaces all paint flags, leaving the header with only anti-aliasing and
				// underline.
				dateLabel.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.UNDERLINE_TEXT_FLAG);
				String title;
				title = getItemText(calendarEvent);
				
				// Recycled rows may carry strike-through, so it is set or cleared on every event
				// row.
				if (isEventInIgnoredList(calendarEvent)) {
					title = title + " ("+context.getString(R.string.ignored)+")";
					label.setPaintFlags(label.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
					icon.setImageResource(calendarEvent.getNonActive3DIcon());
				} else {
					label.setPaintFlags(label.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
					icon.setImageResource(calendarEvent.getActive3DIcon());
				}
				label.setText(title);
				
				String time;
				time = getItemTimeText(calendarEvent);
				timelabel.setText(time);					
				
				try{
					// The second entry of the result is parsed as a colour int; an empty result or
					// any exception, including a parse failure, leaves the swatch transparent, and
					// exceptions are logged.
					ArrayList<String> calendarInfo = new CalendarProviderService().getCalendarColor(context,
							items.get(position).getEventCalendarId());
					if (calendarInfo.size()>0)
						icon.setBackgroundColor(Integer.parseInt(calendarInfo.get(1)));
					else
						icon.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
					icon.setBackgroundColor(Color.TRANSPARENT);
					NudnikTools.logToFile(e.getMessage(), "Problem loading Calendar info in ListAdapter", Level.SEVERE, context);
				}

			} 
			// Null-event rows advance the furthest position too; only the trailing row leaves it
			// unchanged.
			offsetPosition = Math.max(offsetPosition, position);
		}
		return row;
	}

	private boolean isEventInIgnoredList(int position) {
		boolean result = false;
		CalendarEventEntity calendarEvent = items.get(position);

		result = isEventInIgnoredList(calendarEvent);

		return (result);
	}

	private boolean isEventInIgnoredList(CalendarEventEntity calendarEvent) {
		boolean result = false;
		for (IgnoredCalendarEventEntity ignoredEvent : ignoredCalendarEventEntities) {
			if (ignoredEvent.IsEqual(calendarEvent)){
				result = true;
				break;
			}
		}
		return result;
	}

	private String getItemText(int position) {
		CalendarEventEntity calendarEvent = items.get(position);
		return getItemText(calendarEvent);
	}
	
	private String getItemText(CalendarEventEntity calendarEvent){
		String result;

		result = calendarEvent.getTitle();
			
		return (result);
	}
	
	/**
	 * Uses the same time source as getEventStartTimeAccordingToUser, formatted with a 24-hour
	 * pattern or an hour:minute pattern with an AM/PM marker, as the device setting decides.
	 */
	private String getItemTimeText(CalendarEventEntity calendarEvent){
		String wholeTime;
		boolean listIsEventStartTime;
		listIsEventStartTime = PreferencesAccessor.getRemindersListStartTimeOption(context);
		if (listIsEventStartTime){
			if (DateFormat.is24HourFormat(context)){
				wholeTime = (String)DateFormat.format("kk:mm", calendarEvent.getEventBegin());
			}
			else{
				wholeTime = (String)DateFormat.format("h:mmaa", calendarEvent.getEventBegin());
			}
		}
		else{
			if (DateFormat.is24HourFormat(context)){
				wholeTime = (String)DateFormat.format("kk:mm", calendarEvent.getAbsoluteAlarmStartTime());
			}
			else{
				wholeTime = (String)DateFormat.format("h:mmaa", calendarEvent.getAbsoluteAlarmStartTime());
			}
		}
		return (wholeTime);
	}
	
	/**
	 * A true list option selects the event's begin time; false selects the absolute alarm start in
	 * milliseconds.
	 */
	private static Long getEventStartTimeAccordingToUser(Context context,CalendarEventEntity calendarEvent){
		return PreferencesAccessor.getRemindersListStartTimeOption(context)?
				calendarEvent.getEventBegin():
				Long.valueOf(calendarEvent.getAbsoluteAlarmStartTime().getTimeInMillis());
	}
}
