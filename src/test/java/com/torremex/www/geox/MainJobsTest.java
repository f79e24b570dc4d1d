package com.torremex.www.geox;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;
import com.squareup.picasso.PicassoProvider;
import com.torremex.www.geox.branches.Branches;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.ordering.HomeGeox;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.BadgeView;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9, J22, J23: the main screen, pushes handed to the handlers the Application registered with
 * OneSignal as the SDK hands them, and the image viewer.
 */
public class MainJobsTest extends JobTestBase {

    /** J9: slider with its dots, unread badge, push token upload, tabs and the user's QR code. */
    @Test
    public void mainShowsSliderBadgeTabsAndQrAndSendsThePushToken() throws Exception {
        String mobile = signIn(true);
        order();
        // The SDK registered the device before Master opens: Master sends its player id.
        String player = "player-" + mobile;
        registered(player);
        Master master = master(new Intent(context(), Master.class));

        ViewPager slider = master.findViewById(R.id.slider);
        PageIndicatorView dots = master.findViewById(R.id.pageIndicatorView);
        waitFor("slider", () -> slider.getAdapter() != null);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, dots.getCount());
        slider.setCurrentItem(2);
        assertEquals(2, dots.getSelection());

        ImageView bell = master.findViewById(R.id.notification);
        waitFor("unread badge", () -> badge(bell) != null);
        assertEquals("1", badge(bell).getText().toString());
        assertEquals(1, server.store().notifications(mobile).size());
        waitFor("token upload", () -> player.equals(server.store().notificationToken(mobile)));
        assertEquals(player, UtilityHelper.getPref("playerId", context()));

