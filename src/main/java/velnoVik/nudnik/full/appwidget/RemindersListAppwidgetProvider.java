/*
 * Renders the reminders-list widget, which comes in four size subclasses that each register under
 * their own class. updateAppWidget gathers calendar events and then task reminders. It marks
 * entries found in the ignored list and fills up to 11 pre-declared rows, whose view ids are
 * resolved by name plus an index. A date header appears only where the day changes. Unused rows
 * are hidden, and the buttons are wired through PendingIntents to WidgetUpdateService or to
 * activities. The per-widget font size and commands-bar choice are read from PreferencesAccessor
 * and are removed when the widget is deleted.
 */
package velnoVik.nudnik.full.appwidget;

import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.PreferencesMainTabScreen;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity;
import velnoVik.nudnik.full.nudnikEntities.IgnoredCalendarEventEntity;
import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.service.CalendarProviderService;
import velnoVik.nudnik.full.service.IgnoredCalendarEventDaoService;
import velnoVik.nudnik.full.service.TasksDaoService;
import velnoVik.nudnik.full.service.WidgetUpdateService;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

public class RemindersListAppwidgetProvider extends AppWidgetProvider {

	/**
	 * Walks the four size subclasses in turn. Each class queries its own ids, so a size with no
	 * placed widgets costs only one id lookup.
	 */
	public static void updateAll(Context context) {
		NudnikTools.logToFile("updateAll", "RemindersListAppwidgetProvider", Level.INFO,context);

		updateAllAppWidgetForAClass(FourByFourRemindersListAppwidgetProvider.class, context);
		updateAllAppWidgetForAClass(FourByThreeRemindersListAppwidgetProvider.class, context);
		updateAllAppWidgetForAClass(FourByTwoRemindersListAppwidgetProvider.class, context);
		updateAllAppWidgetForAClass(FourByOneRemindersListAppwidgetProvider.class, context);
		

	}

	private static void updateAllAppWidgetForAClass(
			Class<?> remindersListAppwidgetProviderSize, Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Ids come back only for widgets registered under the given class. An empty array skips
		// the loop.
		int[] allids = appWidgetManager.getAppWidgetIds(new ComponentName(context,remindersListAppwidgetProviderSize));
		for (int i = 0; i < allids.length; i++) {
			updateAppWidget(context, appWidgetManager,allids[i]);
		}
		
	}
	
