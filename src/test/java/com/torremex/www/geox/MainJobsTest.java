/*
 * Exercises the main screen, push handling and the image viewer through the helpers of
 * JobTestBase: a user signs in, Master or another screen is started, and the test waits on views,
 * toasts, dialogs and the fake server's store. Pushes skip the OneSignal SDK's network side:
 * push() builds the notification object, and received() and opened() call the handlers the
 * Application registered with OneSignal, which they fetch by reflection from the SDK's static init
 * builder. opened() then reports the activity the app started, so each test can check where a push
 * leads. The helpers at the end cover reflection, drawer rows, badges, image loading and QR
 * decoding.
 */
package com.torremex.www.geox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;
import com.torremex.www.geox.branches.Branches;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.ordering.HomeGeox;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.utils.BadgeView;
import com.torremex.www.geox.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9, J22, J23: the main screen, pushes as OneSignal hands them to the app, the image viewer. */
public class MainJobsTest extends JobTestBase {

    /** J9: slider with its dots, unread badge, push token upload, tabs and the user's QR code. */
    @Test
    public void mainShowsSliderBadgeTabsAndQrAndSendsThePushToken() throws Exception {
        // One order of one item earns the points that the QR code's balance is checked against
        // below.
        String mobile = signIn(true);
        placeOrder("101", "1011", 1, "1");
        // The SDK registered the device before Master opens: Master sends its player id.
        String player = "player-" + mobile;
        // Registered before Master starts, so Master finds a player id to upload and store under
        // the playerId preference.
        registered(player);
        Master master = master(new Intent(context(), Master.class));

        // The slider and its dot indicator must agree: the same page count, and the selected dot
        // follows setCurrentItem.
        ViewPager slider = master.findViewById(R.id.slider);
        PageIndicatorView dots = master.findViewById(R.id.pageIndicatorView);
        waitFor("slider", () -> slider.getAdapter() != null);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, dots.getCount());
        slider.setCurrentItem(2);
        assertEquals(2, dots.getSelection());

        // The server store holds exactly one notification for this user, and the badge shows that
        // count as "1".
        ImageView bell = master.findViewById(R.id.notification);
        waitFor("unread badge", () -> badge(bell) != null);
        assertEquals("1", ((BadgeView) badge(bell)).getText().toString());
        assertEquals(1, server.store().notifications(mobile).size());
        waitFor("token upload", () -> player.equals(server.store().notificationToken(mobile)));
        assertEquals(player, UtilityHelper.getPref("playerId", context()));

