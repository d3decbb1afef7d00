/*
 * Exercises debug logging to a file on external storage, saving and restoring preferences through
 * a backup file, and a sample two-tab activity, all under Robolectric on top of the shared AppTest
 * setup. The log test reads the file back through logText, which yields an empty string when the
 * file is absent, so each check for missing text also holds when nothing was ever written. The
 * settings tests drive FileSettingsManager through the open, save or load, close sequence in
 * saveAndLoad, and PreferencesManager through a save, a clear of the live preferences and a
 * conditional load.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import t3m.tools.AnotherT3MToolsActivity;
import t3m.tools.T3MToolsActivity;
import t3m.tools.YetAnotherT3MToolsActivity;
import t3m.tools.settingsManager.FileSettingsManager;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.tools.NudnikTools;
import velnoVik.nudnik.full.tools.PreferencesAccessor;
import velnoVik.nudnik.full.tools.PreferencesManager;

public class DebugLogAndToolsTest extends AppTest {

    /**
     * Built once per test instance from the storage root that the environment reports at
     * construction, so a later change of storage state does not move the path.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "T3MFiles/nudnik.log");

    private String logText() throws Exception {
        // ISO-8859-1 maps every byte to one char, so the zero-filled padding written later can be
        // read back without decoding errors.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "ISO-8859-1") : "";
    }

    @Test
    public void withDebugOnMessagesGoToTheLogFileOnTheSdCard() throws Exception {
        // Before the debug preference is set, logToFile writes nothing, which the assertion below
        // checks.
        NudnikTools.logToFile("quiet message", "Tag", Level.INFO, app);
        assertFalse(logText().contains("quiet message"));

        // The debug key in the shared preferences is what enables file output; commit stores it
        // synchronously before the next logToFile call.
        prefs().edit().putBoolean(app.getString(R.string.nudnik_debugIsOn), true).commit();
        NudnikTools.logToFile("scan done", "EventLookerService", Level.INFO, app);
        NudnikTools.logToFile("second line", "EventLookerService", Level.WARNING, app);
        String text = logText();
        // Each line reads level, space, a fixed prefix joined to the tag by a dot, a colon, the
        // message and a newline, as these checks show for INFO and WARNING.
        assertTrue(text.contains("INFO Nudnik.EventLookerService: scan done\n"));
        assertTrue(text.contains("WARNING Nudnik.EventLookerService: second line\n"));

        // A log over its 2000 KB limit is emptied before the next line (it used to recurse).
        Files.write(log.toPath(), new byte[2001 * 1024]);
        // The file now holds 2001 KB of zero bytes, one KB over the limit, so this call must empty
        // it first; the length check proves the old content is gone, since one short line stays
        // well under 1024 bytes.
        NudnikTools.logToFile("after the limit", "EventLookerService", Level.INFO, app);
        assertTrue(log.length() < 1024);
        assertTrue(logText().contains("after the limit"));

        // With the card marked removed the message must not be written; earlier lines remain, so
        // only the absence of this text is checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        NudnikTools.logToFile("no card", "EventLookerService", Level.INFO, app);
        assertFalse(logText().contains("no card"));
    }

    /**
     * Each phase opens the file in its own mode and closes it before the other starts; the
     * single-entry map is passed as a HashMap copy.
     */
    private static Map<String, ?> saveAndLoad(FileSettingsManager file, String keyword) throws Exception {
        file.openToWrite();
        file.SaveSettings(new HashMap<>(Collections.singletonMap("keyword", keyword)));
        file.close();
        file.openToRead();
        Map<String, ?> loaded = file.LoadSettings();
        file.close();
        return loaded;
    }

    @Test
    public void settingsBackupIsLoadedOnlyOnFirstNeed() {
        // Stores two values, saves them to the backup named PrefsFile, then clears the live
        // preferences so only the backup can restore them.
        PreferencesAccessor.setNotificationKeyword("meeting", app);
        PreferencesAccessor.setRepeatingAlertTimes(app, 3);
        new PreferencesManager().SavePreferences(app, "PrefsFile");
        prefs().edit().clear().commit();

        // With the preferences empty the load is needed and brings back the keyword and the repeat
        // count of 3.
        PreferencesManager.LoadPreferencesIfNeeded(app, "PrefsFile");
        assertEquals("meeting", PreferencesAccessor.getNotificationKeyword(app));
        assertEquals(3, PreferencesAccessor.getRepeatingAlertTimes(app));

        // Once preferences exist, a second load-if-needed must leave the newer value lunch in
        // place rather than restore meeting from the backup.
        PreferencesAccessor.setNotificationKeyword("lunch", app);
        PreferencesManager.LoadPreferencesIfNeeded(app, "PrefsFile");
        assertEquals("lunch", PreferencesAccessor.getNotificationKeyword(app));
    }

    @Test
    public void aSettingsFileHoldsTheLastSaveAlsoAfterClear() throws Exception {
        FileSettingsManager file = new FileSettingsManager();
        file.setFileName("settings");
        // A later save replaces the earlier one: the next load returns lunch, not meeting.
        saveAndLoad(file, "meeting");
        assertEquals("lunch", saveAndLoad(file, "lunch").get("keyword"));
        // After clear the same manager can still be opened, saved and read, and yields the newest
        // value.
        file.clear();
        assertEquals("dinner", saveAndLoad(file, "dinner").get("keyword"));
    }

    @Test
    public void t3mToolsSampleShowsItsTwoTabs() {
        // setupActivity runs create, start and resume, so the tab host has already built its first
        // tab's activity for the checks below.
        T3MToolsActivity tools = Robolectric.setupActivity(T3MToolsActivity.class);
        assertEquals("Hey Sam, Do you read me?", ((TextView) tools.findViewById(R.id.akai)).getText().toString());
        Activity first = tools.getLocalActivityManager().getCurrentActivity();
        assertTrue(first instanceof AnotherT3MToolsActivity);
        assertEquals("Hey Sam, Here as well?", ((TextView) first.findViewById(R.id.akai)).getText().toString());
        assertTrue(tools.getTabWidget().isShown());
        // Clicking the second tab's view makes the list activity current; its adapter holds five
        // items, the first being Lorem.
        tools.getTabWidget().getChildTabViewAt(1).performClick();
        YetAnotherT3MToolsActivity list = (YetAnotherT3MToolsActivity) tools.getLocalActivityManager().getCurrentActivity();
        ListView items = list.getListView();
        assertEquals(5, items.getAdapter().getCount());
        assertEquals("Lorem", items.getAdapter().getItem(0));
    }
}