 	/**
 	 * Redraws one widget by id without checking which size class it belongs to.
 	 */
 	public static void updateSpecificAppWidget(Context context, int widgetID) {
 		NudnikTools.logToFile("updateSpecificAppWidget", "RemindersListAppwidgetProvider", Level.INFO,context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		updateAppWidget(context, appWidgetManager, widgetID);
	}

	@Override
	public void onEnabled(Context context) {
		NudnikTools.logToFile("onEnabled", "RemindersListAppwidgetProvider", Level.INFO,context);
		// Enabling any one size redraws all four sizes, not only this one.
		updateAll(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		NudnikTools.logToFile("onUpdate", "WidgetProvider", Level.INFO,context);
		// Each id is rebuilt in full, so the calendar, the tasks and the ignored list are read
		// again for every widget in the batch.
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		NudnikTools.logToFile("onDelete", "WidgetProvider", Level.INFO,context);
		// Both per-widget preferences are cleared for each removed id. These are the same keys
		// updateAppWidget reads by id.
		for (int appWidgetId : appWidgetIds) {
			PreferencesAccessor.removeAppWidgetShowCommandsOption(context,appWidgetId);
			PreferencesAccessor.removeAppWidgetFontSize(context, appWidgetId);
		}

	}

	@Override
	public void onDisabled(Context context) {
		NudnikTools.logToFile("onDisabled", "WidgetProvider", Level.INFO,context);
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		    
		    boolean userWantsToSeeCommands = PreferencesAccessor.getAppWidgetShowCommandsOption(context, appWidgetId);
		    // The base size is 15 plus the addition saved by AppwidgetConfigure. For example, an
		    // addition of 4 gives setTextSize(19) on every text view in the widget.
		    int initialFont = 15;
		    int widgetExtraFontSize = PreferencesAccessor.getAppWidgetFontSize(context, appWidgetId);
		    int fontSizeToUse = initialFont+widgetExtraFontSize;
		    
		    RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.appwidget_reminders_list);
	
	
		    // Calendar events go first and task reminders are appended after them. Rows are filled
		    // in list order, and nothing here sorts the list.
		    ArrayList<CalendarEventEntity> CalendarEventsList = new ArrayList<CalendarEventEntity>();
	
			CalendarProviderService cps = new CalendarProviderService();
			CalendarEventsList.addAll(cps.readCalendar(context));
	
			TasksDaoService taskService = new TasksDaoService(context);
			taskService.addAllTasksReminders(CalendarEventsList, 0, 20160);
			ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities = null;
			// If reading fails, the list stays null, and isEventInIgnoredList then treats every
			// event as not ignored.
			try {
				ignoredCalendarEventEntities = new IgnoredCalendarEventDaoService(context).getAll();
			} catch (DBException e) {
				e.printStackTrace();
			}
			// cal holds the day of the last date header shown. null means no header has been shown
			// yet, so the first row always gets one.
			Calendar cal = null;
		    int i;
		    int totalEvents = CalendarEventsList.size();
		    
		    // The layout declares rows 0 through 10 only, hence the cap of 11. After the loop, i
		    // equals the number of filled rows, for example 3 when there are 3 events.
		    for (i=0; i<11 && i<totalEvents; i++) {
		    	setCalendarEventItem(context, i, CalendarEventsList, ignoredCalendarEventEntities, views, fontSizeToUse);
		    	CalendarEventEntity calEntity = CalendarEventsList.get(i);
		    	Calendar calTemp = Calendar.getInstance();
		    	calTemp.setTimeInMillis(getEventStartTimeAccordingToUser(context, calEntity));
		    	
		    	String ReminderStringReferenceID = "appWidgetReminderDateTextView"+i;
		    	// Ids are looked up by name, so the layout must declare
		    	// appWidgetReminderDateTextView0 through appWidgetReminderDateTextView10, and
		    	// likewise for every other per-row view name.
		    	int DateTextViewID = context.getResources().getIdentifier(ReminderStringReferenceID,"id", context.getPackageName());
		    	
		    	String ReminderSeperatorLayoutReferenceID = "appWidgetReminderSeperatorLayout"+i;
		    	int DateLinearLayoutID = context.getResources().getIdentifier(ReminderSeperatorLayoutReferenceID,"id", context.getPackageName());
		    	
		    	views.setFloat(DateTextViewID, "setTextSize", fontSizeToUse);
		    	String date = "";
		    	// For the first row, the header reads "Today:" when its day of year equals now,
		    	// and "Tomorrow:" when it is one more. Otherwise it shows a formatted date. In
		    	// every case the header is shown and cal is set.
		    	if (cal==null){
		    		if(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)== calTemp.get(Calendar.DAY_OF_YEAR)) {
		    			views.setTextViewText(DateTextViewID, context.getString(R.string.today) + ":");
		    			views.setViewVisibility(DateLinearLayoutID, View.VISIBLE);
		    			cal = calTemp;
				    } else if(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1 == calTemp.get(Calendar.DAY_OF_YEAR)) {
			    		views.setTextViewText(DateTextViewID, context.getString(R.string.tomorrow) + ":");
		    			views.setViewVisibility(DateLinearLayoutID, View.VISIBLE);
		    			cal = calTemp;
				    }else
				    {
				    	// The pattern "E, dd MMM:" gives a header such as "Tue, 07 May:". The
				    	// trailing colon matches the today and tomorrow labels.
				    	date = (String) android.text.format.DateFormat.format("E, dd MMM:",getEventStartTimeAccordingToUser(context, calEntity));
				    	views.setTextViewText(DateTextViewID, date);
		    			views.setViewVisibility(DateLinearLayoutID, View.VISIBLE);
		    			cal = calTemp;
				    }
		    		
		    	}
		    	else
		    	{
		    		// The row falls on the same day as the last header, so its separator is hidden
		    		// and the row sits under that header. cal is left unchanged.
		    		if(cal.get(Calendar.DAY_OF_YEAR)== calTemp.get(Calendar.DAY_OF_YEAR)) 
		    			views.setViewVisibility(DateLinearLayoutID, View.GONE);
			    	else if(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1 == calTemp.get(Calendar.DAY_OF_YEAR)) {
		    			// A later row reaching tomorrow gets its own "Tomorrow:" header, and cal
		    			// moves to that day.
		    			views.setTextViewText(DateTextViewID, context.getString(R.string.tomorrow) + ":");
		    			views.setViewVisibility(DateLinearLayoutID, View.VISIBLE);
		    			cal = calTemp;
				    }else
				    {
				    	// Any other new day gets a dated header, and cal moves forward so that
				    	// further rows on that day are grouped under it.
				    	date = (String) android.text.format.DateFormat.format("E, dd MMM:",getEventStartTimeAccordingToUser(context, calEntity));
				    	views.setTextViewText(DateTextViewID, date);
		    			views.setViewVisibility(DateLinearLayoutID, View.VISIBLE);
		    			cal = calTemp;
		    		}
		    	}
		    	
		    	//underline the date
		    	views.setInt(DateTextViewID, "setPaintFlags", Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		    }
		    
		    //Hide the unused reminder rows.
		    if(i<11)
			    for(int m = i;m<11;m++)
			    {
			    	// Rows from i through 10 are set INVISIBLE, which keeps their space in the
			    	// layout. With 3 events, rows 3 to 10 are hidden.
			    	String ReminderSeperatorLayoutReferenceID = "appWidgetReminderSeperatorLayout"+m;
			    	int DateLinearLayoutID = context.getResources().getIdentifier(ReminderSeperatorLayoutReferenceID,"id", context.getPackageName());
			    	String ReminderLLReferenceID = "appWidgetReminderLinearLayout"+m;
			    	int LinearLayoutID = context.getResources().getIdentifier(ReminderLLReferenceID,"id", context.getPackageName());
			    	views.setViewVisibility(DateLinearLayoutID, View.INVISIBLE);
			    	views.setViewVisibility(LinearLayoutID, View.INVISIBLE);
			    	
			    }
	
			    
		    // Get the layout for the App Widget and attach an on-click listener
	        // to the button
	        Intent widgetUpdateServiceIntent = new Intent(context,WidgetUpdateService.class);
	        // The service reads ACTION to decide what to do. Here the value is EXTRA_REFRESH.
	        widgetUpdateServiceIntent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_REFRESH);
	        // The data URI carries the widget id. Intent matching ignores extras, so without a
	        // distinct URI every widget would get the same PendingIntent from getService with
	        // request code 0.
	        widgetUpdateServiceIntent.setData(Uri.parse("foobar://ButtonRefresh"+appWidgetId));
			// With flags 0, an existing matching PendingIntent is reused as it is. This is
			// acceptable here because the URI already encodes the only varying part.
			PendingIntent contentIntent = PendingIntent.getService(context, 0,widgetUpdateServiceIntent, 0);
			views.setOnClickPendingIntent(R.id.buttonRefresh, contentIntent);
			
			//Set reminder
			Intent intent = new Intent(context,	TabHostForDontForgetToActivityPopup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// The set-reminder and open-app intents carry no widget-specific data, so all widgets
			// share one PendingIntent for each of them.
			PendingIntent dontForgetContentIntent = PendingIntent.getActivity(context, 0,intent, 0);
			views.setOnClickPendingIntent(R.id.button_SetReminder,dontForgetContentIntent);
			
			//Open nudnik
			Intent nudnikIntent = new Intent(context,PreferencesMainTabScreen.class);
			// Tapping the open button goes straight to PreferencesMainTabScreen.
			PendingIntent nudnikMainTabContentIntent = PendingIntent.getActivity(context, 0,nudnikIntent, 0);
			views.setOnClickPendingIntent(R.id.button_OpenNudnik,nudnikMainTabContentIntent);
			
			//Show or hide the commands bar
			widgetUpdateServiceIntent = new Intent(context,WidgetUpdateService.class);
			// The service needs WIDGET_ID to know which widget's commands option to change.
			widgetUpdateServiceIntent.putExtra(WidgetUpdateService.WIDGET_ID, appWidgetId);
			// When the option is on, the bar is visible and its hide button sends
			// EXTRA_HIDE_COMMANDS_VIEW. When it is off, the bar is GONE and the show button sends
			// EXTRA_SHOW_COMMANDS_VIEW. The service toggles the stored option, and the next redraw
			// flips the layout.
			if(userWantsToSeeCommands)
			{
				widgetUpdateServiceIntent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_HIDE_COMMANDS_VIEW);
		        // The "ButtonHide" and "ButtonShow" prefixes keep these intents from matching the
		        // refresh intent for the same widget, which also targets WidgetUpdateService.
		        widgetUpdateServiceIntent.setData(Uri.parse("foobar://ButtonHide"+appWidgetId));
		        views.setViewVisibility(R.id.appWidgetReminderLLCommands, View.VISIBLE);
		        contentIntent = PendingIntent.getService(context, 0,widgetUpdateServiceIntent, 0);
		        views.setOnClickPendingIntent(R.id.button_HideCommands, contentIntent);
			}
			else
			{
				widgetUpdateServiceIntent.putExtra(WidgetUpdateService.ACTION, WidgetUpdateService.EXTRA_SHOW_COMMANDS_VIEW);
		        widgetUpdateServiceIntent.setData(Uri.parse("foobar://ButtonShow"+appWidgetId));
		        // GONE removes the bar's space from the layout, unlike the INVISIBLE used for
		        // empty rows.
		        views.setViewVisibility(R.id.appWidgetReminderLLCommands, View.GONE); 
		        contentIntent = PendingIntent.getService(context, 0,widgetUpdateServiceIntent, 0);
		        views.setOnClickPendingIntent(R.id.button_showCommands, contentIntent);
			}
			
			//Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Fills row position from the list entry with the same index, setting title, time, icon,
	 * background color, strike-through and tap target. The caller keeps position below both 11 and
	 * the list size.
	 */
	private static void setCalendarEventItem(Context context, int position,
			ArrayList<CalendarEventEntity> CalendarEventsList,ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities, RemoteViews remoteView,
			int fontSizeToUse) {
		String TimeReferenceID = "appWidgetReminderTimeTextView" + position;
		int TimeTextViewID = context.getResources().getIdentifier(TimeReferenceID, "id", context.getPackageName());

		String ReminderStringReferenceID = "appWidgetReminderTextView" + position;
		int TextViewID = context.getResources().getIdentifier(ReminderStringReferenceID, "id", context.getPackageName());
		
		String ReminderImageReferenceID = "appWidgetReminderImageView" + position;
		int ImageViewID = context.getResources().getIdentifier(ReminderImageReferenceID, "id", context.getPackageName());
		
		String LinearLayoutReferenceID = "appWidgetReminderLinearLayout" + position;
		int LinearLayoutID = context.getResources().getIdentifier(LinearLayoutReferenceID, "id", context.getPackageName());
		// Each filled row is set VISIBLE explicitly, as the counterpart to the INVISIBLE applied
		// to unused rows.
		remoteView.setViewVisibility(LinearLayoutID, View.VISIBLE);
		
		CalendarEventEntity calEntity = CalendarEventsList.get(position);
		String title = calEntity.getTitle();
		String time = getEventTime(context, calEntity);
		remoteView.setFloat(TextViewID, "setTextSize", fontSizeToUse);
		remoteView.setFloat(TimeTextViewID, "setTextSize", fontSizeToUse);
		//If this event is ignored - strike it through and show the non-active icon.
		if(isEventInIgnoredList(calEntity,ignoredCalendarEventEntities)){
			// An ignored event keeps its text but gains a localized suffix, a strike-through on
			// title and time, and the non-active icon.
			title += " ("+context.getString(R.string.ignored)+")";
			remoteView.setInt(TextViewID, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			remoteView.setInt(TimeTextViewID, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			remoteView.setImageViewResource(ImageViewID, calEntity.getNonActive3DIcon());
		}
		else
		{
			// setPaintFlags replaces all flags, so both branches set ANTI_ALIAS_FLAG. This branch
			// also clears any strike-through.
			remoteView.setInt(TextViewID, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			remoteView.setInt(TimeTextViewID, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			remoteView.setImageViewResource(ImageViewID, calEntity.getActive3DIcon());
		}
		remoteView.setTextViewText(TextViewID, title);
		remoteView.setTextViewText(TimeTextViewID, time);
		// The color fills the icon's background. TRANSPARENT is used when no calendar color is
		// found.
		int eventColor = getBackgroundColor(context, calEntity);
		remoteView.setInt(ImageViewID, "setBackgroundColor", eventColor);
		
		// Tapping the row opens the event popup for this entity, with EXTRA_RESET_ALARM passed as
		// false.
		Intent intent = calEntity.sendReminderToIntent(context, TabHostForShowEventActivityPopup.class);
		intent.putExtra("EXTRA_RESET_ALARM", false);
		
		// Request code 0 and flags 0 mean that rows whose intents match on action, data, class and
		// categories share one PendingIntent. Extras are not part of that match.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		remoteView.setOnClickPendingIntent(LinearLayoutID, contentIntent);
	}
	
	private static boolean isEventInIgnoredList(
			CalendarEventEntity calendarEvent,
			ArrayList<IgnoredCalendarEventEntity> ignoredCalendarEventEntities) {
		// A null list means nothing is ignored. Otherwise the list is scanned linearly and stops
		// at the first entry whose IsEqual accepts the event.
		if(ignoredCalendarEventEntities!=null){
		for(IgnoredCalendarEventEntity ignoredEvent : ignoredCalendarEventEntities){
			if(ignoredEvent.IsEqual(calendarEvent))
				return true;
			}
		}
		return false;
	}

	/**
	 * Falls back to Color.TRANSPARENT when there are no color details or when the lookup or
	 * parsing throws. Element 1 of the details is parsed as the color.
	 */
	private static int getBackgroundColor(Context context, CalendarEventEntity calendarEvent) {
		int eventColor = Color.TRANSPARENT;
		try{
			CalendarProviderService calendarProviderService = new CalendarProviderService();
			ArrayList<String> colorDetails = calendarProviderService.getCalendarColor(context, calendarEvent.getEventCalendarId());
			// The check only guards against an empty list. A single-element list makes get(1)
			// throw, and the catch then leaves TRANSPARENT.
			if (colorDetails.size()>0) {
				eventColor = Integer.parseInt(colorDetails.get(1));
				}
		}catch (Exception e) {
		}
		return eventColor;
	}

	private static String getEventTime(Context context, CalendarEventEntity calendarEvent) {
		String wholeTime;

		// The format follows the device 24-hour setting: "kk:mm" gives something like "09:30",
		// while "h:mmaa" gives "9:30AM".
		if (android.text.format.DateFormat.is24HourFormat(context)) {
			wholeTime = (String) android.text.format.DateFormat.format("kk:mm",getEventStartTimeAccordingToUser(context, calendarEvent));
		} else {
			wholeTime = (String) android.text.format.DateFormat.format("h:mmaa", getEventStartTimeAccordingToUser(context,calendarEvent));
		}
		return wholeTime;
	}

	private static Long getEventStartTimeAccordingToUser(Context context, CalendarEventEntity calendarEvent) {
		
		// When the preference is true, the event's begin time is used; otherwise the absolute
		// alarm start time is used. The time text and the date headers both go through this
		// method, so they always agree.
		return PreferencesAccessor.getRemindersListStartTimeOption(context)?calendarEvent.getEventBegin():Long.valueOf(calendarEvent.getAbsoluteAlarmStartTime().getTimeInMillis());
		
	}

}
