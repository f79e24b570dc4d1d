package com.torremex.www.geox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.geox.utils.GlobalConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10-J14: the loyalty summary, the points history, the points schema, the rewards list and the
 * reward wallet, each run from the screen the user starts it from. Points are earned honestly:
 * a pick-up order of Family Boxes (18.00 each, 90 points at the first tier) placed through the
 * app's API with the body CheckOutOrder builds.
 */
public class LoyaltyJobsTest extends JobTestBase {

    /** J10: the summary card in Master's second tab shows the server's numbers and opens both screens. */
    @Test
    public void loyaltySummaryShowsPointsAndOpensDetails() throws Exception {
        String mobile = signIn(true);
        placeOrder("101", "1011", 5, "1");
        Master master = start(Master.class, new Intent(context(), Master.class));
        master.viewPagerTab.getTabAt(1).select();
        LoyaltyFragment fragment = null;
        for (Fragment f : master.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof LoyaltyFragment ? (LoyaltyFragment) f : fragment;
        }
        View card = fragment.getView();
        waitFor("loyalty data", () -> text(card, R.id.MyPointsNumber).endsWith("450"));
        assertEquals(450, server.store().points(mobile));
        assertEquals(context().getString(R.string.MyBalance_st) + "  4.5 JOD", text(card, R.id.MyBalanceNumber));
        assertEquals("1", text(card, R.id.VisitsText));
        assertEquals("0", text(card, R.id.RedeemedText));
        assertEquals("0", text(card, R.id.ExpiredText));

        shadowOf(master).clearNextStartedActivities();
        card.findViewById(R.id.MyPointsLayout).performClick();
        assertEquals(MyPoints.class.getName(), nextStarted(master).getComponent().getClassName());
        card.findViewById(R.id.RewardsImage).performClick();
        assertEquals(RewardsListActivity.class.getName(), nextStarted(master).getComponent().getClassName());
    }

    /** J10, J11: an answer without the conversion data still shows the points and the counts. */
    @Test
    public void loyaltyWithoutConversionDataShowsTheCounts() throws Exception {
        signIn(true);
        Master master = start(Master.class, new Intent(context(), Master.class));
        LoyaltyFragment fragment = (LoyaltyFragment) ((Master.ViewPagerAdapter) master.viewPager.getAdapter()).getItem(1);
        View card = fragment.getView();
        waitFor("loyalty data", () -> text(card, R.id.VisitsText).equals("0"));
        serverReplies("{'IsSucceeded':true,'Balance':120,'NumberOfVisits':2,'RedeemedPoints':30,'ExpiredPoints':4}");
        fragment.getData();
        MyPoints points = start(MyPoints.class, new Intent(context(), MyPoints.class));
        for (View view : new View[]{card, points.findViewById(R.id.listview)}) {
            waitFor("the counts", () -> text(view, R.id.MyPointsNumber).endsWith("  120") && text(view, R.id.VisitsText).equals("2"));
            assertEquals("30/4", text(view, R.id.RedeemedText) + "/" + text(view, R.id.ExpiredText));
        }
    }

    /** J11: MyPoints shows the summary and the history, and its gallery button opens the wallet. */
    @Test
    public void pointsHistoryShowsOrdersAndOpensWallet() throws Exception {
        String mobile = signIn(true);
        String id = placeOrder("101", "1011", 2, "1");
        // A device in a half-hour zone shows the server's UTC time moved on by its whole offset.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MyPoints points;
        ListView list;
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(
                    utc.parse(server.store().orders(mobile).get(0).get("CreationDate").getAsString()));
            points = start(MyPoints.class, new Intent(context(), MyPoints.class));
            list = points.findViewById(R.id.listview);
            waitFor("history and balance", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                    && text(list, R.id.MyPointsNumber).equals(context().getString(R.string.MyPoints2_st) + "  180"));
            List<String> row = texts(row(list, 1));
            assertTrue(row.toString(), row.contains("Order SO-" + id + " ") && row.contains("+ 180") && row.contains(time));
        } finally {
            TimeZone.setDefault(zone);
        }

