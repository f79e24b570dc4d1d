/*
 * Drives checkout, new-address and order-history screens under Robolectric against the shared stub
 * server from JobTestBase. Each test signs in a fresh number, seeds state through the app's own
 * synchronous API calls or the stored basket, starts a screen, then runs the main looper with
 * waitFor or advance until the server's answers have been drawn. One screen hands over to the next
 * through the intent it started: follow() checks that intent and starts its target, and back()
 * returns a child's result to its parent. Assertions read the rendered texts and the orders and
 * addresses the server store recorded, so expected totals rest on that server's prices, fees and
 * tax.
 */
package com.torremex.www.geox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torremex.www.geox.addToBasket.AddToBasketPager;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.ordering.AddNewAddress;
import com.torremex.www.geox.ordering.CheckOutOrder;
import com.torremex.www.geox.ordering.MapActivity;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.ordering.OrderHistory;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering (J26 to J28) as a signed-in user runs it: checkout of the stored basket, a new delivery
 * address with its map point, and the order history with its details.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class CheckoutJobsTest extends JobTestBase {

    /** A basket line as AddItemsToBasketWithOptions stores it (no options; line total with its leading space). */
    private static String line(String id, String name, String price, String quantity, String total, boolean limited) {
        // Plain concatenation with no escaping, so ids and names must hold no quotes or
        // backslashes. The price id is the id with "1" appended (105 gives 1051, the price id
        // placeOrder uses), and limited becomes the text true or false.
        return "{\"ItemId\":\"" + id + "\",\"ItemName\":\"" + name + "\",\"ItemCategoryId\":\"4\",\"ItemURL\":\"\","
                + "\"ItemPrice\":\"" + price + "\",\"ItemPriceId\":\"" + id + "1\",\"ItemPriceUnit\":\"JOD\","
                + "\"ItemBrandId\":\"1\",\"ItemBrandName\":\"Geox\",\"HasOptions\":\"false\",\"ItemInstructions\":\"\","
                + "\"ItemQuantity\":\"" + quantity + "\",\"ItemUniqueId\":\"" + id + "\",\"ItemTotalPrice\":\" " + total
                + "\",\"ItemIncludedInTotalPriceLimitation\":\"" + limited + "\",\"itemOptions\":[]}";
    }

    /**
     * Replaces the whole stored basket rather than adding to it; with no lines it writes the same
     * empty BasketItems value the first test waits for after an order.
     */
    private static void storeBasket(String... lines) {
        new ApiHelper(context()).App.set("Basket", "{\"BasketItems\":[" + String.join(",", lines) + "]}");
    }

    /** Saves an address in Amman, Sweifieh (fee 1.5) through the app's own API call. */
    private static void saveAddress() throws Exception {
        // Runs synchronously with the token from signIn, so it must follow signIn, and the address
        // exists on the server before any screen asks for addresses.
        api().addNewAddress(json("{\"Name\":\"Home\",\"Address\":"
                + "\"Wakalat Street 40\",\"CityId\":\"1\",\"AreaId\":\"2\",\"BuildingNumber\":\"7\"}"),
                GlobalConstants.AccessToken, "2").execute();
    }

    /**
     * Totals and the address spinner's adapter come from separate calls, so both must be present
     * before a test reads totals or picks an address; returns the same screen for chaining.
     */
    private static CheckOutOrder checkout(CheckOutOrder screen) {
        waitFor("the basket and its totals", () -> text(screen, R.id.orderTotal).length() > 0
                && ((Spinner) screen.findViewById(R.id.addressSpinner)).getAdapter() != null);
        return screen;
    }

    /**
     * The latest dialog of any kind, cast to MaterialDialog; this fails with a ClassCastException
     * if a dialog of another kind was shown last.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Used straight after the tap that opens a confirmation or alert, so the latest dialog is that
     * one.
     */
    private static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The 100 ms advance runs work the click posts with short delays; replies from the server
     * still need waitFor.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        advance(100);
    }

    /**
     * Pops the next started intent, so a second call sees the one after it; a null intent fails on
     * getComponent. The new screen is started with that same intent so its extras arrive.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Hands what the child screen set as its result back to the screen that started it for one. */
    private static void back(Activity parent, Activity child) {
        // The intent comes from the parent's next pending start-for-result, and the code and data
        // from whatever the child passed to setResult.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The back arrow (drawn in UiConstants' accent) and the title stand out from the toolbar. */
    private static void assertBarShows(Activity screen) {
        // The background must be a ColorDrawable or the cast fails; the first TextView child whose
        // text equals the toolbar title is taken as the title view.
        Toolbar bar = screen.findViewById(R.id.toolbar);
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        assertNotEquals(UiConstants.Colors.colorAccent, background);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().equals(bar.getTitle())) {
                assertNotEquals(background, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
                return;
            }
        }
        fail("no title");
    }

    @Test
    public void checkoutDeletesAnItemAndPlacesTheOrderToASavedAddress() throws Exception {
        String mobile = signIn(true);
        saveAddress();
        // Two Chicken Tacos and one Fish Tacos, added on the product pages as ProductsFragment opens them.
        ProductsItems tacos = api().getCategoryItemsByCity("5", "1", GlobalConstants.AccessToken, "2").execute().body();
        // The items are fetched as the products list fetches them and passed as JSON, with
        // position 0 opening the first product.
        Intent go = new Intent(context(), AddToBasketPager.class).putExtra("itemsObject", new Gson().toJson(tacos))
                .putExtra("position", 0).putExtra("CategoryName", "Tacos").putExtra("selectedBrandName", "Geox")
                .putExtra("selectedBrandId", "1");
        AddToBasketPager pager = start(AddToBasketPager.class, go);
        ViewPager pages = pager.findViewById(R.id.viewpager);
        for (int position = 0; position < 2; position++) {
            pages.setCurrentItem(position);
            // instantiateItem returns the fragment the adapter already holds for that position;
            // its view may still be loading, hence the wait on the add button.
            View page = ((Fragment) pages.getAdapter().instantiateItem(pages, position)).getView();
            waitFor("the product", () -> page.findViewById(R.id.addToCartButton).getVisibility() == View.VISIBLE);
            // One tap on the stepper's third child takes the first product from one to two before
            // it is added.
            if (position == 0) {
                ((ViewGroup) page.findViewById(R.id.stepperTouch)).getChildAt(2).performClick();
            }
            page.findViewById(R.id.addToCartButton).performClick();
        }
        click(pager, R.id.basket);
        CheckOutOrder screen = checkout(follow(pager, CheckOutOrder.class));
        // 14.5 with 16% tax is 16.82, inside the 10 to 30 band: delivery 1.0 until an address is chosen.
        assertEquals("JOD 14.5", text(screen, R.id.subTotal));
        assertEquals("(16%)", text(screen, R.id.tax));
        assertEquals("JOD 2.32", text(screen, R.id.taxTotal));
        // 2 × 4.5 + 5.5 = 14.5, 16% of that is 2.32, and 14.5 + 2.32 + 1.0 = 17.82.
        assertEquals("JOD 17.82", text(screen, R.id.orderTotal));

        ListView list = screen.findViewById(R.id.listviewCheckOut);
        // Row 0 is Chicken Tacos, the first line added; the delete asks for confirmation, which
        // ok() gives.
        list.getChildAt(0).findViewById(R.id.orderItemDelete).performClick();
        ok();
        waitFor("the deleted line", () -> !texts(list).contains("Chicken Tacos"));
        // 5.5 taxed is 6.38, in the lowest band: delivery 2.0.
        assertEquals("JOD 0.88", text(screen, R.id.taxTotal));
        assertEquals("JOD 2.0", text(screen, R.id.delivery));
        assertEquals("JOD 8.38", text(screen, R.id.orderTotal));

        ((Spinner) screen.findViewById(R.id.addressSpinner)).setSelection(1);
        advance(100);
        assertEquals("Amman , Wakalat Street 40", text(screen, R.id.addressTxt));
        // Sweifieh's fee of 1.5 replaces the band fee: 5.5 + 0.88 + 1.5 = 7.88.
        assertEquals("JOD 7.88", text(screen, R.id.orderTotal));

        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> server.store().orders(mobile).size() == 1);
        JsonObject order = server.store().orders(mobile).get(0);
        // Delivery to an address is recorded as method 1; the pick-up orders in these tests are
        // method 2.
        assertEquals(1, order.get("OrderDeliveryMethod").getAsInt());
        assertEquals(7.88, order.get("TotalPrice").getAsDouble(), 0.001);
        waitFor("the basket emptied", () -> "{\"BasketItems\":[]}".equals(new ApiHelper(context()).App.get("Basket")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomLayout).getVisibility());
        // A fresh screen reading the stored basket shows it empty too, so the emptied value was
        // stored and not only shown.
        CheckOutOrder again = start(CheckOutOrder.class, null);
        waitFor("the empty basket", () -> again.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkoutKeepsTheLimitAndNeedsAnAddressForDeliveryButNotForPickUp() throws Exception {
        String mobile = signIn(true);
        // Counted toward the limit of 100: 90 + 13.5; the drinks (12) are not.
        storeBasket(line("101", "Family Box", "18.0", "5", "90.0", true), line("105", "Chicken Tacos", "4.5", "3", "13.5", true),
                line("107", "Lemon Mint", "2.0", "6", "12.0", false));
        CheckOutOrder screen = checkout(start(CheckOutOrder.class, null));
        click(screen, R.id.checkOutMainButton);
        // 90 + 13.5 = 103.5 of included lines exceeds 100, so check-out is refused with a message
        // ending in the limit.
        assertTrue(dialog().getContentView().getText().toString().endsWith(" 100.0 JOD"));
        ok();

        ListView list = screen.findViewById(R.id.listviewCheckOut);
        // Row 1 is Chicken Tacos; without it the included lines total 90, under the limit, so the
        // next tap reaches the address check.
        list.getChildAt(1).findViewById(R.id.orderItemDelete).performClick();
        ok();
        waitFor("the deleted line", () -> !texts(list).contains("Chicken Tacos"));
        // Delivery without a saved address is refused and leads to a new address.
        click(screen, R.id.checkOutMainButton);
        assertEquals(context().getString(R.string.EmptyAddress_st), dialog().getTitleView().getText().toString());
        ok();
        // The EmptyAddress dialog's positive button starts AddNewAddress; only the intent is
        // checked here, not started.
        assertEquals(AddNewAddress.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Pick-up pays no delivery: 102 + 16.32 tax.
        click(screen, R.id.pickUpRadioButton);
        assertEquals(View.GONE, screen.findViewById(R.id.deliveryLayout).getVisibility());
        // The drinks still count in the subtotal: 90 + 12 = 102, 16% tax 16.32, no delivery,
        // 118.32.
        assertEquals("JOD 118.32", text(screen, R.id.orderTotal));
        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> server.store().orders(mobile).size() == 1);
        JsonObject order = server.store().orders(mobile).get(0);
        assertEquals(2, order.get("OrderDeliveryMethod").getAsInt());
        assertEquals(5, order.get("BranchId").getAsInt());
        assertEquals(118.32, order.get("TotalPrice").getAsDouble(), 0.001);
    }

    @Test
    public void checkoutWaitsForItsSetupDataAndAddresses() throws Exception {
        String mobile = signIn(true);
        saveAddress();
        storeBasket(line("105", "Chicken Tacos", "4.5", "1", "4.5", true));
        // The setup data not yet here (the server's store is held): a tap on check out waits for it.
        synchronized (server.store()) {
            // Holding the store's monitor keeps the server's replies back, so this tap lands
            // before the setup data; the screen is left as it is.
            click(start(CheckOutOrder.class, null), R.id.checkOutMainButton);
        }
        // The setup data came but the addresses did not: delivery asks for an address.
        ActivityController<CheckOutOrder> later = Robolectric.buildActivity(CheckOutOrder.class, null).create();
        serverAnswers(500);
        CheckOutOrder screen = later.start().postCreate(null).resume().visible().get();
        // Only the totals are awaited here, because the address spinner never gets its data.
        waitFor("the basket and its totals", () -> text(screen, R.id.orderTotal).length() > 0);
        click(screen, R.id.checkOutMainButton);
        assertEquals(context().getString(R.string.EmptyAddress_st), dialog().getTitleView().getText().toString());
        // An address is saved on the server, yet no order goes out, because the screen never
        // received it.
        assertTrue(server.store().orders(mobile).isEmpty());
    }

    @Test
    public void newAddressWithCityAreaAndMapPointIsOfferedAtCheckout() throws Exception {
        String mobile = signIn(true);
        storeBasket(line("105", "Chicken Tacos", "4.5", "1", "4.5", true));
        CheckOutOrder checkout = checkout(start(CheckOutOrder.class, null));
        click(checkout, R.id.addNewAddress);
        AddNewAddress screen = follow(checkout, AddNewAddress.class);
        // The checkout bar is checked once its child has opened, the new-address bar once it is
        // shown.
        assertBarShows(checkout);
        assertBarShows(screen);
        Spinner city = screen.findViewById(R.id.CitySpinner);
        waitFor("the cities", () -> city.getAdapter() != null && city.getAdapter().getCount() == 4);

        // Without a city nothing is saved and no area can be picked.
        ((TextView) screen.findViewById(R.id.addressName)).setText("Office");
        ((TextView) screen.findViewById(R.id.BuildingNom)).setText("12");
        // Both the save and the area tap are made with no city chosen; neither may save anything
        // or start the area picker.
        click(screen, R.id.saveButton);
        click(screen, R.id.AreaEditText);
        assertNull(nextStarted(screen));
        assertTrue(server.store().addresses(mobile).isEmpty());

        city.setSelection(1);
        advance(100);
        click(screen, R.id.AreaEditText);
        // The area picker opens only once a city is selected; index 2 of Amman's three areas is
        // Khalda.
        AreaActivity area = follow(screen, AreaActivity.class);
        ListView areas = area.findViewById(R.id.searchList);
        waitFor("the areas of Amman", () -> areas.getAdapter() != null && areas.getAdapter().getCount() == 3);
        areas.performItemClick(areas.getChildAt(2), 2, 2);
        back(screen, area);
        assertEquals("Khalda", text(screen, R.id.AreaEditText));

        // The map needs the fine-location permission granted before it can read the last fix set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.9986);
        here.setLongitude(35.8412);
        // The device's last fix, which GPSTracker reads and the map centres on.
        ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Location switched off: the map sends the user to the settings and centres once back.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(screen, R.id.MapImageView);
        MapActivity map = follow(screen, MapActivity.class);
        assertBarShows(map);
        advance(100);
        // With both providers off the map shows a dialog whose positive button opens the location
        // settings for a result; that is the result answered below.
        ok();
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen returns RESULT_CANCELED with no data, as after the user turns GPS on
        // and comes back, and the map then reads the fix.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor("the map at the device", () -> text(map, R.id.AddressTextView).length() > 0);
        click(map, R.id.selectButton);
        // The select button asks for confirmation before the map sets its result.
        ok();
        back(screen, map);

        ((TextView) screen.findViewById(R.id.addressDetails)).setText("Wasfi Al Tal Street 77");
        click(screen, R.id.saveButton);
        waitFor("the saved address", () -> screen.isFinishing());
        assertEquals(1, server.store().addresses(mobile).size());
        JsonObject saved = server.store().addresses(mobile).get(0);
        assertEquals("Office", saved.get("Name").getAsString());
        assertEquals(3, saved.get("AreaId").getAsInt());
        // The stored latitude equals the device fix, so the chosen point is the one the map
        // centred on.
        assertEquals("31.9986", saved.get("Latitude").getAsString());

        back(checkout, screen);
        // Returning the saved address to checkout makes it the selected one.
        waitFor("the new address chosen", () -> text(checkout, R.id.addressTxt).equals("Amman , Wasfi Al Tal Street 77"));
        // Khalda's fee 2.5 on 4.5 + 0.72 tax.
        assertEquals("JOD 7.72", text(checkout, R.id.orderTotal));
    }

    @Test
    public void orderHistoryPagesThroughTheOrdersAndOpensTheDetails() throws Exception {
        String mobile = signIn(true);
        // Twelve orders span a full first page of ten and a second page of two, as the paging
        // below expects.
        for (int i = 0; i < 12; i++) {
            placeOrder("105", "1051", 1, "5");
        }
        OrderHistory screen = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
        ListView list = screen.findViewById(R.id.listview);
        waitFor("both pages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // At the end an empty third page stops the paging.
        list.setSelection(11);
        // Scrolling to the last row asks for a third page; it comes back empty, and the count
        // stays 12.
        advance(1000);
        assertEquals(12, list.getAdapter().getCount());
        list.setSelection(0);
        advance(100);
        // The last order placed is index 11 in the store and appears as the list's first row, so
        // the list is newest first.
        int newest = server.store().orders(mobile).get(11).get("Id").getAsInt();
        assertTrue(texts(list.getChildAt(0)).contains(context().getString(R.string.OrderNumber_st) + " " + newest));

        list.performItemClick(list.getChildAt(0), 0, 0);
        OrderDetails details = follow(screen, OrderDetails.class);
        waitFor("the order's details", () -> text(details, R.id.orderTotal).length() > 0);
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.contains(context().getString(R.string.OrderNumber_st) + " " + newest));
        assertTrue(shown.contains("Chicken Tacos"));
        assertTrue(shown.contains("City Mall"));
        // One Chicken Tacos at 4.5 plus 16% tax 0.72 is 5.22, with no delivery fee for pick-up.
        assertEquals("JOD 5.22", text(details, R.id.orderTotal));
    }

    @Test
    public void orderHistoryShowsTheDayAndTimeInTheDevicesZone() throws Exception {
        String mobile = signIn(true);
        placeOrder("105", "1051", 1, "5");
        // Placed at 22:10 UTC: a device at UTC+5:30 shows it the next day at 3:40.
        server.store().orders(mobile).get(0).addProperty("CreationDate", "2024-05-01T22:10:00");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is restored in finally for the tests that
        // follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            OrderHistory screen = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
            ListView list = screen.findViewById(R.id.listview);
            waitFor("the order", () -> list.getAdapter() != null && list.getChildCount() == 1);
            assertEquals("2024-May-02", text(list.getChildAt(0), R.id.DateTxt));
            // 22:10 plus 5:30 is 03:40 on the next day, May 2.
            assertEquals("3:40 AM", text(list.getChildAt(0), R.id.TimeTxt));
            list.performItemClick(list.getChildAt(0), 0, 0);
            OrderDetails details = follow(screen, OrderDetails.class);
            waitFor("the order's details", () -> text(details, R.id.orderTotal).length() > 0);
            assertTrue(texts(details.getWindow().getDecorView()).contains("2024-May-02 3:40 AM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void orderHistoryShowsTheCachedPageFirst() throws Exception {
        String mobile = signIn(true);
        placeOrder("105", "1051", 1, "5");
        OrderHistory first = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
        waitFor("the first visit", () -> ((ListView) first.findViewById(R.id.listview)).getAdapter() != null);
        placeOrder("105", "1051", 1, "5");
        // Offline, the next visit shows the page kept from the last one, without the newer order.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OrderHistory screen = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
        ListView list = screen.findViewById(R.id.listview);
        // Read without waiting, so the kept page must be in the list once setup returns.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains(context().getString(R.string.OrderNumber_st) + " "
                + server.store().orders(mobile).get(0).get("Id").getAsInt()));
    }

    /** On a phone's screen, where the next page waits until the list is scrolled to its end. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void orderHistoryGoesOnAfterAnEmptyPageAFailureAndARefresh() throws Exception {
        // One account's full first page is kept, a second account's empty page replaces it, then a
        // failed refresh, a failed and retried second page, and an empty third page that stops
        // paging until the next refresh.
        signIn(true);
        // A full first page, so that the kept rows ask for no next page while the screen starts.
        for (int i = 0; i < 10; i++) {
            placeOrder("105", "1051", 1, "5");
        }
        OrderHistory first = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
        waitFor("the first visit", () -> ((ListView) first.findViewById(R.id.listview)).getAdapter() != null);
        // Another account with no orders: its empty first page replaces the kept rows.
        signIn(true);
        OrderHistory screen = start(OrderHistory.class, new Intent(context(), OrderHistory.class));
        ListView list = screen.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        View spinner = screen.findViewById(R.id.progressBar);
        waitFor("the empty page", () -> screen.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        // A failed refresh stops the spinner and says so.
        serverGone();
        // The refresh is triggered by calling the screen's handler directly rather than by a
        // swipe.
        screen.onRefresh();
        waitFor("the failed refresh", () -> !swipe.isRefreshing());
        assertEquals(context().getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());

        // Twelve orders; the second page fails, then comes on the next scroll.
        useServer(server.baseUrl());
        for (int i = 0; i < 12; i++) {
            placeOrder("105", "1051", 1, "5");
        }
        screen.onRefresh();
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        serverGone();
        // Bringing row 9 into view again asks for the next page, which fails against the stopped
        // server.
        scrollBack(list, 9);
        waitFor("the failed second page", () -> spinner.getVisibility() == View.GONE);
        useServer(server.baseUrl());
        // Each retry scrolls back once more, because only a new scroll to the end asks for the
        // page again.
        waitFor("the second page", () -> {
            scrollBack(list, 9);
            return list.getAdapter().getCount() == 12;
        });
        // The empty third page ends the paging until a refresh.
        scrollBack(list, 11);
        waitFor("the empty third page", () -> spinner.getVisibility() == View.GONE);
        placeOrder("105", "1051", 1, "5");
        // The list is moved to the top so the refresh does not start with its last row in view.
        list.setSelection(0);
        screen.onRefresh();
        waitFor("the first page again", () -> list.getAdapter().getCount() == 10);
        // After the refresh paging resumes: ten rows, then thirteen with the new order's second
        // page.
        waitFor("both pages again", () -> {
            scrollBack(list, 9);
            return list.getAdapter().getCount() == 13;
        });
    }
}