        List<Class<?>> tabs = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : master.getSupportFragmentManager().getFragments()) {
            tabs.add(f.getClass());
        }
        assertTrue(tabs.toString(), tabs.contains(HomeGeox.class) && tabs.contains(LoyaltyFragment.class));
        master.viewPagerTab.getTabAt(1).select();
        assertEquals(1, master.viewPager.getCurrentItem());

        master.findViewById(R.id.checkInColored).performClick();
        View qrLayout = master.findViewById(R.id.QrLayout);
        waitFor("QR code", () -> qrLayout.getVisibility() == View.VISIBLE);
        JSONObject qr = new JSONObject(decode(((BitmapDrawable) ((ImageView) master.findViewById(R.id.QrBigImage))
                .getDrawable()).getBitmap()));
        assertEquals("+" + mobile, qr.getString("MobileNumber"));
        assertEquals(90, server.store().points(mobile));
        assertEquals(0.9, qr.getDouble("Balance"), 0.001);

        // Back closes one layer at a time: the QR code, the loyalty tab, then the screen.
        master.onBackPressed();
        assertEquals(View.GONE, qrLayout.getVisibility());
        master.onBackPressed();
        assertEquals(0, master.viewPager.getCurrentItem());
        assertFalse(master.isFinishing());
        // Opening the notifications clears the badge at once.
        bell.performClick();
        assertEquals(Notifications.class.getName(), nextStarted(master).getComponent().getClassName());
        assertNull(badge(bell));
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    /** J9: each drawer row opens the screen DrawerInit names for it, the store page or the developer dialog. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        signIn(true);
        Master master = master(new Intent(context(), Master.class));
        RecyclerView rows = master.findViewById(R.id.material_drawer_recycler_view);
        Class<?>[] screens = {Master.class, ProfileActivity.class, InviteFriends.class, Branches.class, ContactUs.class,
                ConnectWithUs.class, GiftActivity.class, BenefitsActivity.class, null, ChangeLanguageSettings.class};
        for (int i = 0; i < screens.length; i++) {
            row(rows, i).performClick();
            Intent next = nextStarted(master);
            if (screens[i] == null) {
                assertEquals("market://details?id=" + context().getPackageName(), next.getDataString());
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertNotNull(screens[i].getName(), context().getPackageManager().resolveActivity(next, 0));
            }
            if (screens[i] == Branches.class) {
                assertEquals("1", next.getStringExtra("Id"));
            }
        }
        row(rows, 10).performClick();
        assertNull(nextStarted(master));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(master.getString(R.string.DeveloperWebsite_st)));
    }

    /** J9, J22: a push received or opened while Master runs asks for a rating; Send keeps it, Cancel does not. */
    @Test
    public void pushWhileMasterRunsAsksForARating() throws Exception {
        String mobile = signIn(true);
        Master master = master(new Intent(context(), Master.class));
        handler("mNotificationReceivedHandler", OneSignal.NotificationReceivedHandler.class)
                .notificationReceived(push("{\"trg\":\"2\",\"bri\":\"2\",\"msg\":\"Your order at Sweifieh\"}"));
        waitFor("rate dialog", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog cancelled = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(cancelled.getCustomView()).contains("Your order at Sweifieh\n"
                + master.getString(R.string.rateUsDesc_st)));
        cancelled.getActionButton(DialogAction.NEGATIVE).performClick();

        opened(push("{\"trg\":\"1\",\"bri\":\"1\",\"msg\":\"Your visit to Abdoun\"}"));
        waitFor("second rate dialog", () -> ShadowDialog.getLatestDialog() != cancelled);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.getCustomView().findViewById(R.id.FeedBackEdit)).setText("  Great tacos ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String thanks = master.getString(R.string.ThankyouforratingUs_st);
        waitFor("thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> kept = ratings(mobile);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).get("BranchId").getAsInt());
        assertEquals(4.0, kept.get(0).get("RateValue").getAsDouble(), 0);
        assertEquals("Great tacos", kept.get(0).get("FeedBack").getAsString());
    }

    /** J22: with Master not running, an opened push starts it on what trg names; a received one does nothing. */
    @Test
    public void openedPushStartsMasterOnItsTarget() throws Exception {
        signIn(true);
        handler("mNotificationReceivedHandler", OneSignal.NotificationReceivedHandler.class)
                .notificationReceived(push("{\"trg\":\"1\",\"bri\":\"1\"}"));
        advance(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MaterialDialog dd = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNull(dd == null ? null : dd.getTitleView().getText() + "/" + dd.getContentView().getText() + "/" + Master.master, dd);

        for (String trg : new String[]{"1", "2"}) {
            Master master = master(opened(push("{\"trg\":\"" + trg + "\",\"bri\":\"3\",\"msg\":\"Khalda\"}")));
            assertNull(ShadowDialog.getLatestDialog());
            advance(1000);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(master.getString(R.string.RateUs_st), dialog.getTitleView().getText().toString());
            assertTrue(texts(dialog.getCustomView()).toString().contains("Khalda\n"));
            dialog.dismiss();
            master.finish();
        }
        for (String trg : new String[]{"3", "4", "5", "6", "11", "12", "13"}) {
            Master master = master(opened(push("{\"trg\":\"" + trg + "\",\"tid\":\"1005\"}")));
            Intent next = nextStarted(master);
            boolean order = trg.length() == 2;
            assertEquals(trg, (order ? OrderDetails.class : RewardsListActivity.class).getName(),
                    next.getComponent().getClassName());
            assertEquals(order ? "1005" : null, next.getStringExtra("Id"));
        }
        Master master = master(opened(push("{\"trg\":\"7\",\"sub\":\"Eid hours\",\"msg\":\"We open at noon\"}")));
        MaterialDialog admin = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Eid hours", admin.getTitleView().getText().toString());
        assertEquals("We open at noon", admin.getContentView().getText().toString());
        admin.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(admin.isShowing());
        assertFalse(master.isFinishing());
    }

    /** J9: the tenth counted opening from Splash is followed by the rate-the-app prompt. */
    @Test
    public void rateAppPromptAfterTenCountedOpenings() throws Exception {
        signIn(true);
        Intent fromSplash = new Intent(context(), Master.class).putExtra("openAppCount", "openAppCount");
        for (int i = 1; i <= 10; i++) {
            master(fromSplash).finish();
            assertNull("opening " + i, ShadowDialog.getLatestDialog());
        }
        // An opening that is not counted (from the drawer or a push) changes nothing.
        master(new Intent(context(), Master.class)).finish();
        assertNull(ShadowDialog.getLatestDialog());
        Master master = master(fromSplash);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.RateAppTitle_st), dialog.getTitleView().getText().toString());
        assertEquals("1", new ApiHelper(context()).App.get("openAppCount"));
        dialog.getCustomView().findViewById(R.id.rateItNow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + context().getPackageName(), nextStarted(master).getDataString());
    }

    /** J23: a reward's image in the wallet opens the viewer with its title and the image. */
    @Test
    public void rewardImageOpensInTheViewer() throws Exception {
        signIn(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        RewardWallet wallet = start(RewardWallet.class, new Intent(context(), RewardWallet.class).putExtra("CurrentPoints", 0));
        ListView list = wallet.findViewById(R.id.listview);
        waitFor("rewards", () -> list.getAdapter() != null && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        row.findViewById(R.id.RewardImage).performClick();
        Intent next = nextStarted(wallet);
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        String title = next.getStringExtra("Title");
        assertTrue(texts(row).contains(title));

        ImageActivity viewer = start(ImageActivity.class, next);
        assertTrue(texts(viewer.findViewById(R.id.toolbar)).contains(title));
        ImageView photo = viewer.findViewById(R.id.photoView);
        waitFor("image", () -> loaded(photo));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        // From the checkout the image turns back into the basket's round thumbnail before it closes.
        viewer = start(ImageActivity.class, new Intent(next).putExtra("FromCheckOut", true));
        ImageView round = viewer.findViewById(R.id.photoView);
        waitFor("image", () -> loaded(round));
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        assertEquals(0.5f, round.getAlpha(), 0);
        ImageActivity closing = viewer;
        waitFor("fade and close", () -> {
            advance(100);
            return closing.isFinishing();
        });
        assertEquals(1f, round.getAlpha(), 0);
    }

    // ------------------------------------------------------------------ helpers

    private static Master master(Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        UtilityHelper.putPref("UserLanguage", "en", context());
        return start(Master.class, intent);
    }

    /** A pick-up order placed through the app's API: 90 points and one unread notification. */
    private static void order() throws Exception {
        String body = "{\"OrderItems\":[{\"CategoryId\":\"1\",\"BrandId\":\"1\",\"ItemID\":\"101\",\"Quantity\":\"1\","
                + "\"PriceId\":\"1011\",\"SpecialInstructions\":\"\",\"OrderItemOptions\":[{\"OptionId\":\"\",\"ProductOptionItemId\":\"\",\"Quantity\":\"\"}]}],\"SpecialInstructions\":\"\","
                + "\"PaymentsType\":\"1\",\"OrderDeliveryMethod\":\"2\",\"BranchId\":\"1\"}";
        DataResponse placed = RetrofitClient.getInstance(context()).getAPIWorker().addOrderWithOptions(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), body), GlobalConstants.AccessToken, "2").execute().body();
        assertTrue(placed.getIsSucceeded());
    }

    /** The SDK got its player id from OneSignal's server, as on a registered device. */
    private static void registered(String player) throws Exception {
        Method state = OneSignal.class.getDeclaredMethod("getCurrentSubscriptionState", Context.class);
        state.setAccessible(true);
        Object subscription = state.invoke(null, context());
        Method userId = subscription.getClass().getDeclaredMethod("setUserId", String.class);
        userId.setAccessible(true);
        userId.invoke(subscription, player);
    }

    /** The handler the Application gave OneSignal's init builder. */
    private static <T> T handler(String field, Class<T> type) throws Exception {
        Field builder = OneSignal.class.getDeclaredField("mInitBuilder");
        builder.setAccessible(true);
        Object init = builder.get(null);
        Field handler = init.getClass().getDeclaredField(field);
        handler.setAccessible(true);
        return type.cast(handler.get(init));
    }

    /** A notification as the SDK builds it, with the push's title and body and its additional data. */
    private static OSNotification push(String data) throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "Geox";
        notification.payload.body = "Tap to open";
        notification.payload.additionalData = new JSONObject(data);
        return notification;
    }

    /** The user opens the notification; returns the screen the app then starts, or null. */
    private static Intent opened(OSNotification notification) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        handler("mNotificationOpenedHandler", OneSignal.NotificationOpenedHandler.class).notificationOpened(result);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picasso's background loopers run on the clock that only advance() moves. */
    private static boolean loaded(ImageView view) {
        advance(100);
        return view.getDrawable() != null;
    }

    private static BadgeView badge(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView && parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (BadgeView) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        waitFor("drawer row " + position, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<JsonObject> ratings(String mobile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rating : server.store().ratings()) {
            if (("+" + mobile).equals(rating.get("MobileNumber").getAsString())) {
                out.add(rating);
            }
        }
        return out;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
