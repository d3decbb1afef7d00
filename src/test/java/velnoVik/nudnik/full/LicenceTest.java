/*
 * Checks when the full version is allowed: a one-month trial counted from the stored install time,
 * then the answer of a separate key app delivered through the LicenseCheckerSuccess and
 * LicenseCheckerFail receivers. trialStartedMonthsAgo moves the install time just inside or just
 * outside the month. The trial-ended notification is looked up by its id through the notification
 * manager shadow, and both refusal screens are clicked through to check where they lead.
 */
package velnoVik.nudnik.full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import velnoVik.nudnik.R;
import velnoVik.nudnik.full.gui.LicenseFailedActivity;
import velnoVik.nudnik.full.gui.TrialPeriodEndedActivity;
import velnoVik.nudnik.full.receivers.LicenseCheckerFail;
import velnoVik.nudnik.full.receivers.LicenseCheckerSuccess;
import velnoVik.nudnik.full.tools.PreferencesAccessor;

public class LicenceTest extends AppTest {

    private static final int TRIAL_ENDED_NOTIF_ID = 123546;

    /**
     * A positive plus leaves that many milliseconds of trial; a negative one puts the start that
     * far beyond the month.
     */
    private void trialStartedMonthsAgo(int months, long plus) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -months);
        PreferencesAccessor.setInstallDateTime(app, start.getTimeInMillis() + plus);
    }

    private Notification trialEnded() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(TRIAL_ENDED_NOTIF_ID);
    }

    @Test
    public void aMonthOfTrialFromFirstRunThenTheAbsentKeyAppRefuses() {
        // A first run records an install time, so the trial is active at once.
        assertTrue(PreferencesAccessor.isFullVersion(app));
        assertTrue(PreferencesAccessor.getInstallDateTime(app) > 0);
        // Started a month minus an hour ago, an hour of trial is left.
        trialStartedMonthsAgo(1, HOUR);
        assertTrue("an hour of trial left", PreferencesAccessor.isFullVersion(app));

        // Started a month and a minute ago, the trial is over; the check posts a notification
        // whose content intent opens TrialPeriodEndedActivity.
        trialStartedMonthsAgo(1, -MINUTE);
        assertFalse(PreferencesAccessor.isFullVersion(app));
        Intent opens = shadowOf(trialEnded().contentIntent).getSavedIntent();
        assertEquals(TrialPeriodEndedActivity.class.getName(), opens.getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notifications are cancelled a second check still refuses but posts nothing
        // new, so the user is told only once.
        assertFalse(PreferencesAccessor.isFullVersion(app));
        assertNull("told once", trialEnded());
    }

    @Test
    public void aTrialStartInTheFutureIsRefused() {
        // An install time two hours ahead of now is refused.
        PreferencesAccessor.setInstallDateTime(app, Calendar.getInstance().getTimeInMillis() + 2 * HOUR);
        assertFalse(PreferencesAccessor.isFullVersion(app));
    }

    @Test
    public void theKeyAppsAnswerDecides() {
        // Two months ago lies outside the trial, so only the key app's answer can grant the full
        // version.
        trialStartedMonthsAgo(2, 0);
        // Any value other than the expected keyword under the completion key leaves the version
        // refused.
        Intent answer = new Intent().putExtra(t3m.tools.T3MConsts.LicenseCheckCompletedKey, "not the keyword");
        new LicenseCheckerSuccess().onReceive(app, answer);
        assertFalse(PreferencesAccessor.isFullVersion(app));

        answer.putExtra(t3m.tools.T3MConsts.LicenseCheckCompletedKey, t3m.tools.T3MConsts.LicenseCheckCompletedKeyword);
        new LicenseCheckerSuccess().onReceive(app, answer);
        assertTrue(PreferencesAccessor.isFullVersion(app));

        // A failure broadcast revokes the grant and starts LicenseFailedActivity.
        new LicenseCheckerFail().onReceive(app, answer);
        assertFalse(PreferencesAccessor.isFullVersion(app));
        assertEquals(LicenseFailedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trialEndedAndLicenceFailedScreensLeadToTheKeyApp() {
        TrialPeriodEndedActivity ended = Robolectric.setupActivity(TrialPeriodEndedActivity.class);
        ended.findViewById(R.id.button_downloadKeyApp).performClick();
        // The download button starts an activity whose data is a store search for the key app's
        // package.
        assertEquals("market://search?q=pname:velnoVik.nudnik.key", shadowOf(ended).getNextStartedActivity().getData().toString());
        ended.findViewById(R.id.button_dismiss).performClick();
        assertTrue(ended.isFinishing());

        LicenseFailedActivity failed = Robolectric.setupActivity(LicenseFailedActivity.class);
        // The mail button starts ACTION_SEND with a fixed subject; check-again finishes the
        // screen.
        failed.findViewById(R.id.button_send_mail).performClick();
        Intent mail = shadowOf(failed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Nudnik License Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        failed.findViewById(R.id.button_check_again).performClick();
        assertTrue(failed.isFinishing());
    }
}
