/*
 * Starts Splash and the screens next to it through the test base, then checks which activity each
 * start opens. The session prefs, the stub server's application version and deadline, the intro
 * pager, the crash handler and token refresh each decide a different route. route and updateDialog
 * poll with waitFor while moving the clock, then take the next started intent or the latest
 * dialog. Tests change shared state (the server store, prefs and GlobalConstants tokens), and the
 * version test puts the store back in finally.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateFormat;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.geox.branches.Branches;
import com.torremex.www.geox.storyboard.StoryBoardActivity;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.GregorianCalendar;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 launch, J2 intro, J7 crash report and J8 session, from Splash as the launcher starts it.
 */
public class StartJobsTest extends JobTestBase {

    /** Lets Splash's logo fade in and the version check answer; returns the screen it starts. */
    private static Intent route(Splash splash) {
        // Each poll moves the clock 100 ms so Splash's delayed steps can run.
        // peekNextStartedActivity leaves the intent queued, so nextStarted below can still take
        // it.
        waitFor("Splash's route", () -> {
            advance(100);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return nextStarted(splash);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static MaterialDialog updateDialog(Splash splash) {
        waitFor("the update dialog", () -> {
            advance(100);
            // The dialog must also be showing, so a dismissed dialog from an earlier Splash in the
            // same test does not end the wait.
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking the title makes sure this is the update dialog and not some other
        // MaterialDialog.
        assertEquals(splash.getString(R.string.ForceUpdateTitle_st), dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void launchRoutesBySession() throws Exception {
        // With no sign-in, Splash's route is the intro StoryBoardActivity.
        assertEquals(StoryBoardActivity.class.getName(), screen(route(start(Splash.class, null))));

        signIn(false);
        // Signed in but with no isCompleted pref, the route is CompleteProfile.
        assertEquals(CompleteProfile.class.getName(), screen(route(start(Splash.class, null))));

        UtilityHelper.putPref("isCompleted", "true", context());
        Intent master = route(start(Splash.class, null));
        assertEquals(Master.class.getName(), screen(master));
        // The extra's value is the literal string "openAppCount", the same as its key.
        assertEquals("openAppCount", master.getStringExtra("openAppCount"));

        // Offline the version check is skipped and the route still runs.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Master.class.getName(), screen(route(start(Splash.class, null))));
    }

    @Test
    public void newerVersionShowsUpdateDialog() {
        Store store = server.store();
        try {
            // Not forced: Cancel goes on to the intro.
            store.setApplicationVersion("10", false, "2020-01-01T00:00:00");
            Splash splash = start(Splash.class, null);
            updateDialog(splash).getActionButton(DialogAction.NEGATIVE).performClick();
            assertEquals(StoryBoardActivity.class.getName(), screen(route(splash)));

            // Forced with a deadline to come: the dialog names the day and Cancel goes on.
            store.setApplicationVersion("10", true, "2099-06-30T12:00:00");
            splash = start(Splash.class, null);
            MaterialDialog dialog = updateDialog(splash);
            // GregorianCalendar months count from 0, so 5 is June, matching "2099-06-30". The
            // expected text is ForceUpdateDesc_st, a space, then that day in the context's short
            // date format.
            String day = DateFormat.getDateFormat(splash).format(new GregorianCalendar(2099, 5, 30).getTime());
            assertEquals(splash.getString(R.string.ForceUpdateDesc_st) + " " + day, dialog.getContentView().getText().toString());
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            assertEquals(StoryBoardActivity.class.getName(), screen(route(splash)));

            // Forced, deadline passed: Cancel closes the app; Update opens the store page.
            store.setApplicationVersion("10", true, "2020-01-01T00:00:00");
            splash = start(Splash.class, null);
            updateDialog(splash).getActionButton(DialogAction.NEGATIVE).performClick();
            // The clock moves 2 s before the check, so a delayed finish still counts.
            advance(2000);
            assertTrue(splash.isFinishing());
            // Closing the app starts no other screen.
            assertNull(nextStarted(splash));
            splash = start(Splash.class, null);
            updateDialog(splash).getActionButton(DialogAction.POSITIVE).performClick();
            // Update opens the market URI carrying the app's package id.
            assertEquals("market://details?id=com.torremex.www.geox", nextStarted(splash).getDataString());
            assertTrue(splash.isFinishing());

            // Forced with no deadline, or one that cannot be read: Cancel closes the app.
            for (String last : new String[]{null, "30/06/2099"}) {
                store.setApplicationVersion("10", true, last);
                splash = start(Splash.class, null);
                updateDialog(splash).getActionButton(DialogAction.NEGATIVE).performClick();
                assertTrue(splash.isFinishing());
            }
        } finally {
            // Runs even when an assertion fails, so the forced version is not left in the store.
            store.setApplicationVersion("9", false, "2030-12-31T00:00:00");
        }
    }

    @Test
    public void introSlidesLeadToSignUp() {
        StoryBoardActivity intro = start(StoryBoardActivity.class, null);
        ViewPager pager = intro.findViewById(R.id.storyPager);
        assertTrue(texts(pager).contains(intro.getString(R.string.Intro1_st)));
        // Index 2 is the third slide. Advancing 1000 ms lets the page change settle before its
        // texts are read.
        pager.setCurrentItem(2);
        advance(1000);
        assertTrue(texts(pager).contains(intro.getString(R.string.Intro3_st)));

        // The start button opens SignUp and finishes the intro.
        intro.findViewById(R.id.storyStart).performClick();
        assertEquals(SignUp.class.getName(), screen(nextStarted(intro)));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void crashRestartsSplashWhichReportsIt() {
        StoryBoardActivity intro = start(StoryBoardActivity.class, null);
        // Calls the default handler the way an uncaught crash would. The asserts below show that
        // it restarts Splash with the crashed activity's simple name, finishes that activity and
        // kills the process. ShadowProcess only records the kill.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("slide failed"));
        Intent restart = nextStarted(intro);
        assertEquals(Splash.class.getName(), screen(restart));
        assertEquals("StoryBoardActivity", restart.getStringExtra("ClassName"));
        assertTrue(intro.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Reports already stored are counted first, so the new one is read at index before.
        int before = server.store().exceptions().size();
        // Starting Splash with the restart intent and its ClassName extra is what sends the
        // report.
        start(Splash.class, restart);
        waitFor("the crash report", () -> server.store().exceptions().size() > before);
        JsonObject report = server.store().exceptions().get(before);
        // The name is compared after trim, so whitespace around it in the report does not fail the
        // test.
        assertEquals("StoryBoardActivity", report.get("ClassName").getAsString().trim());
        assertTrue(report.get("StackTrace").getAsString().contains("IllegalStateException: slide failed"));
    }

    @Test
    public void rejectedTokenIsRefreshedElseLogsOut() throws Exception {
        signIn(true);  // the process's first call, through the application context

        // A token the server rejects makes the app refresh it before the branches load.
        GlobalConstants.AccessToken = "bearer expired";
        Branches branches = start(Branches.class, new Intent(context(), Branches.class).putExtra("Id", "1"));
        ListView list = branches.findViewById(R.id.listview);
        waitFor("the branches after a refresh", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The refreshed token replaces the old one and is saved under the AccessToken pref.
        assertNotEquals("bearer expired", GlobalConstants.AccessToken);
        assertEquals(GlobalConstants.AccessToken, UtilityHelper.getPref("AccessToken", context()));

        // A refused refresh logs out back to the start.
        GlobalConstants.AccessToken = "bearer expired";
        // An unknown session token makes the refresh itself be refused.
        GlobalConstants.SessionToken = "unknown";
        Branches refused = start(Branches.class, new Intent(context(), Branches.class).putExtra("Id", "1"));
        waitFor("the logout", () -> shadowOf(refused).peekNextStartedActivity() != null);
        Intent restart = nextStarted(refused);
        assertEquals(Splash.class.getName(), screen(restart));
        // CLEAR_TASK means the logout drops the back stack under the new Splash.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout clears the session token and the AccessToken and customerMobile prefs.
        assertNull(GlobalConstants.SessionToken);
        assertNull(UtilityHelper.getPref("AccessToken", context()));
        assertNull(UtilityHelper.getPref("customerMobile", context()));
    }
}
