/*
 * Robolectric job tests for the screens a signed-in user reaches from Master's navigation drawer:
 * invite friends, the info and link screens, the contact form, the notification list, profile view
 * and edit, and the language switch. Each test signs in against the shared test server and opens a
 * screen, either from a drawer row or by starting it directly. It then drives the screen's views
 * and checks both the window's texts and what the server store recorded. The helpers chain as
 * follows: master seeds the language pref and starts Master, fromDrawer clicks a row, and next
 * checks the started intent's class before starting it. Several tests make the server fail or stop
 * mid-test, and one changes the default time zone inside a try block that restores it.
 */
package com.torremex.www.geox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 to J20: invite, info screens, contact us, notifications, profile and language, from Master. */
public class ProfileJobsTest extends JobTestBase {

    /** Master as a signed-in user reaches it, with the language Splash stored. */
    private static Master master() {
        // The pref is written before the activity starts, so Master reads the stored language on
        // its first creation, as it would after Splash.
        UtilityHelper.putPref("UserLanguage", "en", context());
        return start(Master.class, new Intent(context(), Master.class));
    }

    /** Taps the drawer row at position and starts the screen it opens. */
    private static <T extends Activity> T fromDrawer(Master master, int position, Class<T> type) {
        ((RecyclerView) master.findViewById(R.id.material_drawer_recycler_view))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        // Drawer positions used here are 1 profile, 2 invite, 4 contact, 5 connect, 6 gift, 7
        // benefits and 9 language, as each caller's class check confirms. The row must already be
        // laid out, or the view-holder lookup gives null.
        return next(master, type);
    }

    /**
     * The target class is checked first, and then the same intent is started, so its extras reach
     * the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static List<String> shown(Activity activity) {
        // Reads the texts from the whole window view tree, so an assertion does not depend on
        // which view holds a label.
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void inviteFriendsSharesTheCodeWithTheServerText() throws Exception {
        String mobile = signIn(true);
        // A stored "null" is taken as no code, so the screen asks Profile/GetUserCode.
        UtilityHelper.putPref("UserCode", "null", context());
        // Drawer row 2 opens the invite screen. Because the stored code counts as none, the screen
        // must fetch the code before it can show it.
        InviteFriends invite = fromDrawer(master(), 2, InviteFriends.class);
        // The code the server store issued for this number is what the screen should end up
        // showing.
        String code = server.store().userCode(mobile);
        waitFor("the code", () -> code.equals(text(invite, R.id.UserCode)));
        // Pending posted work runs before the whole window's texts are read.
        advance(1000);
        assertTrue(shown(invite).contains(code));
        // A one-element array lets the lambda pass the captured intent out, because a local used
        // inside a lambda must be effectively final.
        Intent[] shared = new Intent[1];
        // The click is repeated inside the wait, because a send made before the invite text has
        // arrived may not carry it. Each try reads the inner intent wrapped in the started
        // chooser's EXTRA_INTENT.
        waitFor("the invite text", () -> {
            invite.findViewById(R.id.sendButton).performClick();
            shared[0] = nextStarted(invite).getParcelableExtra(Intent.EXTRA_INTENT);
            return shared[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me on Geox");
        });
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        // The text must end with the code in spaced parentheses. For example, a code ABC123 ends
        // the text with " ( ABC123 )".
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).endsWith(" ( " + code + " )"));
        // The fetched code replaces the stored "null" in the prefs.
        assertEquals(code, UtilityHelper.getPref("UserCode", context()));
    }

    @Test
    public void infoScreensShowTheirTextsAndOpenTheLinks() throws Exception {
        // SignUp runs before any sign-in, so the language is set on the global directly rather
        // than through master().
        GlobalConstants.UserLanguage = "en";
        SignUp signUp = start(SignUp.class, new Intent(context(), SignUp.class));
        signUp.findViewById(R.id.termsText).performClick();
        SignUpRecourse terms = next(signUp, SignUpRecourse.class);
        assertEquals("Terms and Conditions", terms.getSupportActionBar().getTitle());
        // The terms screen loads a page whose address ends in PrivacyPolicy.html, even under the
        // terms title. The WebView shadow records the last URL it loaded.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("PrivacyPolicy.html"));

        signIn(true);
        Master master = master();
        // Both screens are opened from the same Master and neither is finished, so one shared
        // advance serves the text checks on both.
        Activity gift = fromDrawer(master, 6, GiftActivity.class);
        Activity benefits = fromDrawer(master, 7, BenefitsActivity.class);
        advance(500);
        assertTrue(shown(gift).containsAll(Arrays.asList("Gifting", gift.getString(R.string.GiftDesc_st))));
        // The benefits description is read through the gift activity's resources, which give the
        // same string table.
        assertTrue(shown(benefits).containsAll(Arrays.asList("Benefits", gift.getString(R.string.BenefitsDesc_st))));
        ConnectWithUs connect = fromDrawer(master, 5, ConnectWithUs.class);
        // The connect screen needs more time before its icons are checked.
        advance(1250);
        assertEquals("https://www.instagram.com/examplestore/", link(connect, R.id.insta_icon));
        assertEquals("https://www.facebook.com/ExampleStore/", link(connect, R.id.face_icon));
    }

    /** Taps a shown link icon and gives the address its ACTION_VIEW intent opens. */
    private static String link(Activity screen, int icon) {
        // performClick fires a listener even on a hidden view, so visibility is checked on its
        // own.
        assertEquals(View.VISIBLE, screen.findViewById(icon).getVisibility());
        screen.findViewById(icon).performClick();
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // getDataString gives the intent's URI as text, which callers compare against the full
        // address.
        return view.getDataString();
    }

