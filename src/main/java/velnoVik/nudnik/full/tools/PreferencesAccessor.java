/*
 * Static accessors that read and write the app's settings in three Android SharedPreferences
 * files, each opened by name on every call. The main file holds user choices, most of them under
 * key names taken from string resources. The alternate file holds runtime state such as saved
 * volumes, the alarm-in-action flag, the trial notice flag and a retrieval timestamp. The widget
 * file holds an init flag plus per-widget options keyed by widget id. Every setter is synchronized
 * on the class and writes with a blocking commit, while getters read without locking and return a
 * default when a key is absent. Several numbers are stored as text and parsed on read, and a few
 * getters check the full-version status before using the stored choice.
 */
package velnoVik.nudnik.full.tools;

import velnoVik.nudnik.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import java.util.logging.Level;

/**
 * Has no instance state: all fields and methods are static, and no Context is kept between calls,
 * so each method needs a live Context argument.
 */
public class PreferencesAccessor {

	/**
	 * Text values of the event-layout preference that getLayout compares against; each of "0"
	 * through "16" selects one layout resource.
	 */
	private static final String LAYOUT_0 = "0";
	private static final String LAYOUT_1 = "1";
	private static final String LAYOUT_2 = "2";
	private static final String LAYOUT_3 = "3";
	private static final String LAYOUT_4 = "4";
	private static final String LAYOUT_5 = "5";
	private static final String LAYOUT_6 = "6";
	private static final String LAYOUT_7 = "7";
	private static final String LAYOUT_8 = "8";
	private static final String LAYOUT_9 = "9";
	private static final String LAYOUT_10 = "10";
	private static final String LAYOUT_11 = "11";
	private static final String LAYOUT_12 = "12";
	private static final String LAYOUT_13 = "13";
	private static final String LAYOUT_14 = "14";
	private static final String LAYOUT_15 = "15";
	private static final String LAYOUT_16 = "16";

	/**
	 * Fallback for the debug preference when none is stored; it is public and mutable, so changing
	 * it changes what isDebugOn returns for users who never set the option.
	 */
	public static Boolean DEBUG = false;
	/**
	 * Default repeat interval in seconds, turned to text as the fallback in
	 * getRepeatingAlarmInterval, which multiplies by 1000, so 10 yields 10000 ms.
	 */
	public static Integer REPEAT_ALARM_INTERVAL = 10;

	/**
	 * Key for the saved calendar package; an empty value is read back as null by
	 * getCalendarPackage.
	 */
	private static final String CALENDAR_PACKAGE_PREF = "CALENDAR_PACKAGE_PREF";

	/**
	 * File for widget state: the init flag and per-widget keys; resetSettings leaves it untouched.
	 */
	public static final String APP_WIDGET_PREFS_NAME = "APP_WIDGET_PREFS_NAME";
	/**
	 * Main settings file and the only one that resetSettings clears.
	 */
	public static final String PREFS_NAME = "PrefsFile";
	/**
	 * File for runtime state that must survive resetSettings, since only the main file is cleared.
	 */
	public static final String PREFS_NAME_ALT = "PREFS_NAME_ALT";
	private static final String NUDNIK_PREF_INIT = "NUDNIK_PREF_INIT";
	/**
	 * Used as a prefix joined with a widget id, so each widget has its own key; widget 7 uses
	 * "NUDNIK_APP_WIDGET_FONT_SIZE7".
	 */
	private static final String NUDNIK_APP_WIDGET_FONT_SIZE = "NUDNIK_APP_WIDGET_FONT_SIZE";
	public static final String NUDNIK_LAST_DISMISSED_REMINDER_ID = "LAST_DISMISSED_REMINDER_ID";
	private static final String NUDNIK_APP_WIDGET_SHOW_COMMANDS = "NUDNIK_APP_WIDGET_SHOW_COMMANDS";
	private static final String NUDNIK_NOTIFIED_FOR_END_TRIAL = "NUDNIK_NOTIFIED_FOR_END_TRIAL";
	private static final String NUDNIK_REMINDERS_LIST_OPTION = "NUDNIK_REMINDERS_LIST_OPTION";
	private static final String NUDNIK_SNOOZE_LAST_POS = "SnoozeLastPosition";
	private static final String NUDNIK_NOTIFICATION_VOLUME = "NotificationVolume";
	private static final String NUDNIK_ORIGINAL_NOTIFICATION_VOLUME = "OriginalNotificationVolume";
	private static final String NUDNIK_IS_ON = "NUDNIK_IS_ON";
	/**
	 * Holds quiet hours as text in the form "h:m-h:m", written by setQuietHours and split by
	 * getQuietHours.
	 */
	public static final String NUDNIK_Quiet_HOURS = "NUDNIK_Quiet_HOURS";
	public static final String ALARM_IN_ACTION = "AlarmInAction";
	public static final String NUDNIK_LAST_RETRIEVED_REMINDERS = "NUDNIK_LAST_RETRIEVED_REMINDERS";
	private static final String NUDNIK_LAST_KNOWN_VERSION = "NUDNIK_LAST_KNOWN_VERSION";
	/**
	 * Stored as a long; the getter returns -1 when nothing has been saved.
	 */
	private static final String NUDNIK_INSTALL_DATE_TIME = "NUDNIK_IDT";

