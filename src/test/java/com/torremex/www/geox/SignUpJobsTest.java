/*
 * Robolectric job tests for the sign-up path. SignUp picks a country and posts the number,
 * VerifyActivity checks the code, CompleteProfile saves the profile, and ReferralCode applies or
 * skips a code, each ending at the next screen it starts. Each test drives one screen at a time,
 * started directly or from the intent its predecessor started. It then checks the server store,
 * the shared prefs and any shown errors or toasts. register and verify run the first two steps,
 * through the API and through the screen, so later tests can begin partway along the path. Some
 * tests stop the server to exercise a failure, then point back at it before going on.
 */
package com.torremex.www.geox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 to J6: a new number goes from SignUp through VerifyActivity, CompleteProfile and ReferralCode
 * to Master.
 */
public class SignUpJobsTest extends JobTestBase {

    /**
     * The generic failure toast, matched by several of these tests.
     */
    private static final String FAILED = "Something went wrong please try again later";

    private static String string(int id) {
        return context().getString(id);
    }

    /** The next activity the given one starts, once the looper has run to it. */
    private static Intent started(Activity activity) {
        // started waits until an intent appears, while opened expects one to be there already. The
        // array lets the lambda hand the intent out.
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + activity.getLocalClassName(),
                () -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** Starts the screen that the given one has just opened, which must be of this type. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // The class is checked before starting, so a wrong route fails here and not on a later
        // lookup.
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static void clickItem(Activity activity, int listId, String item) {
        ListView list = activity.findViewById(listId);
        // The adapter is set only once the list has loaded, so the click waits for it. The first
        // row containing the text is then clicked.
        waitFor("the list of " + activity.getLocalClassName(), () -> list.getAdapter() != null);
        shadowOf(list).clickFirstItemContainingText(item);
    }

    /** Sets the language as Splash does on a first run. */
    private static void english() {
        GlobalConstants.UserLanguage = "en";
        // The value "2" matches the Language field and the header that register sends.
        GlobalConstants.UserLanguageValue = "2";
    }

    /** Posts the number as SignUp does and keeps the temporary token as SignUp does. */
    private static void register(String mobile) throws Exception {
        // The body matches what SignUp sends: the number with a +, language 2 and CountryId 113.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"MobileNumber\":\"+" + mobile + "\",\"Language\":\"2\",\"CountryId\":\"113\"}");
        // The token is kept both in the global and in the prefs, and a successful verification
        // removes it from the prefs.
        GlobalConstants.TempSessionToken = api().postVerifyMobileNumber(body, "2").execute().body().getData();
        UtilityHelper.putPref("TempSessionToken", GlobalConstants.TempSessionToken, context());
    }

    private static VerifyActivity verify(String mobile, String code) {
        // The phone is passed without the +, as SignUp hands it on.
        VerifyActivity verify = start(VerifyActivity.class,
                new Intent(context(), VerifyActivity.class).putExtra("userPhone", mobile));
        ((EditText) verify.findViewById(R.id.PhoneEdit)).setText(code);
        verify.findViewById(R.id.verifyButton).performClick();
        return verify;
    }

    @Test
    public void j3SignUpPicksCountryAndOpensVerify() throws Exception {
        english();
        // The activity is built through a controller, so the country pick can later be delivered
        // as a new intent to the same SignUp.
        ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
        SignUp signUp = controller.get();
        // Jordan and +962 are the defaults before any pick.
        assertEquals("Jordan", text(signUp, R.id.CountryEdit));
        assertEquals("+962", text(signUp, R.id.CodeEdit));

        signUp.findViewById(R.id.termsText).performClick();
        SignUpRecourse terms = opened(signUp, SignUpRecourse.class);
        assertTrue(texts(terms.getWindow().getDecorView()).contains(string(R.string.Terms_st)));
        signUp.findViewById(R.id.PrivacyPolicy).performClick();
        SignUpRecourse privacy = opened(signUp, SignUpRecourse.class);
        assertTrue(texts(privacy.getWindow().getDecorView()).contains(string(R.string.PrivacyPolicy_st)));

        // A country list that fails to come stops the spinner and says so.
        serverGone();
        signUp.findViewById(R.id.CountryEdit).performClick();
        CountriesActivity failed = opened(signUp, CountriesActivity.class);
        waitFor("the failure", () -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The toast confirms the failure was reported as well as the spinner stopped.
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        useServer(server.baseUrl());

        signUp.findViewById(R.id.CountryEdit).performClick();
        CountriesActivity countries = opened(signUp, CountriesActivity.class);
        clickItem(countries, R.id.searchList, "United Arab Emirates");
        // The country comes back as a new intent delivered to SignUp, not as an activity result.
        controller.newIntent(nextStarted(countries));
        assertEquals("United Arab Emirates", text(signUp, R.id.CountryEdit));
        assertEquals("+971", text(signUp, R.id.CodeEdit));

        // A fresh number with its first three digits replaced by 971, to match the chosen country.
        String mobile = "971" + newMobile().substring(3);
        signUp.findViewById(R.id.termsCheck).performClick();
        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText("0" + mobile.substring(3));
        signUp.findViewById(R.id.button).performClick();
        Intent next = started(signUp);
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("userPhone"));
        assertNotNull(server.store().lastVerificationCode(mobile));
        assertNotNull(UtilityHelper.getPref("TempSessionToken", context()));
        // The chosen country reaches the server as id 229.
        assertEquals(229, server.store().profile(mobile).get("CountryId").getAsInt());
    }

    @Test
    public void j3SignUpRefusesBadNumbers() {
        english();
        SignUp signUp = start(SignUp.class, null);
        signUp.findViewById(R.id.termsCheck).performClick();
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        // Each case pairs an input with its expected error. The empty number expects no error on
        // the field.
        String[][] cases = {{"", null}, {"079123", string(R.string.WrongNumberTooShort_st)},
                {"079123456789", string(R.string.WrongNumberTooLong_st)},
                {"0791a3456", string(R.string.WrongNumbercontainscharacter_st)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            signUp.findViewById(R.id.button).performClick();
            // The input is used as the assert message, so a failing case names itself.
            assertEquals(c[0], c[1], phone.getError() == null ? null : phone.getError().toString());
        }
        // No dialog appeared, so none of the four inputs was sent.
        assertNull(ShadowDialog.getLatestDialog());

        // Long.parseLong takes a leading '-', so this one reaches the server, which refuses it.
        phone.setText("-79123456");
        signUp.findViewById(R.id.button).performClick();
        waitFor("the refusal", () -> phone.getError() != null);
        assertEquals(string(R.string.PleaseMobileNumber_st), phone.getError().toString());
        // After the server's refusal, no next screen is started.
        assertNull(nextStarted(signUp));
    }

    @Test
    public void j4VerifyRefusesWrongCodeResendsAndKeepsTokens() throws Exception {
        english();
        String mobile = newMobile();
        register(mobile);
        String code = server.store().lastVerificationCode(mobile);
        // A two-digit code is refused before any call: no dialog opens, and resend stays disabled
        // while its count runs.
        VerifyActivity verify = verify(mobile, "12");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());

        ((EditText) verify.findViewById(R.id.PhoneEdit)).setText(code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor("the wrong-code dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.WrongcodeDialog_st)));
        // A wrong code clears the field.
        assertEquals("", text(verify, R.id.PhoneEdit));
        ShadowDialog.getLatestDialog().dismiss();

        // The button's listener, as it runs once the 60-second count has ended.
        verify.findViewById(R.id.resendButton).performClick();
        // The resend makes the server issue a code different from the first.
        waitFor("a new code", () -> !code.equals(server.store().lastVerificationCode(mobile)));
        ((EditText) verify.findViewById(R.id.PhoneEdit)).setText(server.store().lastVerificationCode(mobile));
        verify.findViewById(R.id.verifyButton).performClick();

        // A first verification of a new number opens CompleteProfile.
        assertEquals(CompleteProfile.class.getName(), started(verify).getComponent().getClassName());
        // The server drops the used code.
        assertNull(server.store().lastVerificationCode(mobile));
        assertTrue(UtilityHelper.getPref("AccessToken", context()).startsWith("bearer "));
        assertNotNull(UtilityHelper.getPref("SessionToken", context()));
        // The temporary token is replaced by the access and session tokens, and the profile is
        // marked incomplete.
        assertNull(UtilityHelper.getPref("TempSessionToken", context()));
        assertEquals("false", UtilityHelper.getPref("isCompleted", context()));
        assertEquals("+" + mobile, UtilityHelper.getPref("customerMobile", context()));
        assertEquals(server.store().userCode(mobile), UtilityHelper.getPref("UserCode", context()));
    }

    @Test
    public void j4VerifyRoutesReturningUsers() throws Exception {
        english();
        String other = signIn(true);
        String mobile = signIn(false);
        // A profile that has names routes the verification to ReferralCode instead of
        // CompleteProfile.
        api().updateProfile(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"FirstName\":\"Rami\",\"LastName\":\"Haddad\"}"), GlobalConstants.AccessToken, "2").execute();

        register(mobile);
        VerifyActivity verify = verify(mobile, server.store().lastVerificationCode(mobile));
        assertEquals(ReferralCode.class.getName(), started(verify).getComponent().getClassName());

        // Once this user has a referral, the next verification skips ReferralCode.
        api().putReferralCode(server.store().userCode(other), GlobalConstants.AccessToken, "2").execute();
        register(mobile);
        verify = verify(mobile, server.store().lastVerificationCode(mobile));
        // The temporary token is removed from the prefs once the answer is handled, and the extra
        // time lets the next screen start.
        waitFor("the answer", () -> UtilityHelper.getPref("TempSessionToken", context()) == null);
        advance(1000);
        assertEquals(Master.class.getName(), started(verify).getComponent().getClassName());
    }

    @Test
    public void j5CompleteProfileSavesAndOpensReferral() throws Exception {
        String mobile = signIn(false);
        // Cities that fail to come are asked for again at the next save.
        serverGone();
        CompleteProfile profile = start(CompleteProfile.class, null);
        waitFor("the failure", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        useServer(server.baseUrl());
        Spinner city = profile.findViewById(R.id.CitySpinner);

        ((EditText) profile.findViewById(R.id.FirstName)).setText("Rami");
        ((EditText) profile.findViewById(R.id.LastName)).setText("Haddad");
        ((Spinner) profile.findViewById(R.id.GenderSpinner)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.StatusSpinner)).setSelection(1);
        // The birthday field opens the picker, which answers through onDateSet.
        profile.findViewById(R.id.birthday).performClick();
        advance(100);
        assertTrue(profile.dpd.isAdded());
        // Month 4 is May. The field shows the month and day without zero padding, while the server
        // gets 1990-05-17T00:00:00.
        profile.onDateSet(profile.dpd, 1990, 4, 17);
        assertEquals("1990-5-17", text(profile, R.id.birthday));
        // The form is still incomplete, so this save only asks again for the cities that failed
        // before.
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor("the cities", () -> city.getAdapter() != null && city.getAdapter().getCount() > 1);
        city.setSelection(1);
        // Position 1 must read as Amman before the area pick, since the area picker opens only
        // once a city is chosen.
        waitFor("the city", () -> "Amman".equals(String.valueOf(city.getSelectedItem())));

        // An area list that fails to come stops the spinner and says so.
        serverGone();
        profile.findViewById(R.id.AreaEditText).performClick();
        AreaActivity failed = start(AreaActivity.class, nextStarted(profile));
        waitFor("the failure", () -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Two toasts by now: the cities failure and the areas failure.
        assertEquals(2, ShadowToast.shownToastCount());
        useServer(server.baseUrl());

        profile.findViewById(R.id.AreaEditText).performClick();
        Intent pick = nextStarted(profile);
        AreaActivity area = start(AreaActivity.class, pick);
        clickItem(area, R.id.searchList, "Sweifieh");
        // The area screen's own result code and intent are handed back to CompleteProfile by hand.
        shadowOf(profile).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("Sweifieh", text(profile, R.id.AreaEditText));

        profile.findViewById(R.id.buttonSave).performClick();
        assertEquals(ReferralCode.class.getName(), started(profile).getComponent().getClassName());
        // A completed save marks the profile completed in the prefs.
        assertEquals("true", UtilityHelper.getPref("isCompleted", context()));
        JsonObject saved = server.store().profile(mobile);
        assertEquals("Rami", saved.get("FirstName").getAsString());
        // The picker date is stored with a zero time part.
        assertEquals("1990-05-17T00:00:00", saved.get("BirthDate").getAsString());
        assertEquals(2, saved.get("Gender").getAsInt());
        assertEquals(1, saved.get("MaritalStatusId").getAsInt());
        assertEquals(1, saved.get("CityId").getAsInt());
        assertEquals(2, saved.get("AreaId").getAsInt());
    }

    @Test
    public void j5CompleteProfileRefusesMissingFields() throws Exception {
        String mobile = signIn(false);
        CompleteProfile profile = start(CompleteProfile.class, null);
        Spinner city = profile.findViewById(R.id.CitySpinner);
        waitFor("the cities", () -> city.getAdapter() != null && city.getAdapter().getCount() > 1);

        // No area picker before a city is chosen.
        profile.findViewById(R.id.AreaEditText).performClick();
        assertNull(nextStarted(profile));

        ((EditText) profile.findViewById(R.id.FirstName)).setText("Ra");
        profile.findViewById(R.id.buttonSave).performClick();
        // Two letters fall below the minimum name length.
        assertEquals(string(R.string.minumumChar_st), ShadowToast.getTextOfLatestToast());

        // Names given, gender still missing: nothing is sent.
        ((EditText) profile.findViewById(R.id.FirstName)).setText("Rami");
        ((EditText) profile.findViewById(R.id.LastName)).setText("Haddad");
        profile.findViewById(R.id.buttonSave).performClick();
        advance(1000);
        // Without a gender, no dialog opens, no screen starts and no name reaches the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted(profile));
        assertFalse(server.store().profile(mobile).has("FirstName"));
    }

    @Test
    public void j6ReferralAppliesAnotherUsersCode() throws Exception {
        String other = signIn(true);
        String mobile = signIn(true);
        ReferralCode referral = start(ReferralCode.class, null);
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText(server.store().userCode(other).toLowerCase());
        referral.findViewById(R.id.ReferralButton).performClick();

        Intent next = started(referral);
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        // Master gets the openAppCount extra after a referral.
        assertEquals("openAppCount", next.getStringExtra("openAppCount"));
        assertEquals(server.store().userCode(other), server.store().referredBy(mobile));
    }

    @Test
    public void j6ReferralRefusesBadCodesAndSkips() throws Exception {
        String mobile = signIn(true);
        ReferralCode referral = start(ReferralCode.class, null);
        EditText edit = referral.findViewById(R.id.ReferralEdit);

        edit.setText("AB12");
        referral.findViewById(R.id.ReferralButton).performClick();
        // A four-character code is refused before any call, and the button stays enabled for
        // another try.
        assertEquals(string(R.string.minumumCharReferral_st), ShadowToast.getTextOfLatestToast());
        assertTrue(referral.findViewById(R.id.ReferralButton).isEnabled());

        // No user's code has an I: unknown to the server.
        String[][] cases = {{"IIIIII", string(R.string.Wrongreferralcode_st)},
                {server.store().userCode(mobile), string(R.string.Youcantapplyyourownreferralcode_st)}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            referral.findViewById(R.id.ReferralButton).performClick();
            // Each refusal empties the field. The error is cleared afterwards, so the next wait
            // sees a fresh one.
            waitFor(c[1], () -> edit.getError() != null && c[1].equals(edit.getError().toString()));
            assertEquals("", edit.getText().toString());
            edit.setError(null);
        }
        // Neither refused code was recorded as this user's referrer.
        assertNull(server.store().referredBy(mobile));

        referral.findViewById(R.id.SkipTxt).performClick();
        Intent next = nextStarted(referral);
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        // Skipping reaches Master with the same extra as a successful code.
        assertEquals("openAppCount", next.getStringExtra("openAppCount"));
    }
}
