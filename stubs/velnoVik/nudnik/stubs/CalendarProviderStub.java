package velnoVik.nudnik.stubs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's calendar provider, over SQLite: calendars (_id, calendar_displayName,
 * calendar_color), events (one instance each) and their reminders (event_id, minutes, method).
 * Filled with insert() like any calendar app; "instances/when/from/to" answers the instances that
 * overlap that window. Registered at the phone's calendar authority and at the corporate one.
 */
public class CalendarProviderStub extends SqliteProviderStub {

    public static final String AUTHORITY = "com.android.calendar";
    public static final String CORPORATE_AUTHORITY = "com.android.exchange.calendar";

    /** Registers a provider of its own at both authorities; returns the phone's calendar. */
    public static CalendarProviderStub install() {
        Robolectric.setupContentProvider(CalendarProviderStub.class, CORPORATE_AUTHORITY);
        return Robolectric.setupContentProvider(CalendarProviderStub.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
                + " calendar_color INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                + " hasAlarm INTEGER DEFAULT 0, allDay INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
            String instances = "(SELECT _id AS event_id, title, dtstart AS begin, dtend AS end, description,"
                    + " calendar_id, eventLocation, hasAlarm, allDay FROM events WHERE dtstart <= ? AND dtend >= ?)";
            return db.query(instances, projection, selection, bind(selectionArgs, path.get(3), path.get(2)), null, null,
                    sortOrder);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String[] bind(String[] selectionArgs, String... windowArgs) {
        if (selectionArgs == null) {
            return windowArgs;
        }
        String[] all = new String[windowArgs.length + selectionArgs.length];
        System.arraycopy(windowArgs, 0, all, 0, windowArgs.length);
        System.arraycopy(selectionArgs, 0, all, windowArgs.length, selectionArgs.length);
        return all;
    }

    @Override
    protected String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("calendars") && !table.equals("events") && !table.equals("reminders")) {
            throw new IllegalArgumentException("Unknown calendar URI " + uri);
        }
        return table;
    }
}
