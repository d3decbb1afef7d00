/*
 * Exercises the settings screen, a tab host whose tabs are preference activities tagged "tab1" to
 * "tab4". Each test clicks a preference to open its dialog, works the dialog's views and buttons,
 * then reads the stored values back through PreferencesAccessor or the DAO services. Other tests
 * cover the test-notification button, writing settings to external storage when the screen pauses,
 * and loading or resetting them from the menu.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TimePicker;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.CarouselActivity;
import velnoVik.nudnik.full.gui.PreferencesMainTabScreen;
import velnoVik.nudnik.full.nudnikEntities.CalendarInfoEntity;
import velnoVik.nudnik.full.service.CalendarInfoDaoService;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class SettingsTest extends AppTest {

    /**
     * Created on the first tab() call and reused afterwards, so all tabs in a test share one host
     * activity.
     */
    private PreferencesMainTabScreen settings;

    /**
     * Switching to the tab first makes the host create that tab's activity, which getActivity then
     * returns by the same tag.
     */
    private PreferenceActivity tab(String tag) {
        if (settings == null) {
            settings = Robolectric.setupActivity(PreferencesMainTabScreen.class);
        }
        settings.getTabHost().setCurrentTabByTag(tag);
        return (PreferenceActivity) settings.getLocalActivityManager().getActivity(tag);
    }

    @SuppressWarnings("deprecation")
    private static AlertDialog clickPreference(PreferenceActivity tab, int key) {
        // Passes the preference to the tree-click handler as a tap would. The dialog it shows is
        // then taken as the latest one Robolectric recorded.
        tab.onPreferenceTreeClick(tab.getPreferenceScreen(), tab.findPreference(tab.getString(key)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the button posted to the main thread, so any follow-up dialog it opens
        // exists before it is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A number field emptied: plus and minus leave it so, and OK stores nothing. */
    private static void emptyThenOk(AlertDialog picker) {
        EditText field = (EditText) picker.findViewById(R.id.EditText_CustomPicker);
        field.setText("");
        picker.findViewById(R.id.ButtonPlus).performClick();
        picker.findViewById(R.id.ButtonMinus).performClick();
        // The plus and minus buttons must not turn an empty field into a number.
        assertEquals(0, field.length());
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void generalDialogsStoreCalendarsQuietHoursKeywordAndCalendarApp() throws Exception {
        addEvent("Dentist", System.currentTimeMillis() + HOUR, 10);
        ContentValues home = new ContentValues();
        home.put("calendar_displayName", "Home");
        calendar.insert(Uri.parse("content://com.android.calendar/calendars"), home);
        PreferenceActivity general = tab("tab1");

        AlertDialog calendars = clickPreference(general, R.string.nudnik_calendar_choice_key);
        assertEquals("Home", calendars.getListView().getAdapter().getItem(1));
        // Checks the second entry, Home, and confirms. CalendarInfoDaoService then holds a single
        // entry with calendar id 2.
        calendars.getListView().performItemClick(null, 1, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        List<CalendarInfoEntity> excluded = new CalendarInfoDaoService(app).getAll();
        assertEquals(1, excluded.size());
        assertEquals(2, excluded.get(0).getCalId().intValue());

        AlertDialog quiet = clickPreference(general, R.string.nudnik_quite_hours_key);
        TimePicker from = (TimePicker) quiet.findViewById(R.id.TimePickerFrom);
        from.setCurrentHour(22);
        from.setCurrentMinute(30);
        ((TimePicker) quiet.findViewById(R.id.TimePickerTo)).setCurrentHour(7);
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new int[] {22, 30, 7, 0}, PreferencesAccessor.getQuietHours(app));

        AlertDialog keyword = clickPreference(general, R.string.nudnik_keyword_notify_key);
        ((EditText) keyword.findViewById(R.id.EditText_CustomTextEditor)).setText("meeting");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("meeting", PreferencesAccessor.getNotificationKeyword(app));

        clickPreference(general, R.string.nudnik_reset_calendar_app_settings);
        // This preference starts the system activity picker for a result. Feeding back a chosen
        // component makes that component's package the stored calendar app.
        Intent chooser = shadowOf(general).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.getAction());
        shadowOf(general).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setComponent(new ComponentName("com.example.calendar", "com.example.calendar.Main")));
        assertEquals("com.example.calendar", PreferencesAccessor.getCalendarPackage(app, general));

        clickPreference(general, R.string.nudnik_event_show);
        // The event-show preference opens CarouselActivity directly, with no dialog.
        assertEquals(CarouselActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatTimesVibrationAndShakeDialogs() {
        // An emptied repeat count confirmed with OK stores 0. A single plus press on the reopened
        // dialog then stores 1.
        emptyThenOk(clickPreference(tab("tab2"), R.string.nudnik_repeating_alarm_times_key));
        assertEquals(0, PreferencesAccessor.getRepeatingAlertTimes(app));
        clickPreference(tab("tab2"), R.string.nudnik_repeating_alarm_times_key).findViewById(R.id.ButtonPlus).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, PreferencesAccessor.getRepeatingAlertTimes(app));

        AlertDialog vibration = clickPreference(tab("tab3"), R.string.nudnik_vibration_patterns_key);
        // Picks the third pattern (index 2). After confirming, reopening the dialog shows it
        // checked.
        vibration.getListView().performItemClick(null, 2, 2);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, PreferencesAccessor.getVibrationPatternChoice(app));
        assertEquals(2, clickPreference(tab("tab3"), R.string.nudnik_vibration_patterns_key).getListView().getCheckedItemPosition());
        // The neutral button opens a millisecond editor prefilled with 200. One plus press makes
        // 210, and the stored pattern becomes {0, 210, 300, 210}.
        AlertDialog millis = click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("200", ((EditText) millis.findViewById(R.id.EditText_CustomPicker)).getText().toString());
        millis.findViewById(R.id.ButtonPlus).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {0, 210, 300, 210}, PreferencesAccessor.getVibrationPattern(app));
        clickPreference(tab("tab3"), R.string.nudnik_vibration_patterns_key);
        // Confirming the reopened list without picking anything leaves the choice at 0.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PreferencesAccessor.getVibrationPatternChoice(app));
        clickPreference(tab("tab3"), R.string.nudnik_vibration_patterns_key);
        // An emptied millisecond editor confirmed with OK leaves the choice at 0.
        emptyThenOk(click(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(0, PreferencesAccessor.getVibrationPatternChoice(app));

        AlertDialog shake = clickPreference(tab("tab4"), R.string.nudnik_shaketostop_sensitivity_key);
        // The first sensitivity option stores 15. An emptied custom value confirmed later keeps
        // that 15.
        shake.getListView().performItemClick(null, 0, 0);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(15, PreferencesAccessor.getShakeSensitivity(app));
        clickPreference(tab("tab4"), R.string.nudnik_shaketostop_sensitivity_key);
        emptyThenOk(click(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(15, PreferencesAccessor.getShakeSensitivity(app));
    }

    @Test
    public void testNotificationSchedulesATestAlarm() {
        tab("tab1");
        // The test-notification button sits in the host layout, not in a tab, and schedules a
        // single reminder alarm titled "Test...".
        settings.findViewById(R.id.button_test_notification).performClick();
        List<Intent> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        assertEquals("Test...", alarms.get(0).getStringExtra("CurrentReminderTitle"));
    }

    @Test
    public void leavingSavesToTheSdCardAndTheMenuLoadsOrResets() {
        PreferencesAccessor.setNotificationKeyword("meeting", app);
        tab("tab1");
        // Pausing a second host writes the PrefsFile under NudnikFiles on external storage. The
        // keyword is changed afterwards so the menu load can be seen to restore "meeting".
        Robolectric.buildActivity(PreferencesMainTabScreen.class).setup().pause();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NudnikFiles/PrefsFile").length() > 0);

        PreferencesAccessor.setNotificationKeyword("lunch", app);
        shadowOf((Activity) settings).clickMenuItem(R.id.menu_load_settings_item);
        assertEquals("meeting", PreferencesAccessor.getNotificationKeyword(app));
        assertTrue(settings.isFinishing());

        long trialStart = PreferencesAccessor.getInstallDateTime(app);
        PreferencesMainTabScreen again = Robolectric.setupActivity(PreferencesMainTabScreen.class);
        // Reset empties the keyword but keeps the install date.
        shadowOf((Activity) again).clickMenuItem(R.id.menu_reset_item);
        assertEquals("", PreferencesAccessor.getNotificationKeyword(app));
        assertEquals(trialStart, PreferencesAccessor.getInstallDateTime(app));
    }
}