        list.findViewById(R.id.rewardsGalleryButton).performClick();
        ShadowActivity.IntentForResult wallet = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(RewardWallet.class.getName(), wallet.intent.getComponent().getClassName());
        assertEquals(1, wallet.requestCode);
        assertEquals(180, wallet.intent.getIntExtra("CurrentPoints", -1));
    }

    /**
     * J11 rules: no history shows the header alone; the history pages by ten as the list nears its
     * end, asks again for a page that failed, and starts again from page one after a refresh.
     */
    @Test
    public void pointsHistoryEmptyThenPaged() throws Exception {
        signIn(true);
        MyPoints empty = start(MyPoints.class, new Intent(context(), MyPoints.class));
        ListView list = empty.findViewById(R.id.listview);
        waitFor("empty history", () -> list.getAdapter() != null && text(list, R.id.MyPointsNumber).endsWith("  0"));
        assertEquals(1, list.getAdapter().getCount());

        String first = placeOrder("101", "1011", 1, "1");
        String eleventh = null;
        for (int i = 2; i <= 21; i++) {
            String id = placeOrder("101", "1011", 1, "1");
            eleventh = i == 11 ? id : eleventh;
        }
        MyPoints points = start(MyPoints.class, new Intent(context(), MyPoints.class));
        String token = GlobalConstants.AccessToken;
        // The second page fails once (no server) and is asked for again as the list nears its end.
        serverGone();
        ListView paged = points.findViewById(R.id.listview);
        waitFor("first page", () -> paged.getAdapter() != null && paged.getAdapter().getCount() == 11);
        row(paged, 10);
        useServer(server.baseUrl());
        waitFor("second page", () -> scrolledTo(paged, 10) == 21);
        assertTrue(texts(row(paged, 11)).contains("Order SO-" + eleventh + " "));
        // Every page goes with the access token the first one had, so none needed a new one.
        assertEquals(token, GlobalConstants.AccessToken);

        // Back from the gallery the history starts again at its first page and pages on from there.
        row(paged, 0).findViewById(R.id.rewardsGalleryButton).performClick();
        shadowOf(points).receiveResult(shadowOf(points).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor("first page again", () -> paged.getAdapter().getCount() == 11);
        waitFor("second page again", () -> scrolledTo(paged, 10) == 21);
        assertTrue(texts(row(paged, 11)).contains("Order SO-" + eleventh + " "));
        waitFor("third page", () -> scrolledTo(paged, 20) == 22);
        assertTrue(texts(row(paged, 21)).contains("Order SO-" + first + " "));
    }

    /** J12: PointsSchema shows the three tiers' rates and discounts from the server. */
    @Test
    public void pointsSchemaShowsTiers() {
        PointsSchema schema = start(PointsSchema.class, new Intent(context(), PointsSchema.class));
        String percent = " " + context().getString(R.string.Percentage_st);
        waitFor("tiers", () -> text(schema.getWindow().getDecorView(), R.id.SilverPointsText).equals("5" + percent));
        View screen = schema.getWindow().getDecorView();
        assertEquals("7" + percent, text(screen, R.id.GoldenPointsText));
        assertEquals("10" + percent, text(screen, R.id.PlatinumPointsText));
        assertEquals("0%", text(screen, R.id.SilverPointsTextDiscount));
        assertEquals("5%", text(screen, R.id.GoldenPointsTextDiscount));
        assertEquals("10%", text(screen, R.id.PlatinumPointsTextDiscount));
    }

    /** J12 rules: fractions show as the nearest whole percentage; fewer than three tiers show none. */
    @Test
    public void pointsSchemaRoundsAndWantsThreeTiers() throws Exception {
        serverReplies("{'IsSucceeded':true,'PointsSchemaModel':[{'PersentValue':0.05,'Discount':0.0},{'PersentValue':0.07,'Discount':0.05}]}");
        PointsSchema two = start(PointsSchema.class, new Intent(context(), PointsSchema.class));
        waitFor("the answer", () -> !ShadowLog.getLogsForTag("UserTiersch").isEmpty());
        assertEquals("", text(two, R.id.SilverPointsText));

        serverReplies("{'IsSucceeded':true,'PointsSchemaModel':[{'PersentValue':0.29,'Discount':0.57},"
                + "{'PersentValue':0.07,'Discount':0.05},{'PersentValue':0.1,'Discount':0.1}]}");
        PointsSchema schema = start(PointsSchema.class, new Intent(context(), PointsSchema.class));
        waitFor("tiers", () -> text(schema, R.id.SilverPointsTextDiscount).equals("57%"));
        assertEquals("29 " + context().getString(R.string.Percentage_st), text(schema, R.id.SilverPointsText));
    }

    /** J13: the rewards list shows every reward, marks a taken and an expired one, and stops at an empty page. */
    @Test
    public void rewardsListMarksTakenAndExpired() throws Exception {
        signIn(true);
        placeOrder("101", "1011", 2, "1");
        assertTrue(api().redeemReward("1", GlobalConstants.AccessToken, "2").execute().body().getIsSucceeded());
        RewardsListActivity rewards = start(RewardsListActivity.class, new Intent(context(), RewardsListActivity.class));
        ListView list = rewards.findViewById(R.id.listview);
        waitFor("rewards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        String redeemed = " (" + context().getString(R.string.Redeemed_st) + ")";
        assertTrue(texts(row(list, 0)).contains("Free Lemon Mint" + redeemed));
        String until = context().getString(R.string.validUntil_st) + " 2030-12-";
        assertTrue(texts(row(list, 1)).stream().anyMatch(t -> t.startsWith(until)));
        assertTrue(texts(row(list, 4)).contains("Ramadan Dessert (" + context().getString(R.string.Expired_st) + ")"));
        waitFor("empty second page", () -> rewards.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(5, list.getAdapter().getCount());
        // A row drawn again in the view of a taken reward takes back the layout's colours.
        for (int position = 0; position < 3; position++) {
            row(list, position);
        }
        assertEquals(context().getColor(R.color.black), ((TextView) row(list, 3).findViewById(R.id.TitleReward)).getCurrentTextColor());
    }

    /**
     * J13 rules: a first page that fails (no network) or a later one (an error status) hides the
     * spinner and says so, and the later one is asked for again; expiry dates show in the device's
     * zone, each page's converted once.
     */
    @Test
    public void rewardsListFailuresAndExpiryDates() throws Exception {
        String wrong = context().getString(R.string.SomeWrong_st);
        serverGone();
        RewardsListActivity failed = start(RewardsListActivity.class, new Intent(context(), RewardsListActivity.class));
        waitFor("the failure", () -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && wrong.equals(ShadowToast.getTextOfLatestToast()));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            String reward = "{'Title':'Late Lunch','ExpiryDate':'2030-12-31T10:00:00','HasTaken':false,'IsExpired':false}";
            String page = "{'IsSucceeded':true,'RewardModel':[" + reward + "," + reward + "," + reward + "]}";
            serverReplies(page, null, page, "{'IsSucceeded':true}");
            ShadowToast.reset();
            RewardsListActivity rewards = start(RewardsListActivity.class, new Intent(context(), RewardsListActivity.class));
            ListView list = rewards.findViewById(R.id.listview);
            waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            waitFor("the failed page", () -> rewards.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && wrong.equals(ShadowToast.getTextOfLatestToast()));
            waitFor("second page", () -> scrolledTo(list, 2) == 6);
            String until = context().getString(R.string.validUntil_st) + " 2030-12-31";
            assertTrue(texts(row(list, 0)).contains(until) && texts(row(list, 5)).contains(until));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** J14: from MyPoints' gallery button the wallet lists the rewards and redeems one. */
    @Test
    public void rewardWalletRedeemsReward() throws Exception {
        String mobile = signIn(true);
        placeOrder("101", "1011", 5, "1");
        MyPoints points = start(MyPoints.class, new Intent(context(), MyPoints.class));
        ListView history = points.findViewById(R.id.listview);
        waitFor("points", () -> text(history, R.id.MyPointsNumber).endsWith("450"));
        history.findViewById(R.id.rewardsGalleryButton).performClick();
        RewardWallet wallet = start(RewardWallet.class, nextStarted(points));
        ListView list = wallet.findViewById(R.id.listview);
        waitFor("redeemable rewards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(context().getString(R.string.MyPoints2_st) + "  450", text(wallet.getWindow().getDecorView(), R.id.MyPointsNumber));

        redeem(list, 0);
        waitFor("redeemed", () -> wallet.isFinishing());
        assertEquals(350, server.store().points(mobile));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The wallet hands its result back: MyPoints refreshes, then brings the rewards list forward.
        shadowOf(points).receiveResult(shadowOf(points).getNextStartedActivityForResult().intent,
                shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        waitFor("history and balance", () -> history.getAdapter().getCount() == 3
                && text(history, R.id.RedeemedText).equals("100") && text(history, R.id.MyPointsNumber).endsWith("350"));
        assertTrue(texts(row(history, 1)).containsAll(Arrays.asList("Free Lemon Mint ", "- 100")));
        RewardsListActivity rewards = start(RewardsListActivity.class, nextStarted(points));
        ListView shown = rewards.findViewById(R.id.listview);
        waitFor("rewards", () -> shown.getAdapter() != null && shown.getAdapter().getCount() > 0);
        assertTrue(texts(row(shown, 0)).contains("Free Lemon Mint (" + context().getString(R.string.Redeemed_st) + ")"));
    }

    /** J14 rules: codes 23 (taken) and 21 (out of stock) show their messages; too few points sends nothing. */
    @Test
    public void rewardWalletRefusals() throws Exception {
        String mobile = signIn(true);
        placeOrder("101", "1011", 6, "1");
        assertTrue(api().redeemReward("1", GlobalConstants.AccessToken, "2").execute().body().getIsSucceeded());
        Intent intent = new Intent(context(), RewardWallet.class).putExtra("CurrentPoints", 440);
        RewardWallet wallet = start(RewardWallet.class, intent);
        ListView list = wallet.findViewById(R.id.listview);
        waitFor("redeemable rewards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        redeem(list, 0);
        waitFor("taken", () -> context().getString(R.string.AlreadyTaken_st).equals(ShadowToast.getTextOfLatestToast()));
        redeem(list, 2);
        waitFor("no stock", () -> context().getString(R.string.OutOfStock_st).equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.reset();
        row(list, 3).findViewById(R.id.rewardRedeemButton).performClick();
        assertEquals(context().getString(R.string.NotEnoghPoints_st), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(440, server.store().points(mobile));
    }

    /** J14 rules: a list that cannot be had (no network, an error status) hides the spinner and says so. */
    @Test
    public void rewardWalletLoadFailures() throws Exception {
        for (int status : new int[]{0, 500}) {
            if (status == 0) {
                serverGone();
            } else {
                serverAnswers(status);
            }
            ShadowToast.reset();
            RewardWallet wallet = start(RewardWallet.class, new Intent(context(), RewardWallet.class).putExtra("CurrentPoints", 440));
            waitFor("the failure " + status, () -> wallet.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && context().getString(R.string.SomeWrong_st).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a wallet row's redeem button and confirms the dialog. */
    private static void redeem(ListView list, int position) {
        row(list, position).findViewById(R.id.rewardRedeemButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Scrolls back to the position (see scrollBack) and returns the count. */
    private static int scrolledTo(ListView list, int position) {
        scrollBack(list, position);
        return list.getAdapter().getCount();
    }

    /** Scrolls the list to the position (headers count) and returns its row as shown. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        waitFor("row " + position, () -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
