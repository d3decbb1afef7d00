/*
 * Exercises the home-screen widgets through Robolectric's ShadowAppWidgetManager. Each test
 * creates a widget for a provider, inspects the views it produced and clicks them. A click either
 * starts an activity, checked by its component, or starts WidgetUpdateService, which the test runs
 * itself so that the next getViewFor shows the changed widget. Calendar events come from addEvent,
 * and per-widget settings are read back through PreferencesAccessor by widget id.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.appwidget.AppwidgetConfigure;
import velnoVik.nudnik.full.appwidget.FourByTwoRemindersListAppwidgetProvider;
import velnoVik.nudnik.full.appwidget.LargeAppwidgetProvider;
import velnoVik.nudnik.full.appwidget.SmallAppwidgetProvider;
import velnoVik.nudnik.full.gui.PreferencesMainTabScreen;
import velnoVik.nudnik.full.gui.ShowEventTabbed;
import velnoVik.nudnik.full.gui.TabHostForDontForgetToActivityPopup;
import velnoVik.nudnik.full.gui.TabHostForShowEventActivityPopup;
import velnoVik.nudnik.full.service.WidgetUpdateService;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class WidgetsTest extends AppTest {

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private static String text(View widget, String id) {
        // Resolves the view id from its name at run time, so numbered views such as
        // appWidgetReminderTextView0 can be addressed by a built string.
        return ((TextView) widget.findViewById(widget.getResources().getIdentifier(id, "id", "velnoVik.nudnik"))).getText().toString();
    }

    @Test
    public void smallAndLargeWidgetButtonsOpenTheTaskEditor() {
        // Both providers are created with the same appwidget_provider layout, and each one's Save
        // button must open the editor popup.
        for (Class<? extends android.appwidget.AppWidgetProvider> provider : java.util.Arrays.asList(SmallAppwidgetProvider.class, LargeAppwidgetProvider.class)) {
            int id = widgets().createWidget(provider, R.layout.appwidget_provider);
            widgets().getViewFor(id).findViewById(R.id.button_SetReminder).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(TabHostForDontForgetToActivityPopup.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void remindersListWidgetShowsRemindersUnderDayHeaders() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow at 10:00, with the second event two hours later, so both fall under a single
        // day header.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        addEvent("Standup", tomorrow.getTimeInMillis(), 10);
        addEvent("Review", tomorrow.getTimeInMillis() + 2 * HOUR, 10);
        int id = widgets().createWidget(FourByTwoRemindersListAppwidgetProvider.class, R.layout.appwidget_reminders_list);
        View widget = widgets().getViewFor(id);
        assertEquals(tomorrowHeader(tomorrow.getTimeInMillis()), text(widget, "appWidgetReminderDateTextView0"));
        assertEquals("Standup", text(widget, "appWidgetReminderTextView0"));
        assertEquals("Review", text(widget, "appWidgetReminderTextView1"));
        // Two reminders on the same day show no separator between them, and the unused third slot
        // is invisible rather than gone.
        assertEquals(View.GONE, widget.findViewById(R.id.appWidgetReminderSeperatorLayout1).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.appWidgetReminderLinearLayout2).getVisibility());

        widget.findViewById(R.id.appWidgetReminderLinearLayout0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TabHostForShowEventActivityPopup.class.getName(), open.getComponent().getClassName());
        assertEquals("Standup", open.getStringExtra("CurrentReminderTitle"));
        // The lookup defaults to true, so a missing EXTRA_RESET_ALARM fails this check just as a
        // true value would.
        assertFalse(open.getBooleanExtra(ShowEventTabbed.EXTRA_RESET_ALARM, true));

        widget.findViewById(R.id.button_showCommands).performClick();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), show.getComponent().getClassName());
        // The click only starts the service; running it stores the show-commands option and
        // rebuilds the widget, so the view is fetched again afterwards.
        runService(WidgetUpdateService.class, show);
        assertTrue(PreferencesAccessor.getAppWidgetShowCommandsOption(app, id));
        widget = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.appWidgetReminderLLCommands).getVisibility());
        widget.findViewById(R.id.button_OpenNudnik).performClick();
        assertEquals(PreferencesMainTabScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Lunch at 11:00 falls between the 10:00 and 12:00 events, so after the refresh it is
        // expected in the second slot.
        addEvent("Lunch", tomorrow.getTimeInMillis() + HOUR, 10);
        widget.findViewById(R.id.buttonRefresh).performClick();
        runService(WidgetUpdateService.class, shadowOf(app).getNextStartedService());
        assertEquals("Lunch", text(widgets().getViewFor(id), "appWidgetReminderTextView1"));

        widgets().getViewFor(id).findViewById(R.id.button_HideCommands).performClick();
        runService(WidgetUpdateService.class, shadowOf(app).getNextStartedService());
        assertFalse(PreferencesAccessor.getAppWidgetShowCommandsOption(app, id));
    }

    @Test
    public void configureStoresTheFontSizeForTheWidget() {
        int id = widgets().createWidget(FourByTwoRemindersListAppwidgetProvider.class, R.layout.appwidget_reminders_list);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, AppwidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppwidgetConfigure screen = Robolectric.buildActivity(AppwidgetConfigure.class, configure).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner_fontSize)).setSelection(2);
        screen.findViewById(R.id.button_save).performClick();
        assertEquals(8, PreferencesAccessor.getAppWidgetFontSize(app, id));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