	/**
	 * Values of the alarm-settings preference; the getter falls back to REAPETED_ALARM, and
	 * NO_ALARM makes both isRepeatingAlarm and isOneShotAlarm false.
	 */
	public static final String NO_ALARM = "0";
	public static final String ONE_SHOT_ALARM = "1";
	public static final String REAPETED_ALARM = "2";

	/**
	 * Clears the main file but keeps the install time: it is read before the clear and written
	 * back after it. When no install time was ever saved, -1 is written back, which the getter
	 * reports the same way.
	 */
	public static synchronized void resetSettings(Context context) {
		long idt = getInstallDateTime(context);
		// Mode 0 is Context.MODE_PRIVATE, the mode every method here uses.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		// The clear must be committed before setInstallDateTime runs, or the restored value would
		// be wiped with the rest; the nested synchronized call is allowed because Java monitors
		// are reentrant.
		editor.commit();
		setInstallDateTime(context, idt);
	}

	public static synchronized void setNotifyDuringCalls(Context context, boolean val) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The key comes from a string resource, resolved on each call through the Context.
		editor.putBoolean(context.getString(R.string.nudnik_notify_during_calls_key), val);
		editor.commit();
	}

	public static boolean getNotifyDuringCalls(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean ret = settings.getBoolean(context.getString(R.string.nudnik_notify_during_calls_key), false);
		return ret;
	}

	public static synchronized void setShowEventAsDialog(Context context, boolean isSet) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.nudnik_show_event_window_as_dialog_key), isSet);
		editor.commit();
	}

	public static boolean getShowEventAsDialog(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean ret = settings.getBoolean(context.getString(R.string.nudnik_show_event_window_as_dialog_key), false);
		return ret;
	}

	public static synchronized void setNotifiedTrialVersionEnded(Context context, boolean isSet) {
		// Kept in the alternate file so that resetSettings does not make the trial notice show
		// again.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NUDNIK_NOTIFIED_FOR_END_TRIAL, isSet);
		editor.commit();
	}

	public static boolean getNotifiedTrialVersionEnded(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		boolean ret = settings.getBoolean(NUDNIK_NOTIFIED_FOR_END_TRIAL, false);
		return ret;
	}

	public static synchronized void setPrefInit(Context context, boolean isSet) {
		// Stored in the widget file, so this flag survives resetSettings.
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NUDNIK_PREF_INIT, isSet);
		editor.commit();
	}

	public static boolean getPrefInit(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		boolean ret = settings.getBoolean(NUDNIK_PREF_INIT, false);
		return ret;
	}

	public static synchronized void setAppWidgetFontSize(Context context, int fontSize, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The widget id is appended to the key, so settings for different widgets never collide.
		editor.putInt(NUDNIK_APP_WIDGET_FONT_SIZE + widgetId, fontSize);
		editor.commit();
	}

	public static int getAppWidgetFontSize(Context context, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		// Returns 0 when no size has been saved for this widget id.
		int ret = settings.getInt(NUDNIK_APP_WIDGET_FONT_SIZE + widgetId, 0);
		return ret;
	}

	public static synchronized void removeAppWidgetFontSize(Context context, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Removes only this widget's key; entries for other widget ids stay.
		editor.remove(NUDNIK_APP_WIDGET_FONT_SIZE + widgetId);
		editor.commit();
	}

	public static synchronized void setAppWidgetShowCommandsOption(Context context, boolean showCommands, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Per-widget key, built the same way as the font size key.
		editor.putBoolean(NUDNIK_APP_WIDGET_SHOW_COMMANDS + widgetId, showCommands);
		editor.commit();
	}

	public static boolean getAppWidgetShowCommandsOption(Context context, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		// Returns false when no option has been saved for this widget id.
		boolean ret = settings.getBoolean(NUDNIK_APP_WIDGET_SHOW_COMMANDS + widgetId, false);
		return ret;
	}

	public static synchronized void removeAppWidgetShowCommandsOption(Context context, int widgetId) {
		SharedPreferences settings = context.getSharedPreferences(APP_WIDGET_PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(NUDNIK_APP_WIDGET_SHOW_COMMANDS + widgetId);
		editor.commit();
	}

	public static synchronized void setRemindersListStartTimeOption(Context context, boolean showStartTime) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NUDNIK_REMINDERS_LIST_OPTION, showStartTime);
		editor.commit();
	}

	public static boolean getRemindersListStartTimeOption(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean ret = settings.getBoolean(NUDNIK_REMINDERS_LIST_OPTION, false);
		return ret;
	}

	public static synchronized void setInstallDateTime(Context context, long installDateTime) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(NUDNIK_INSTALL_DATE_TIME, installDateTime);
		editor.commit();
	}

	public static long getInstallDateTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// The default of -1 marks an install time that was never saved.
		long ret = settings.getLong(NUDNIK_INSTALL_DATE_TIME, -1);
		return ret;
	}

	public static synchronized void setLastKnownVersion(Context context, int version) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NUDNIK_LAST_KNOWN_VERSION, version);
		editor.commit();
	}

	public static int getLastKnownVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns 0 when no version has been stored.
		int vrsn = settings.getInt(NUDNIK_LAST_KNOWN_VERSION, 0);
		return vrsn;
	}

	public static Float getTextFontSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// The font size is saved as text; the default "0" parses to 0.0f, and non-numeric text
		// makes parseFloat throw NumberFormatException, which is not caught here.
		String interval = settings.getString(context.getString(R.string.nudnik_choose_font_key), "0");
		return Float.parseFloat(interval);
	}

	public static int getRepeatingAlertTimes(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Stored as an int, unlike the other numeric choices in this file, which are stored as
		// text.
		int nbTimes = settings.getInt(context.getString(R.string.nudnik_repeating_alarm_times_key), 0);
		return nbTimes;
	}

	public static synchronized void setRepeatingAlertTimes(Context context, int nbTimes) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(context.getString(R.string.nudnik_repeating_alarm_times_key), nbTimes);
		editor.commit();
	}

	/**
	 * Returns {fromHour, fromMinute, toHour, toMinute}; the default "0:0-0:0" gives four zeros,
	 * and stored "22:30-7:0" gives {22, 30, 7, 0}.
	 */
	public static int[] getQuietHours(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String qh = settings.getString(NUDNIK_Quiet_HOURS, "0:0-0:0");
		String[] split = qh.split("-");
		String[] from = split[0].split(":");
		String[] to = split[1].split(":");
		int[] ret;
		// Only the integer parsing sits inside the try, so a piece that is not a number yields
		// four zeros rather than a partly filled array.
		try {
			ret = new int[] { Integer.parseInt(from[0]), Integer.parseInt(from[1]), Integer.parseInt(to[0]),
					Integer.parseInt(to[1]) };
		} catch (Exception e) {
			ret = new int[4];
		}
		return ret;
	}

	/**
	 * Expects at least four entries in the order getQuietHours returns; {22, 30, 7, 5} is stored
	 * as "22:30-7:5" with no zero padding, which the parser reads back unchanged.
	 */
	public static synchronized void setQuietHours(Context context, int[] time) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NUDNIK_Quiet_HOURS,
				new StringBuilder().append(time[0]).append(":").append(time[1]).append("-").append(time[2])
						.append(":").append(time[3]).toString());
		editor.commit();
	}

	public static long getLastRetrivedRemindersTimestamp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		// Returns -1 when no retrieval time has been saved.
		long timestamp = settings.getLong(NUDNIK_LAST_RETRIEVED_REMINDERS, -1);
		return timestamp;
	}

	public static synchronized void setLastRetrivedRemindersTimestamp(Context context, long timestamp) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(NUDNIK_LAST_RETRIEVED_REMINDERS, timestamp);
		editor.commit();
	}

	public static int getVibrationPatternChoice(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// The choice is stored as text; with nothing saved, "1" gives choice 1.
		String interval = settings.getString(context.getString(R.string.nudnik_vibration_patterns_key), "1");
		int choice = Integer.parseInt(interval);
		return choice;
	}

	/**
	 * The choice is saved as text so the getters can parse it back; a null choice throws
	 * NullPointerException at toString.
	 */
	public static synchronized void setVibrationPatternChoice(Integer choice, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.nudnik_vibration_patterns_key), choice.toString());
		editor.commit();
	}

	/**
	 * Only a full version uses the stored choice. Otherwise the same four-entry pattern as choice
	 * 1 is returned, whatever is stored. The stored text is parsed before the version check, so
	 * non-numeric text throws in both cases.
	 */
	public static long[] getVibrationPattern(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String interval = settings.getString(context.getString(R.string.nudnik_vibration_patterns_key), "1");

		int choice = Integer.parseInt(interval);
		long vibrationPattern[];
		if (isFullVersion(context)) {
			vibrationPattern = getVibrationPattern(choice);
		} else {
			vibrationPattern = new long[4];
			vibrationPattern[1] = 100;
			vibrationPattern[2] = 200;
			vibrationPattern[3] = 300;
		}
		return vibrationPattern;
	}

	/**
	 * Builds an array of durations whose first entry is always left at Java's default of zero.
	 * Choices 0, 1 and 2 give fixed patterns. Any other number is itself used as the second and
	 * fourth entry, so choice 500 gives {0, 500, 300, 500}.
	 */
	public static long[] getVibrationPattern(int choice) {
		long[] vibrationPattern;
		switch (choice) {
		case 1:
			vibrationPattern = new long[4];
			vibrationPattern[1] = 100;
			vibrationPattern[2] = 200;
			vibrationPattern[3] = 300;
			break;
		case 0:
			vibrationPattern = new long[3];
			vibrationPattern[1] = 200;
			vibrationPattern[2] = 200;
			break;
		case 2:
			vibrationPattern = new long[6];
			vibrationPattern[1] = 300;
			vibrationPattern[2] = 200;
			vibrationPattern[3] = 300;
			vibrationPattern[4] = 200;
			vibrationPattern[5] = 300;
			break;
		default:
			vibrationPattern = new long[4];
			vibrationPattern[1] = choice;
			vibrationPattern[2] = 300;
			vibrationPattern[3] = choice;
			break;
		}
		return vibrationPattern;
	}

	public static boolean ShouldUnlockScreen(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_unlockscreen_key), false);

		return pos;
	}

	public static boolean ShouldAlertAllEvents(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_alert_events_key), false);

		return pos;
	}

	public static boolean ShouldShowUpcomingEvent(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, unlike most flags here, so the upcoming event is shown until the user
		// turns it off.
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_ongoing_next_event_key), true);

		return pos;
	}

	public static synchronized void setNotificationKeyword(String choice, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.nudnik_keyword_notify_key), choice);
		editor.commit();
	}

	public static String getNotificationKeyword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns an empty string when no keyword has been saved.
		String ret = settings.getString(context.getString(R.string.nudnik_keyword_notify_key), "");
		return ret;
	}

	public static boolean ShouldOverridePhoneModes(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_override_silentmode_key), false);

		return pos;
	}

	public static boolean ShouldIgnoreAllDayEvents(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_ignore_allday_events_key), false);

		return pos;
	}

	public static boolean ShouldPopupScreen(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_popup_screen_key), false);

		return pos;
	}

	public static boolean ShouldTurnOnScreen(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, so the screen is turned on unless the user has disabled it.
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_turnon_screen_key), true);

		return pos;
	}

	public static synchronized void setSnoozeLastPosition(Context context, int pos) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NUDNIK_SNOOZE_LAST_POS, pos);
		editor.commit();
	}

	public static boolean ShouldDoIncreasingAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_increasing_alarm_key), false);

		return pos;
	}

	public static boolean ShouldUseRingtoneVolume(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		boolean pos = settings.getBoolean(context.getString(R.string.nudnik_use_ringtone_volume_key), false);

		return pos;
	}

	public static int getnotificationVolume(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		// Read from the alternate file; returns 0 when no volume has been saved.
		int pos = settings.getInt(NUDNIK_NOTIFICATION_VOLUME, 0);
		return pos;
	}

	public static synchronized void setnotificationVolume(Context context, int vol) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NUDNIK_NOTIFICATION_VOLUME, vol);
		editor.commit();
	}

	public static int getOriginalNotificationVolume(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		// Returns -1 when nothing has been saved, which keeps that case apart from a real volume
		// of 0.
		int pos = settings.getInt(NUDNIK_ORIGINAL_NOTIFICATION_VOLUME, -1);
		return pos;
	}

	public static synchronized void setOriginalNotificationVolume(Context context, int vol) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NUDNIK_ORIGINAL_NOTIFICATION_VOLUME, vol);
		editor.commit();
	}

	public static int getSnoozeLastPosition(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		int pos = settings.getInt(NUDNIK_SNOOZE_LAST_POS, 0);
		return pos;
	}

	/**
	 * The text "0", which is also the default, stands for blue; any other stored text is parsed as
	 * a packed int color, and non-numeric text throws NumberFormatException.
	 */
	public static int getLedColor(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String color = settings.getString(context.getString(R.string.nudnik_led_color), "0");
		if (color.equals("0"))
			return Color.BLUE;
		else
			return Integer.parseInt(color);
	}

	public static synchronized void setShakeSensitivity(Integer choice, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.nudnik_shaketostop_sensitivity_key), choice.toString());
		editor.commit();
	}

	public static int getShakeSensitivity(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Stored as text by setShakeSensitivity; the default is "20".
		String shakeSensitivity = settings.getString(context.getString(R.string.nudnik_shaketostop_sensitivity_key),
				"20");
		return Integer.parseInt(shakeSensitivity);
	}

	public static Long getRepeatingAlarmInterval(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String interval = settings.getString(context.getString(R.string.pref_repeat_alarm_interval),
				REPEAT_ALARM_INTERVAL.toString());
		// The stored value is in seconds; multiplying by 1000L makes the product a long in
		// milliseconds, so "30" gives 30000.
		return Integer.parseInt(interval) * 1000L;
	}

	public static Long getMaxRepeatingAlarmTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String interval = settings.getString(context.getString(R.string.pref_max_repeat), "15");
		// The stored value is in minutes; "15", the default, gives 15 × 60 × 1000 = 900000 ms.
		return Integer.parseInt(interval) * 60L * 1000L;
	}

	public static Boolean shouldVibrate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean vibrate = settings.getBoolean(context.getString(R.string.nudnik_notif_vibrate), true);
		return vibrate;
	}

	public static Boolean useDefaultAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean useDefault = settings.getBoolean(context.getString(R.string.nudnik_default_ringtone), true);
		return useDefault;
	}

	public static Boolean useShakeIt(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean shakeIt = settings.getBoolean(context.getString(R.string.nudnik_shaketostop_key), false);
		return shakeIt;
	}

	public static Boolean useShakeToSnooze(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean shakeToSnooze = settings.getBoolean(context.getString(R.string.nudnik_shaketosnooze_key), false);
		return shakeToSnooze;
	}

	public static synchronized void setShakeToSnooze(Context context, boolean on) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.nudnik_shaketosnooze_key), on);
		editor.commit();
	}

	public static int getShakeToSnoozeSnoozeTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Stored as text; the default "1" parses to 1.
		String interval = settings.getString(context.getString(R.string.nudnik_shaketosnooze_snoozetime_key), "1");
		return Integer.parseInt(interval);
	}

	public static int getDefaultReminderTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Stored as text; the default "1" parses to 1.
		String interval = settings.getString(context.getString(R.string.nudnik_default_notify_time_key), "1");
		return Integer.parseInt(interval);
	}

	public static Uri getAlarmRingtoneURI(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// With no ringtone saved, the empty default is passed to Uri.parse as it is.
		String ringtone = settings.getString(context.getString(R.string.nudnik_ringtone), "");
		Uri uri = Uri.parse(ringtone);
		return uri;

	}

	public static Boolean shouldPlaySound(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean playSound = settings.getBoolean(context.getString(R.string.nudnik_notif_sound), true);
		return playSound;
	}

	/**
	 * Reads the same key as getLayout but returns the parsed index, using "0" when unset, and
	 * ignores the full-version check.
	 */
	public static int getLayoutPosition(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String position = settings.getString(context.getString(R.string.nudnik_event_show), "0");
		return Integer.parseInt(position);
	}

	/**
	 * Starts from event_layout_note0 and keeps it for a non-full version, for a missing value and
	 * for any text outside "0" to "16". Otherwise each LAYOUT_n string picks its resource; for
	 * example "7" gives event_layout_blackboard. The text is compared and never parsed, so odd
	 * values cannot throw here.
	 */
	public static int getLayout(Context context) {
		int layoutId = R.layout.event_layout_note0;

		if (PreferencesAccessor.isFullVersion(context)) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

			String eventShow = settings.getString(context.getString(R.string.nudnik_event_show),"");

			if (eventShow.equals(LAYOUT_0)) {
				layoutId = R.layout.event_layout_note0;
			} else if (eventShow.equals(LAYOUT_1)) {
				layoutId = R.layout.event_layout_note1;
			} else if (eventShow.equals(LAYOUT_2)) {
				layoutId = R.layout.event_layout_note2;
			} else if (eventShow.equals(LAYOUT_3)) {
				layoutId = R.layout.event_layout_frame;
			} else if (eventShow.equals(LAYOUT_4)) {
				layoutId = R.layout.event_layout_cahier;
			} else if (eventShow.equals(LAYOUT_5)) {
				layoutId = R.layout.event_layout_blocnote;
			} else if (eventShow.equals(LAYOUT_6)) {
				layoutId = R.layout.event_layout_notepad;
			} else if (eventShow.equals(LAYOUT_7)) {
				layoutId = R.layout.event_layout_blackboard;
			} else if (eventShow.equals(LAYOUT_8)) {
				layoutId = R.layout.event_layout_no_image;
			} else if (eventShow.equals(LAYOUT_9)) {
				layoutId = R.layout.event_layout_black;
			} else if (eventShow.equals(LAYOUT_10)) {
				layoutId = R.layout.event_layout_john;
			} else if (eventShow.equals(LAYOUT_11)) {
				layoutId = R.layout.event_layout_scroll1;
			} else if (eventShow.equals(LAYOUT_12)) {
				layoutId = R.layout.event_layout_simple1;
			} else if (eventShow.equals(LAYOUT_13)) {
				layoutId = R.layout.event_layout_poster1;
			} else if (eventShow.equals(LAYOUT_14)) {
				layoutId = R.layout.event_layout_napkin1;
			} else if (eventShow.equals(LAYOUT_15)) {
				layoutId = R.layout.event_layout_diamond_black;
			} else if (eventShow.equals(LAYOUT_16)) {
				layoutId = R.layout.event_layout_nudnik_new_ui;
			}

		}
		return layoutId;
	}

	public static synchronized void setLayout(Context context, String layout) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Any text is accepted, but getLayout maps only "0" through "16" and falls back to the
		// first layout for everything else.
		editor.putString(context.getString(R.string.nudnik_event_show), layout);
		editor.commit();
	}

	public static String getAlarmPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to REAPETED_ALARM, so a user who never chose an alarm mode gets repeating
		// alarms.
		String alarmPreference = settings.getString(context.getString(R.string.nudink_alarm_settings), REAPETED_ALARM);
		return alarmPreference;
	}

	public static Boolean isAlarmInAction(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		// Alarm-in-action lives in the alternate file, so resetSettings does not clear it.
		Boolean inAction = sharedPref.getBoolean(ALARM_IN_ACTION, false);
		return inAction;
	}

	public static synchronized void setShouldReadCorpCalendar(Context context, boolean val) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.nudnik_exchange_calendar_key), val);
		editor.commit();
	}

	public static boolean shouldReadCorpCalendar(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, so this calendar is read unless it has been switched off.
		boolean isOn = settings.getBoolean(context.getString(R.string.nudnik_exchange_calendar_key), true);
		return isOn;
	}

	public static boolean isNudnikOn(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, so the app counts as on until setNudnikOn(false) is stored.
		boolean isOn = settings.getBoolean(NUDNIK_IS_ON, true);
		return isOn;
	}

	public static synchronized void setNudnikOn(Context context, boolean isOn) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NUDNIK_IS_ON, isOn);
		editor.commit();
	}

	/**
	 * True only for "2"; with nothing stored, the default from getAlarmPreferences makes this
	 * true.
	 */
	public static Boolean isRepeatingAlarm(Context context) {
		String alarmPreferences = getAlarmPreferences(context);
		if (alarmPreferences.equals(REAPETED_ALARM)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for "1"; "0", "2" and any other text give false.
	 */
	public static Boolean isOneShotAlarm(Context context) {
		String alarmPreferences = getAlarmPreferences(context);
		if (alarmPreferences.equals(ONE_SHOT_ALARM)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When KeyAppChecker.IS_FULL_VERSION is null, the answer comes from
	 * KeyAppChecker.IsKeyAppInstalled. Otherwise the field's value is returned, and a log line
	 * goes through NudnikTools.logToFile on every such call.
	 */
	public static Boolean isFullVersion(Context context) {
		Boolean ret = false;

		if (KeyAppChecker.IS_FULL_VERSION == null) {
			ret = KeyAppChecker.IsKeyAppInstalled(context);
		} else {
			NudnikTools.logToFile("Using cached license resualt:" + KeyAppChecker.IS_FULL_VERSION,
					"PreferencesAccessor - IsFullVersion", Level.INFO, context);
			ret = KeyAppChecker.IS_FULL_VERSION;
		}

		return ret;
	}

	public static Boolean isDebugOn(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Falls back to the static DEBUG field, so the default follows that field's value at the
		// time of the call.
		Boolean debugOn = settings.getBoolean(context.getString(R.string.nudnik_debugIsOn), DEBUG);
		return debugOn;
	}

	public static Boolean isAM_PM(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Boolean amPm = settings.getBoolean(context.getString(R.string.nudnik_am_pm_settings), false);
		return amPm;
	}

	/**
	 * Stored in the alternate file; the Boolean is unboxed for putBoolean, so passing null throws
	 * NullPointerException.
	 */
	public static synchronized void setAlarmInAction(Context context, Boolean inAction) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME_ALT, 0);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(ALARM_IN_ACTION, inAction);
		editor.commit();
	}

	/**
	 * Writes an empty string rather than removing the key; getCalendarPackage turns that into
	 * null.
	 */
	public static synchronized void resetCalendarPackage(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CALENDAR_PACKAGE_PREF, "");
		editor.commit();
	}

	/**
	 * Returns null both when no package has been saved and when the saved value is empty, so
	 * callers need only test for null.
	 */
	public static String getCalendarPackage(Context context, Activity activity) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String calendarPackage = settings.getString(CALENDAR_PACKAGE_PREF, "");

		if ("".equals(calendarPackage)) {
			calendarPackage = null;
		}

		return calendarPackage;

	}

	/**
	 * Storing "" has the same effect as resetCalendarPackage, since the getter maps empty text to
	 * null.
	 */
	public static synchronized void setCalendarPackage(Context context, String pck) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CALENDAR_PACKAGE_PREF, pck);
		editor.commit();

	}

}
