package velnoVik.nudnik.full;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.AlarmController;
import velnoVik.nudnik.full.gui.NudnikMainTabScreen;
import velnoVik.nudnik.stubs.CalendarProviderStub;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void remindersTabShowsCalendarEvent() {
        CalendarProviderStub calendar = CalendarProviderStub.install();
        long start = System.currentTimeMillis() + 3 * 3600_000L;
        ContentValues cal = new ContentValues();
        cal.put("calendar_displayName", "Work");
        cal.put("calendar_color", 0xFF3366CC);
        calendar.insert(Uri.parse("content://com.android.calendar/calendars"), cal);
        ContentValues ev = new ContentValues();
        ev.put("calendar_id", 1);
        ev.put("title", "Dentist");
        ev.put("dtstart", start);
        ev.put("dtend", start + 3600_000L);
        ev.put("hasAlarm", 1);
        Uri event = calendar.insert(Uri.parse("content://com.android.calendar/events"), ev);
        ContentValues rem = new ContentValues();
        rem.put("event_id", Long.parseLong(event.getLastPathSegment()));
        rem.put("minutes", 15);
        rem.put("method", 1);
        calendar.insert(Uri.parse("content://com.android.calendar/reminders"), rem);

        NudnikMainTabScreen main = Robolectric.setupActivity(NudnikMainTabScreen.class);
        AlarmController list = (AlarmController) main.getLocalActivityManager().getActivity("tab2");
        ListView lv = (ListView) list.findViewById(R.id.listView_list);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Dentist", ((velnoVik.nudnik.full.nudnikEntities.CalendarEventEntity) lv.getAdapter().getItem(1)).getTitle());
    }
}
