package com.torremex.www.geox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.torremex.www.geox.items.NotificationItems;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.restful.APIWorker;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 to J20: invite friends, the info screens, contact us, notifications, profile and language,
 * each from Master's drawer or notification icon.
 */
public class ProfileJobsTest extends JobTestBase {

    /** Master as a signed-in user reaches it, with the language Splash stored. */
    private static Master master() {
        // The merged manifest of a Gradle build declares Picasso's provider; ours does not yet.
        Robolectric.setupContentProvider(PicassoProvider.class);
        UtilityHelper.putPref("UserLanguage", "en", context());
        return start(Master.class, new Intent(context(), Master.class));
    }

    /** Taps the drawer row at position and starts the screen it opens. */
    private static <T extends Activity> T fromDrawer(Master master, int position, Class<T> type) {
        RecyclerView rows = master.findViewById(R.id.material_drawer_recycler_view);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(master, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static APIWorker api() {
        return RetrofitClient.getInstance(context()).getAPIWorker();
    }

    private static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
    }

    /** A pick-up order of the Family Box, with the body CheckOutOrder builds. */
    private static void placeOrder(int quantity) throws Exception {
        api().addOrderWithOptions(json("{\"OrderItems\":[{\"CategoryId\":\"1\",\"BrandId\":\"1\",\"ItemID\":\"101\","
                + "\"Quantity\":\"" + quantity + "\",\"PriceId\":\"1011\",\"SpecialInstructions\":\"\","
                + "\"OrderItemOptions\":[]}],\"SpecialInstructions\":\"\",\"PaymentsType\":\"1\","
                + "\"OrderDeliveryMethod\":\"2\",\"BranchId\":\"1\"}"), GlobalConstants.AccessToken, "2").execute();
    }

    /** Points the app at a server that has stopped, so its calls fail as with no network. */
    private static void serverGone() throws Exception {
        StubServer gone = StubServer.start(0);
        gone.stop();
        RetrofitClient.BASE_URL = gone.baseUrl();
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteFriendsSharesTheCodeWithTheServerText() throws Exception {
        String mobile = signIn(true);
        // A stored "null" is taken as no code, so the screen asks Profile/GetUserCode.
        UtilityHelper.putPref("UserCode", "null", context());
        InviteFriends invite = fromDrawer(master(), 2, InviteFriends.class);
        String code = server.store().userCode(mobile);
        waitFor("the code", () -> code.equals(text(invite, R.id.UserCode)));
        advance(1000);
        assertTrue(texts(invite.getWindow().getDecorView()).contains(code));
        final Intent[] shared = new Intent[1];
        waitFor("the invite text", () -> {
            invite.findViewById(R.id.sendButton).performClick();
            Intent chooser = nextStarted(invite);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shared[0] = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            return shared[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me on Geox");
        });
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).endsWith(" ( " + code + " )"));
        assertEquals(code, UtilityHelper.getPref("UserCode", context()));
    }

    @Test
    public void infoScreensShowTheirTextsAndOpenTheLinks() throws Exception {
        GlobalConstants.UserLanguage = "en";
        SignUp signUp = start(SignUp.class, new Intent(context(), SignUp.class));
        signUp.findViewById(R.id.termsText).performClick();
        SignUpRecourse terms = next(signUp, SignUpRecourse.class);
        assertEquals("Terms and Conditions", terms.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("PrivacyPolicy.html"));

        signIn(true);
        Master master = master();
        Activity gift = fromDrawer(master, 6, GiftActivity.class);
        Activity benefits = fromDrawer(master, 7, BenefitsActivity.class);
        advance(500);
        assertTrue(texts(gift.getWindow().getDecorView()).containsAll(Arrays.asList("Gifting", gift.getString(R.string.GiftDesc_st))));
        assertTrue(texts(benefits.getWindow().getDecorView()).containsAll(Arrays.asList("Benefits",
                benefits.getString(R.string.BenefitsDesc_st))));
        ConnectWithUs connect = fromDrawer(master, 5, ConnectWithUs.class);
        advance(1250);
        String[][] links = {{"" + R.id.insta_icon, "https://www.instagram.com/examplestore/"},
                {"" + R.id.face_icon, "https://www.facebook.com/ExampleStore/"}};
        for (String[] link : links) {
            View icon = connect.findViewById(Integer.parseInt(link[0]));
            assertEquals(View.VISIBLE, icon.getVisibility());
            icon.performClick();
            Intent view = nextStarted(connect);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    @Test
    public void contactUsShowsTheNumberAndSendsTheMessage() throws Exception {
        String mobile = signIn(true);
        ContactUs contact = fromDrawer(master(), 4, ContactUs.class);
        waitFor("the call number", () -> text(contact, R.id.CallImage).equals("065550100"));
        advance(500);
        contact.findViewById(R.id.CallImage).performClick();
        assertEquals("tel:065550100", nextStarted(contact).getDataString());
        ((EditText) contact.findViewById(R.id.emailEdit)).setText(" sami@example.com ");
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Please open a branch in Irbid.");
        contact.findViewById(R.id.sendButton).performClick();
        waitFor("the thanks", () -> text(contact, R.id.messageEdit).isEmpty());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(contact.getString(R.string.thanksWeWillContact_st)));
        assertEquals("", text(contact, R.id.emailEdit));
        JsonObject kept = server.store().messages().get(server.store().messages().size() - 1);
        assertEquals("+" + mobile, kept.get("MobileNumber").getAsString());
        assertEquals("sami@example.com", kept.get("Email").getAsString());
        assertEquals("Please open a branch in Irbid.", kept.get("Message").getAsString());
    }

    @Test
    public void contactUsRefusesAnEmptyOrMalformedEmailAndAnEmptyMessage() throws Exception {
        String mobile = signIn(true);
        ContactUs contact = start(ContactUs.class, new Intent(context(), ContactUs.class));
        EditText email = contact.findViewById(R.id.emailEdit);
        EditText message = contact.findViewById(R.id.messageEdit);
        TextInputLayout emailInput = contact.findViewById(R.id.emailInput);
        TextInputLayout messageInput = contact.findViewById(R.id.messageInput);
        String[][] cases = {{"  ", "Hello", "" + R.string.pleaseAddEmail_st}, {"sami@example", "Hello", "" + R.string.pleaseAddValidEmail_st},
                {"sami@example.com", "   ", "" + R.string.pleaseAddaMessage_st}};
        for (String[] c : cases) {
            email.setText(c[0]);
            message.setText(c[1]);
            contact.findViewById(R.id.sendButton).performClick();
            TextInputLayout refused = c[1].trim().isEmpty() ? messageInput : emailInput;
            assertEquals(contact.getString(Integer.parseInt(c[2])), "" + refused.getError());
            assertNull((refused == emailInput ? messageInput : emailInput).getError());
            assertEquals("", (refused == emailInput ? email : message).getText().toString());
        }
        advance(1000);
        for (JsonObject m : server.store().messages()) {
            assertFalse(m.get("MobileNumber").getAsString().endsWith(mobile));
        }
    }

    @Test
    public void notificationsShowUnreadApartMarkReadAndOpenTheOrder() throws Exception {
        String mobile = signIn(true);
        placeOrder(1);
        Notifications notifications = next(clickNotifications(master()), Notifications.class);
        ListView list = notifications.findViewById(R.id.notificationlistview);
        waitFor("the notification", () -> list.getChildCount() == 1);
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Order received", title.getText().toString());
        assertEquals(notifications.getColor(R.color.black), title.getCurrentTextColor());
        list.performItemClick(list.getChildAt(0), 0, 0);
        String order = server.store().orders(mobile).get(0).get("Id").getAsString();
        Intent opened = nextStarted(notifications);
        assertEquals(OrderDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(order, opened.getStringExtra("Id"));
        waitFor("the notification read", () -> server.store().notifications(mobile).get(0).get("IsReaded").getAsBoolean());
        advance(100);
        title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals(notifications.getColor(R.color.gray), title.getCurrentTextColor());
    }

    private static Master clickNotifications(Master master) {
        master.findViewById(R.id.notification).performClick();
        return master;
    }

    @Test
    public void notificationsPageOnToTheEndAndOpenTheRewards() throws Exception {
        String mobile = signIn(true);
        for (int i = 0; i < 11; i++) {
            placeOrder(2);
        }
        api().redeemReward("1", GlobalConstants.AccessToken, "2").execute();
        List<JsonObject> kept = server.store().notifications(mobile);
        assertEquals(12, kept.size());
        UtilityHelper.putPref("UserLanguage", "en", context());
        Notifications notifications = start(Notifications.class, new Intent(context(), Notifications.class));
        ListView list = notifications.findViewById(R.id.notificationlistview);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        for (int last : new int[]{9, 11}) {
            list.setSelection(last);
            advance(100);
            waitFor("the next page", () -> list.getAdapter().getCount() == 12);
        }
        advance(1000);
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            NotificationItems.NotificationList row = (NotificationItems.NotificationList) list.getAdapter().getItem(i);
            assertEquals(kept.get(11 - i).get("Id").getAsInt(), (int) row.getId());
        }
        list.setSelection(0);
        advance(100);
        assertEquals("Reward redeemed", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(RewardsListActivity.class.getName(), nextStarted(notifications).getComponent().getClassName());
        waitFor("the reward notification read", () -> server.store().notifications(mobile).get(11).get("IsReaded").getAsBoolean());
        assertFalse(server.store().notifications(mobile).get(10).get("IsReaded").getAsBoolean());
    }

    /** The profile as CompleteProfile left it: single, male, in Amman, Sweifieh, with no birthday. */
    private static void completeProfile() throws Exception {
        api().updateProfile(json("{\"FirstName\":\"Sami\",\"LastName\":\"Haddad\",\"MaritalStatusId\":\"1\",\"Gender\":\"1\","
                + "\"CountryId\":\"113\",\"CityId\":\"1\",\"AreaId\":\"2\"}"), GlobalConstants.AccessToken, "2").execute();
    }

    /** EditProfile as the profile screen opens it, once its cities have come. */
    private static EditProfile editProfile(ProfileActivity profile) {
        waitFor("the profile", () -> text(profile, R.id.FullNameTextView).equals("Sami Haddad"));
        profile.findViewById(R.id.editProfile).performClick();
        EditProfile edit = next(profile, EditProfile.class);
        Spinner cities = edit.findViewById(R.id.CitySpinner);
        waitFor("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        advance(100);
        return edit;
    }

    @Test
    public void editProfileSavesAndTheProfileShowsTheChange() throws Exception {
        String mobile = signIn(true);
        completeProfile();
        ProfileActivity profile = fromDrawer(master(), 1, ProfileActivity.class);
        EditProfile edit = editProfile(profile);
        assertEquals("Sweifieh", text(edit, R.id.AreaEditText));
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Rami");
        ((EditText) edit.findViewById(R.id.LastName)).setText("Khoury");
        edit.onDateSet(edit.dpd, 1992, 2, 14);
        ((Spinner) edit.findViewById(R.id.GenderSpinner)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.CitySpinner)).setSelection(2);
        advance(100);
        assertEquals("", text(edit, R.id.AreaEditText));
        edit.findViewById(R.id.AreaEditText).performClick();
        Intent pick = nextStarted(edit);
        AreaActivity areas = start(AreaActivity.class, pick);
        ListView list = areas.findViewById(R.id.searchList);
        waitFor("the areas of Irbid", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("University Street", text(edit, R.id.AreaEditText));
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject kept = server.store().profile(mobile);
        assertEquals("Rami Khoury 1992-03-14T00:00:00 2 2 4", kept.get("FirstName").getAsString() + " " + kept.get("LastName").getAsString()
                + " " + kept.get("BirthDate").getAsString() + " " + kept.get("Gender") + " " + kept.get("CityId") + " " + kept.get("AreaId"));
        shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        waitFor("the new profile", () -> text(profile, R.id.FullNameTextView).equals("Rami Khoury"));
        advance(250);
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("Rami Khoury", "1992-03-14", "Female",
                "Single", "Irbid", "University Street")));
    }

    @Test
    public void editProfileRefusesMissingFieldsAndStaysOpenOnAFailedSave() throws Exception {
        String mobile = signIn(true);
        completeProfile();
        UtilityHelper.putPref("UserLanguage", "en", context());
        EditProfile edit = editProfile(start(ProfileActivity.class, new Intent(context(), ProfileActivity.class)));
        EditText first = edit.findViewById(R.id.FirstName);
        first.setText(" ");
        edit.findViewById(R.id.buttonSave).performClick();
        first.setText("Rami");
        edit.findViewById(R.id.buttonSave).performClick();
        ((Spinner) edit.findViewById(R.id.GenderSpinner)).setSelection(0);
        edit.onDateSet(edit.dpd, 1992, 2, 14);
        edit.findViewById(R.id.buttonSave).performClick();
        advance(1000);
        assertFalse(edit.isFinishing());
        assertEquals("Sami", server.store().profile(mobile).get("FirstName").getAsString());
        ((Spinner) edit.findViewById(R.id.GenderSpinner)).setSelection(2);
        advance(100);
        serverGone();
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor("the failure", () -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));
        advance(10000);
        assertFalse(edit.isFinishing());
        assertEquals("Rami", first.getText().toString());
    }

    @Test
    public void languageSwitchesToArabicOnceTheServerAnswers() throws Exception {
        String mobile = signIn(true);
        ChangeLanguageSettings language = fromDrawer(master(), 9, ChangeLanguageSettings.class);
        advance(750);
        assertFalse(language.findViewById(R.id.EnglishButton).isEnabled());
        language.findViewById(R.id.ArabicButton).performClick();
        final Intent[] next = new Intent[1];
        waitFor("Master in Arabic", () -> (next[0] = nextStarted(language)) != null);
        assertEquals("1", server.store().language(mobile));
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", context()));
        Master master = start(Master.class, next[0]);
        Configuration arabic = new Configuration(context().getResources().getConfiguration());
        arabic.setLocale(new Locale("ar"));
        String homeAr = context().createConfigurationContext(arabic).getString(R.string.Home_st);
        assertFalse(homeAr.equals(context().getString(R.string.Home_st)));
        assertTrue(texts(master.getWindow().getDecorView()).contains(homeAr));
    }

    @Test
    public void languageStaysWhenTheServerDoesNotAnswer() throws Exception {
        String mobile = signIn(true);
        UtilityHelper.putPref("UserLanguage", "en", context());
        ChangeLanguageSettings language = start(ChangeLanguageSettings.class, new Intent(context(), ChangeLanguageSettings.class));
        serverGone();
        language.findViewById(R.id.ArabicButton).performClick();
        waitFor("the screen to close", () -> {
            advance(500);
            return language.isFinishing();
        });
        assertNull(nextStarted(language));
        assertEquals("en", UtilityHelper.getPref("UserLanguage", context()));
        assertEquals("2", GlobalConstants.UserLanguageValue);
        assertNull(server.store().language(mobile).equals("1") ? "sent" : null);
    }
}