    @Test
    public void contactUsShowsTheNumberAndSendsTheMessage() throws Exception {
        String mobile = signIn(true);
        ContactUs contact = fromDrawer(master(), 4, ContactUs.class);
        // The call number is filled from the server, so the wait ends once it matches.
        waitFor("the call number", () -> text(contact, R.id.CallImage).equals("065550100"));
        advance(500);
        assertTrue(shown(contact).contains("065550100"));
        // Both errors are null, so the result reads "null null": both fields passed and the send
        // went out. The padded e-mail stays in the field as it was typed.
        assertEquals("null null", refused(contact, " sami@example.com ", "Please open a branch in Irbid."));
        // The wait ends when the message field is emptied, which the test takes as the sent
        // answer.
        waitFor("the thanks", () -> text(contact, R.id.messageEdit).isEmpty());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(contact.getString(R.string.thanksWeWillContact_st)));
        // The newest stored message is the last one in the list.
        JsonObject kept = server.store().messages().get(server.store().messages().size() - 1);
        // The stored mobile carries a leading +, and the e-mail arrives trimmed even though it was
        // typed with spaces.
        assertEquals("+" + mobile + " sami@example.com Please open a branch in Irbid.", kept.get("MobileNumber").getAsString()
                + " " + kept.get("Email").getAsString() + " " + kept.get("Message").getAsString());