        // Tab 0 holds the ordering home and tab 1 the loyalty fragment; selecting the tab moves
        // the pager with it.
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) master.viewPager.getAdapter();
        assertTrue(tabs.getItem(0) instanceof HomeGeox && tabs.getItem(1) instanceof LoyaltyFragment);
        master.viewPagerTab.getTabAt(1).select();
        assertEquals(1, master.viewPager.getCurrentItem());

        // The clock is moved on by a second before the check-in tap, as in the other check-in
        // test.
        advance(1000);
        master.findViewById(R.id.checkInColored).performClick();
        View qrLayout = master.findViewById(R.id.QrLayout);
        waitFor("QR code", () -> qrLayout.getVisibility() == View.VISIBLE);
        // The QR image is read back from its bitmap and decoded, so the JSON payload is checked
        // rather than just the view.
        Bitmap code = ((BitmapDrawable) ((ImageView) master.findViewById(R.id.QrBigImage)).getDrawable()).getBitmap();
        JSONObject qr = new JSONObject(decode(code));
        assertEquals("+" + mobile, qr.getString("MobileNumber"));
        // Worked number: 90 points show as a balance of 0.9, the same hundred-to-one rate that
        // turns 450 points into 4.5 JOD on the loyalty card.
        assertEquals(90, server.store().points(mobile));
        assertEquals(0.9, qr.getDouble("Balance"), 0.001);

        // Back closes one layer at a time: the QR code, the loyalty tab, then the screen.
        master.onBackPressed();
        // Each back press closes only the outermost layer, so the order of these checks matters:
        // QR layout first, then the loyalty tab, and the screen only at the end.
        assertEquals(View.GONE, qrLayout.getVisibility());
        master.onBackPressed();
        assertEquals(0, master.viewPager.getCurrentItem());
        // Opening the notifications clears the badge at once.
        bell.performClick();
        assertEquals(Notifications.class.getName(), nextStarted(master).getComponent().getClassName());
        assertNull(badge(bell));
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    /** J9 rules: a QR answer without data shows no code; the slider stops turning with its screen. */
    @Test
    public void checkInWithoutDataAndSliderStopsWithTheScreen() throws Exception {
        // Built through an ActivityController rather than start() so the test can drive pause,
        // stop and destroy itself.
        signIn(true);
        UtilityHelper.putPref("UserLanguage", "en", context());
        ActivityController<Master> screen = Robolectric.buildActivity(Master.class, new Intent(context(), Master.class)).setup();
        Master master = screen.get();
        ViewPager slider = master.findViewById(R.id.slider);
        waitFor("slider", () -> slider.getAdapter() != null);

        // A reply with IsSucceeded false and no data must end the loading dialog without showing
        // the QR layout.
        serverReplies("{'IsSucceeded':false}");
        advance(1000);
        master.findViewById(R.id.checkInColored).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the answer", () -> !loading.isShowing());
        assertEquals(View.GONE, master.findViewById(R.id.QrLayout).getVisibility());

        // After destroy the slider's page is recorded, and four seconds of wall-clock time later
        // it must not have changed.
        screen.pause().stop().destroy();
        int shown = slider.getCurrentItem();
        long turn = System.currentTimeMillis() + 4000;
        waitFor("a turn of the slider", () -> System.currentTimeMillis() > turn);
        assertEquals(shown, slider.getCurrentItem());
    }

    /** J9: each drawer row opens its screen, the store page or the developer dialog. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        signIn(true);
        Master master = master(new Intent(context(), Master.class));
        RecyclerView rows = master.findViewById(R.id.material_drawer_recycler_view);
        // The array index is the drawer position: null marks the row that opens the Play Store
        // page, and the row after the array's end opens the developer dialog.
        Class<?>[] screens = {Master.class, ProfileActivity.class, InviteFriends.class, Branches.class, ContactUs.class,
                ConnectWithUs.class, GiftActivity.class, BenefitsActivity.class, null, ChangeLanguageSettings.class};
        for (int i = 0; i < screens.length; i++) {
            row(rows, i).performClick();
            Intent next = nextStarted(master);
            if (screens[i] == null) {
                assertEquals("market://details?id=" + context().getPackageName(), next.getDataString());
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                // Resolving the intent proves each target activity is declared in the manifest,
                // not just named.
                assertNotNull(screens[i].getName(), context().getPackageManager().resolveActivity(next, 0));
                // Only the Branches row passes an Id extra, with the value "1".
                assertEquals(screens[i] == Branches.class ? "1" : null, next.getStringExtra("Id"));
            }
        }
        // The developer row starts no activity, so nextStarted returns null and a dialog is shown
        // instead.
        row(rows, 10).performClick();
        assertNull(nextStarted(master));
        Dialog developer = ShadowDialog.getLatestDialog();
        assertTrue(developer.isShowing() && texts(developer.getWindow().getDecorView())
                .contains(master.getString(R.string.DeveloperWebsite_st)));
    }

    /** J9, J22: a push received or opened while Master runs asks for a rating; Send keeps it, Cancel does not. */
    @Test
    public void pushWhileMasterRunsAsksForARating() throws Exception {
        String mobile = signIn(true);
        Master master = master(new Intent(context(), Master.class));
        // While Master runs, a received push with trg 2 shows the rate dialog at once, with the
        // push message above the rating prompt.
        received(push("{\"trg\":\"2\",\"bri\":\"2\",\"msg\":\"Your order at Sweifieh\"}"));
        waitFor("rate dialog", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog cancelled = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(cancelled.getCustomView()).contains("Your order at Sweifieh\n"
                + master.getString(R.string.rateUsDesc_st)));
        cancelled.getActionButton(DialogAction.NEGATIVE).performClick();

        // An opened push also shows the dialog inside the running Master and starts no new
        // activity, so opened() returns null.
        assertNull(opened(push("{\"trg\":\"1\",\"bri\":\"1\",\"msg\":\"Your visit to Abdoun\"}")));
        waitFor("second rate dialog", () -> ShadowDialog.getLatestDialog() != cancelled);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.getCustomView().findViewById(R.id.FeedBackEdit)).setText("  Great tacos ");
        // Send posts one rating: BranchId comes from bri (1), RateValue from the bar (4.0),
        // FeedBack is the text trimmed of its spaces, and the mobile number gets a leading plus.
        // The cancelled first dialog posted nothing.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String thanks = master.getString(R.string.ThankyouforratingUs_st);
        waitFor("thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{\"BranchId\":1,\"RateValue\":4.0,\"FeedBack\":\"Great tacos\",\"MobileNumber\":\"+" + mobile + "\"}]",
                server.store().ratings().toString());
    }

    /** J22: with Master not running, an opened push starts it on what trg names; a received one does nothing. */
    @Test
    public void openedPushStartsMasterOnItsTarget() throws Exception {
        // With no Master running, a received push starts no screen and shows no dialog, even after
        // two seconds.
        signIn(true);
        received(push("{\"trg\":\"1\",\"bri\":\"1\"}"));
        advance(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // For trg 1 and 2 the started Master shows the rate dialog with the push message on its
        // first line.
        for (String trg : new String[]{"1", "2"}) {
            Master master = master(opened(push("{\"trg\":\"" + trg + "\",\"bri\":\"3\",\"msg\":\"Khalda\"}")));
            advance(1000);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && texts(dialog.getCustomView()).toString().contains("Khalda\n"));
            dialog.dismiss();
            master.onBackPressed();
        }
        // Worked case: single-digit trg 3 to 6 lead to the rewards list with no Id, while
        // two-digit trg 11 to 13 lead to OrderDetails with tid ("1005") passed as Id.
        for (String trg : new String[]{"3", "4", "5", "6", "11", "12", "13"}) {
            Intent next = nextStarted(master(opened(push("{\"trg\":\"" + trg + "\",\"tid\":\"1005\"}"))));
            boolean order = trg.length() == 2;
            assertEquals(trg, (order ? OrderDetails.class : RewardsListActivity.class).getName(),
                    next.getComponent().getClassName());
            assertEquals(order ? "1005" : null, next.getStringExtra("Id"));
        }
        // trg 7 shows a dialog titled with sub and bodied with msg; dismissing it with the
        // negative button leaves Master open.
        Master master = master(opened(push("{\"trg\":\"7\",\"sub\":\"Eid hours\",\"msg\":\"We open at noon\"}")));
        MaterialDialog admin = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Eid hours/We open at noon", admin.getTitleView().getText() + "/" + admin.getContentView().getText());
        admin.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(admin.isShowing() || master.isFinishing());
    }

    /** J22: a push without trg, first or after one with a target, shows nothing on arrival and opens Master as it is. */
    @Test
    public void pushWithoutTargetOpensMasterAsItIs() throws Exception {
        signIn(true);
        received(push("{\"msg\":\"Hello\"}"));
        advance(1000);
        assertNull(ShadowDialog.getLatestDialog());
        // Run twice, so a push without trg is checked both first and after one that had a target,
        // and must still open plain Master with no GCM extra.
        for (String earlier : new String[]{null, "{\"trg\":\"3\",\"tid\":\"1005\"}"}) {
            if (earlier != null) {
                nextStarted(master(opened(push(earlier))));  // the earlier push opens its screen
            }
            Intent next = opened(push("{\"msg\":\"Hello\"}"));
            assertEquals(Master.class.getName(), next.getComponent().getClassName());
            assertNull(next.getStringExtra("GCM"));
        }
    }

    /** J9: the tenth counted opening from Splash is followed by the rate-the-app prompt. */
    @Test
    public void rateAppPromptAfterTenCountedOpenings() throws Exception {
        signIn(true);
        // The openAppCount extra marks an opening as counted; openings without it are not sent
        // here.
        Intent fromSplash = new Intent(context(), Master.class).putExtra("openAppCount", "openAppCount");
        // Ten counted openings show no dialog; the next one shows the rate-the-app prompt, and the
        // stored counter then reads "1".
        for (int i = 1; i <= 10; i++) {
            master(fromSplash).finish();
            assertNull("opening " + i, ShadowDialog.getLatestDialog());
        }
        Master master = master(fromSplash);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateAppTitle_st), dialog.getTitleView().getText().toString());
        assertEquals("1", new ApiHelper(context()).App.get("openAppCount"));
        // Rate it now closes the dialog and opens the app's Play Store page.
        dialog.getCustomView().findViewById(R.id.rateItNow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + context().getPackageName(), nextStarted(master).getDataString());
    }

    /** J23: a reward's image in the wallet opens the viewer with its title and the image. */
    @Test
    public void rewardImageOpensInTheViewer() throws Exception {
        signIn(true);
        // With zero points the wallet still lists rewards, which is all this test needs to reach
        // an image.
        RewardWallet wallet = start(RewardWallet.class, new Intent(context(), RewardWallet.class).putExtra("CurrentPoints", 0));
        ListView list = wallet.findViewById(R.id.listview);
        waitFor("rewards", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.RewardImage).performClick();
        Intent next = nextStarted(wallet);
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        // The viewer gets the row's title as an extra, and its toolbar must show the same text.
        String title = next.getStringExtra("Title");
        assertTrue(texts(list.getChildAt(0)).contains(title));
        ImageActivity viewer = start(ImageActivity.class, next);
        assertTrue(texts(viewer.findViewById(R.id.toolbar)).contains(title));
        waitFor("image", () -> loaded(viewer.findViewById(R.id.photoView)));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        // From the checkout the image turns back into the basket's round thumbnail before it closes.
        ImageActivity checkout = start(ImageActivity.class, new Intent(next).putExtra("FromCheckOut", true));
        ImageView round = checkout.findViewById(R.id.photoView);
        waitFor("image", () -> loaded(round));
        checkout.onBackPressed();
        assertTrue(round.getAlpha() == 0.5f && !checkout.isFinishing());
        waitFor("fade and close", () -> loaded(round) && checkout.isFinishing());
        assertEquals(1f, round.getAlpha(), 0);
        // An image that can't be loaded again still closes.
        ImageActivity missing = start(ImageActivity.class, new Intent(next).putExtra("FromCheckOut", true)
                .putExtra("ImageURL", next.getStringExtra("ImageURL").replace("/Images/", "/Gone/")));
        missing.onBackPressed();
        waitFor("close", () -> {
            advance(100);
            return missing.isFinishing();
        });
    }

    /**
     * Sets the language preference to English before each start so the string checks in these
     * tests match.
     */
    private static Master master(Intent intent) {
        UtilityHelper.putPref("UserLanguage", "en", context());
        return start(Master.class, intent);
    }

    /** The SDK got its player id from OneSignal's server. */
    private static void registered(String player) throws Exception {
        // Calls the SDK's static subscription lookup, then sets the player id on the object it
        // returns, as if OneSignal's server had answered.
        Object subscription = call(OneSignal.class, null, "getCurrentSubscriptionState", Context.class, context());
        call(subscription.getClass(), subscription, "setUserId", String.class, player);
    }

    /**
     * Finds and calls one declared method taking a single argument, even if private; target is
     * null for a static method.
     */
    private static Object call(Class<?> type, Object target, String name, Class<?> param, Object arg) throws Exception {
        Method method = type.getDeclaredMethod(name, param);
        method.setAccessible(true);
        return method.invoke(target, arg);
    }

    /** The handler the Application gave OneSignal's init builder. */
    private static Object handler(String field) throws Exception {
        // mInitBuilder is a static field, hence get(null); the named handler field is then read
        // from the builder object it holds.
        Field builder = OneSignal.class.getDeclaredField("mInitBuilder");
        builder.setAccessible(true);
        Field handler = builder.getType().getDeclaredField(field);
        handler.setAccessible(true);
        return handler.get(builder.get(null));
    }

    /** A notification as the SDK builds it from a push with a title, a body and additional data. */
    private static OSNotification push(String data) throws Exception {
        // Title and body are fixed; only additionalData varies, parsed from the JSON given, and
        // that is where trg, bri, tid, sub and msg are read from.
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "Geox";
        notification.payload.body = "Tap to open";
        notification.payload.additionalData = new JSONObject(data);
        return notification;
    }

    /**
     * Calls the received handler directly, as the SDK does when a push arrives.
     */
    private static void received(OSNotification notification) throws Exception {
        ((OneSignal.NotificationReceivedHandler) handler("mNotificationReceivedHandler")).notificationReceived(notification);
    }

    /** The user opens the notification; returns the screen the app then starts, or null. */
    private static Intent opened(OSNotification notification) throws Exception {
        // Returns null when the handler started no activity, for example when it showed a dialog
        // inside a running Master instead.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        ((OneSignal.NotificationOpenedHandler) handler("mNotificationOpenedHandler")).notificationOpened(result);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picasso's background loopers run on the clock that only advance() moves. */
    private static boolean loaded(View view) {
        // Moves the clock on every call, so a waitFor that polls this keeps image loading going
        // until a drawable appears.
        advance(100);
        return ((ImageView) view).getDrawable() != null;
    }

    /** The badge shown over the target (the newest BadgeView in the frame it puts around it). */
    private static View badge(View target) {
        // The badge goes in the frame around the target, so a BadgeView that is the frame's last
        // child and visible counts as shown; a hidden one counts as cleared.
        ViewGroup frame = (ViewGroup) target.getParent();
        View last = frame.getChildAt(frame.getChildCount() - 1);
        return last instanceof BadgeView && last.getVisibility() == View.VISIBLE ? last : null;
    }

    /**
     * The drawer is a RecyclerView, so a row exists only once scrolled to and bound; this waits
     * for its view holder.
     */
    private static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        waitFor("drawer row " + position, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Copies the bitmap's ARGB pixels, turns them into luminance, binarizes them and hands the
     * result to ZXing's QR reader, which throws if no code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