        // Left with back before the answer comes, the screen shows no thanks.
        ContactUs left = start(ContactUs.class, new Intent(context(), ContactUs.class));
        assertEquals("null null", refused(left, "sami@example.com", "Hello again"));
        // The loading dialog the send opened is kept, so its dismissal can be checked after back.
        Dialog loading = ShadowDialog.getLatestDialog();
        left.onBackPressed();
        waitFor("the answer", () -> !loading.isShowing());
        // The latest dialog is still the loading one, so no thanks dialog was opened on the screen
        // that was left.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactUsRefusesAnEmptyOrMalformedEmailAndAnEmptyMessage() throws Exception {
        String mobile = signIn(true);
        ContactUs contact = start(ContactUs.class, new Intent(context(), ContactUs.class));
        // A blank e-mail gives the empty-field error. The message passes, so its null error prints
        // as the trailing "null".
        assertEquals("Please enter your e-mail null", refused(contact, " ", "Hello"));
        // An address with no part after the domain name is refused as malformed, and refused
        // checks that the field was emptied.
        assertEquals("Please enter a valid e-mail null", refused(contact, "sami@example", "Hello"));
        // A message of spaces only counts as empty, while the e-mail passes.
        assertEquals("null Please write a message", refused(contact, "sami@example.com", "   "));
        advance(1000);
        // No stored message ends with this user's number, so none of the three refused sends
        // reached the server.
        for (JsonObject m : server.store().messages()) {
            assertFalse(m.get("MobileNumber").getAsString().endsWith(mobile));
        }
    }

    /** Sends the fields and gives the errors shown under e-mail and message; a refused e-mail is emptied. */
    private static String refused(ContactUs contact, String email, String message) {
        ((EditText) contact.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) contact.findViewById(R.id.messageEdit)).setText(message);
        contact.findViewById(R.id.sendButton).performClick();
        // An error on the e-mail layout means the field was emptied. With no error, the typed text
        // stays as it was.
        CharSequence emailError = ((TextInputLayout) contact.findViewById(R.id.emailInput)).getError();
        assertEquals(emailError == null ? email : "", text(contact, R.id.emailEdit));
        // A null error prints as "null", so the joined answer shows which check failed. For
        // example, "null Please write a message" means only the message was refused.
        return emailError + " " + ((TextInputLayout) contact.findViewById(R.id.messageInput)).getError();
    }

    @Test
    public void notificationsShowUnreadApartMarkReadAndOpenTheOrder() throws Exception {
        String mobile = signIn(true);
        // One placed order gives this user one notification, the only row the list should show.
        placeOrder("101", "1011", 1, "1");
        Master master = master();
        master.findViewById(R.id.notification).performClick();
        Notifications notifications = next(master, Notifications.class);
        ListView list = notifications.findViewById(R.id.notificationlistview);
        waitFor("the notification", () -> list.getChildCount() == 1);
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Order received", title.getText().toString());
        // An unread row is drawn in black.
        assertEquals(notifications.getColor(R.color.black), title.getCurrentTextColor());
        // The click goes through the list's item listener, which opens the order's details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStarted(notifications);
        assertEquals(OrderDetails.class.getName(), opened.getComponent().getClassName());
        // The extra carries the id of the user's first and only order.
        assertEquals(server.store().orders(mobile).get(0).get("Id").getAsString(), opened.getStringExtra("Id"));
        // Opening the row also marks it read on the server, and the wait covers that call.
        waitFor("the notification read", () -> server.store().notifications(mobile).get(0).get("IsReaded").getAsBoolean());
        advance(100);
        // The row is looked up again, because the list may have rebound it after the read state
        // changed. A read row turns gray.
        title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals(notifications.getColor(R.color.gray), title.getCurrentTextColor());
    }

    @Test
    public void notificationsPageOnToTheEndAndOpenTheRewards() throws Exception {
        String mobile = signIn(true);
        // Eleven orders plus one redeemed reward give twelve notifications, more than the first
        // page of ten.
        for (int i = 0; i < 11; i++) {
            placeOrder("101", "1011", 2, "1");
        }
        api().redeemReward("1", GlobalConstants.AccessToken, "2").execute();
        // A device ahead of UTC shows the server's UTC times moved on by its whole offset, once.
        TimeZone zone = TimeZone.getDefault();
        // A zone ahead of UTC makes the time shift visible. The old default is restored in
        // finally, so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // An error status on the first page closes the screen.
            serverAnswers(500);
            Notifications failed = start(Notifications.class, new Intent(context(), Notifications.class));
            waitFor("the screen closed", failed::isFinishing);
            // The screen is pointed back at the running server before the working run.
            useServer(server.baseUrl());
            // The expected text is computed on its own: the stored UTC stamp is parsed, then
            // formatted in the device zone with kk hours, which run from 1 to 24.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String local = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(
                    utc.parse(server.store().notifications(mobile).get(11).get("CreationDate").getAsString()));
            Notifications notifications = start(Notifications.class, new Intent(context(), Notifications.class));
            ListView list = notifications.findViewById(R.id.notificationlistview);
            // Ten rows make the first page.
            waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            assertEquals(local, text(list.getChildAt(0), R.id.time));
            // A next page that fails, with an error status or no network, stops the spinner and
            // is asked for again (loadMore, as binding one of the last rows calls it).
            ProgressBar progress = notifications.findViewById(R.id.progressBar);
            // The loop runs once with an error status and once with the server stopped. Each time
            // the progress bar must end up gone.
            for (int status : new int[]{500, 0}) {
                if (status == 0) serverGone(); else serverAnswers(status);
                // loadMore is called directly to ask for the next page without scrolling.
                notifications.loadMore();
                waitFor("the failed page", () -> progress.getVisibility() == View.GONE);
            }
            useServer(server.baseUrl());
            // Binding one of the last two rows asks for the next page; the third page is empty.
            for (int last : new int[]{9, 11}) {
                list.setSelection(last);
                advance(100);
                waitFor("the next page", () -> list.getAdapter().getCount() == 12);
            }
            advance(1000);
            // After more time, the empty third page has still added nothing.
            assertEquals(12, list.getAdapter().getCount());
            // Scrolling back to the top rebinds the first row, so its title and time can be read
            // again.
            list.setSelection(0);
            advance(100);
            assertEquals("Reward redeemed", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
            assertEquals(local, text(list.getChildAt(0), R.id.time));
            list.performItemClick(list.getChildAt(0), 0, 0);
            // A reward notification opens the rewards list instead of an order.
            assertEquals(RewardsListActivity.class.getName(), nextStarted(notifications).getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
        // The read flag is checked only after the zone is restored, on the reward's entry at index
        // 11.
        waitFor("the reward's notification read", () -> server.store().notifications(mobile).get(11).get("IsReaded").getAsBoolean());
    }

    /** Signs in with the profile as CompleteProfile left it (single, male, Amman, Sweifieh, no birthday). */
    private static String signInCompleted() throws Exception {
        String mobile = signIn(true);
        // AreaId 2 is the area EditProfile later shows by name, and CityId 1 is the starting city
        // that the edit test changes.
        api().updateProfile(json("{'FirstName':'Sami','LastName':'Haddad','MaritalStatusId':'1','Gender':'1','CountryId':'113',"
                + "'CityId':'1','AreaId':'2'}"), GlobalConstants.AccessToken, "2").execute();
        return mobile;
    }

    /** EditProfile as the profile screen opens it, once its cities have come. */
    private static EditProfile editProfile(ProfileActivity profile) {
        // The full name filled in marks that the profile has come from the server.
        waitFor("the profile", () -> text(profile, R.id.FullNameTextView).equals("Sami Haddad"));
        profile.findViewById(R.id.editProfile).performClick();
        EditProfile edit = next(profile, EditProfile.class);
        Spinner cities = edit.findViewById(R.id.CitySpinner);
        // Four entries in the city spinner mark the cities list as loaded.
        waitFor("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        // The spinner's selection and the area text settle before the caller reads them.
        advance(100);
        return edit;
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // A spinner tells its listener about a new selection only after a looper pass, so time is
        // advanced.
        advance(100);
    }

    @Test
    public void editProfileSavesAndTheProfileShowsTheChange() throws Exception {
        String mobile = signInCompleted();
        ProfileActivity profile = fromDrawer(master(), 1, ProfileActivity.class);
        EditProfile edit = editProfile(profile);
        // The stored area id is shown by its name.
        assertEquals("Sweifieh", text(edit, R.id.AreaEditText));
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Rami");
        ((EditText) edit.findViewById(R.id.LastName)).setText("Khoury");
        // The birthday field adds the date picker fragment, and the test then answers through
        // onDateSet, as the picker would.
        edit.findViewById(R.id.birthday).performClick();
        advance(100);
        assertTrue(edit.dpd.isAdded());
        // Months here are zero-based, so 2 is March, which is saved as 1992-03-14.
        edit.onDateSet(edit.dpd, 1992, 2, 14);
        select(edit, R.id.GenderSpinner, 2);
        select(edit, R.id.CitySpinner, 2);
        // Changing the city clears the area that was chosen before.
        assertEquals("", text(edit, R.id.AreaEditText));
        edit.findViewById(R.id.AreaEditText).performClick();
        // The area pick is a round trip: the started intent opens AreaActivity, its only row is
        // clicked, and its result is fed back to EditProfile as RESULT_OK.
        Intent pick = nextStarted(edit);
        AreaActivity areas = start(AreaActivity.class, pick);
        ListView list = areas.findViewById(R.id.searchList);
        waitFor("the areas of Irbid", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("University Street", text(edit, R.id.AreaEditText));
        edit.findViewById(R.id.buttonSave).performClick();
        // The save finishes EditProfile with RESULT_OK, which the profile screen uses to reload.
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject p = server.store().profile(mobile);
        // The gender and ids are JSON numbers printed as they are, so "2 2 4" is Gender, CityId
        // and AreaId.
        assertEquals("Rami Khoury 1992-03-14T00:00:00 2 2 4", p.get("FirstName").getAsString() + " " + p.get("LastName").getAsString()
                + " " + p.get("BirthDate").getAsString() + " " + p.get("Gender") + " " + p.get("CityId") + " " + p.get("AreaId"));
        // The result is handed to ProfileActivity by hand, with EditProfile's own intent used as
        // the request.
        shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        waitFor("the new profile", () -> text(profile, R.id.FullNameTextView).equals("Rami Khoury"));
        advance(250);
        // Gender 2 shows as Female and marital status 1 shows as Single.
        assertTrue(shown(profile).containsAll(Arrays.asList("Rami Khoury", "1992-03-14", "Female", "Single", "Irbid", "University Street")));
    }

    @Test
    public void editProfileRefusesMissingFieldsAndStaysOpenOnAFailedSave() throws Exception {
        String mobile = signInCompleted();
        EditProfile edit = editProfile(start(ProfileActivity.class, new Intent(context(), ProfileActivity.class)));
        EditText first = edit.findViewById(R.id.FirstName);
        first.setText(" ");
        // A name of one space is refused as empty.
        edit.findViewById(R.id.buttonSave).performClick();
        first.setText("Rami");
        edit.findViewById(R.id.buttonSave).performClick();  // no birthday yet
        // Gender position 0 counts as not chosen, so the third save is refused even with a
        // birthday set.
        select(edit, R.id.GenderSpinner, 0);
        edit.onDateSet(edit.dpd, 1992, 2, 14);
        edit.findViewById(R.id.buttonSave).performClick();
        advance(1000);
        // None of the three refused saves closed the screen, showed a toast or changed the stored
        // name.
        assertFalse(edit.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Sami", server.store().profile(mobile).get("FirstName").getAsString());

        // With a valid gender, the next save passes the checks and reaches the network.
        select(edit, R.id.GenderSpinner, 2);
        // A server that has stopped: the save fails as with no network.
        serverGone();
        edit.findViewById(R.id.buttonSave).performClick();
        // The failed call shows the generic failure toast.
        waitFor("the failure", () -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // Even long after the failure, the screen stays open and keeps the typed name for a retry.
        advance(10000);
        assertFalse(edit.isFinishing());
        assertEquals("Rami", first.getText().toString());
    }

    @Test
    public void profileShowsDatesWithoutATimeAndOfflineClosesOnlyThroughOk() throws Exception {
        signIn(true);
        // A server that sends the dates with no time part.
        serverReplies("{'FirstName':'Sami','LastName':'Haddad','GenderType':1,'MeritalStatusType':2,'BirthDate':'1990-05-01',"
                + "'WifeBirthdate':'1991-06-02','AnniversaryDate':'2015-07-03'}");
        ProfileActivity profile = start(ProfileActivity.class, new Intent(context(), ProfileActivity.class));
        waitFor("the profile", () -> text(profile, R.id.FullNameTextView).equals("Sami Haddad"));
        advance(250);
        // Dates sent with no time part are shown as they were sent.
        assertTrue(shown(profile).containsAll(Arrays.asList("1990-05-01", "1991-06-02", "2015-07-03")));

        // Offline, back leaves the no-connection dialog up; OK closes it and the screen.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the screen opens a no-connection dialog as it starts.
        ProfileActivity offline = start(ProfileActivity.class, new Intent(context(), ProfileActivity.class));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        // Back does not dismiss the dialog, so it stays up.
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Only the positive button closes the dialog and finishes the screen.
        assertTrue(offline.isFinishing());
    }

    @Test
    public void languageSwitchesToArabicOnceTheServerAnswers() throws Exception {
        String mobile = signIn(true);
        ChangeLanguageSettings language = fromDrawer(master(), 9, ChangeLanguageSettings.class);
        advance(750);
        // English is the current language, so its button is disabled.
        assertFalse(language.findViewById(R.id.EnglishButton).isEnabled());
        language.findViewById(R.id.ArabicButton).performClick();
        Intent[] next = new Intent[1];
        // Master is started again only after the server has answered.
        waitFor("Master again", () -> (next[0] = nextStarted(language)) != null);
        // The server stores the new language as "1"; English is sent as "2" elsewhere in these
        // tests.
        assertEquals("1", server.store().language(mobile));
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", context()));
        Master master = start(Master.class, next[0]);
        Configuration arabic = new Configuration();
        // The expected label is read through a context set to the ar locale, so it does not depend
        // on the test's own locale.
        arabic.setLocale(new Locale("ar"));
        assertTrue(shown(master).contains(context().createConfigurationContext(arabic).getString(R.string.Home_st)));
        // The English label must be gone, so the whole screen has switched language.
        assertFalse(shown(master).contains("Home"));
    }
}
