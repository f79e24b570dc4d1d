/*
 * Robolectric tests that walk the ordering catalogue, from Master's tiles through SubCatigory's
 * list, PagerActivity's tabs and AddToBasketPager's product pages, against the test server, then
 * read the basket stored under "Basket" in the app database. The helpers chain: menuTabs opens
 * Menu from Master and taps Mains, tabs waits for a pager's adapter, page takes the fragment view
 * on the current tab, rows waits for a list to fill, and tap clicks a row by its absolute
 * position. Basket checks parse the stored BasketItems array, and badge reads the texts beside a
 * toolbar basket icon. The failure tests switch the server between gone, an error status and its
 * real URL before tapping retry or scrolling.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.torremex.www.geox.addToBasket.AddToBasketPager;
import com.torremex.www.geox.database.app;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.ordering.ItemsListActivity;
import com.torremex.www.geox.ordering.SubCatigory;
import com.torremex.www.geox.products.PagerActivity;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.stepertouch.StepperTouch;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24 and J25: browsing the ordering catalogue from Master's home tab and adding products to the
 * stored basket, with the badges that count it.
 */
public class BrowseJobsTest extends JobTestBase {

    /**
     * The language is stored before setup so it is already in preferences while Master is created;
     * getTokens maps any language but "ar" to the value "2".
     */
    private static ActivityController<Master> master() {
        UtilityHelper.putPref("UserLanguage", "en", context());
        return Robolectric.buildActivity(Master.class, new Intent(context(), Master.class)).setup();
    }

    /** Master's Menu tile, then the sub-category there that has sub-categories of its own (Mains): the tabs it opens. */
    private static ActivityController<PagerActivity> menuTabs(Master master) {
        // menuTabs waits for the tiles itself, so callers may hand it a Master that has only just
        // been set up.
        waitFor("the tiles", () -> "Menu".equals(text(master.getWindow().getDecorView(), R.id.categoryTitle)));
        master.findViewById(R.id.categoryImage).performClick();
        SubCatigory menu = start(SubCatigory.class, nextStarted(master));
        AbsListView subCategories = rows(menu.getWindow().getDecorView(), R.id.listviewSub);
        // The list must hold exactly these three in this order, so index 1 tapped below is Mains.
        assertEquals(Arrays.asList("MOST POPULAR", "MAINS", "DRINKS"), texts(subCategories));
        tap(subCategories, 1);
        // The Intent the tapped row started is reused as is, with whatever extras SubCatigory put
        // in it.
        return tabs(nextStarted(menu));
    }

    /** PagerActivity as a tapped category starts it, once its tabs are in. */
    private static ActivityController<PagerActivity> tabs(Intent intent) {
        // setup() runs the activity through to resumed and returns the controller, which the
        // basket test later pauses and resumes.
        ActivityController<PagerActivity> tabs = Robolectric.buildActivity(PagerActivity.class, intent).setup();
        ViewPager pager = tabs.get().findViewById(R.id.viewpager);
        waitFor("the tabs", () -> pager.getAdapter() != null);
        return tabs;
    }

    /** The view of the page a pager shows (its neighbours are loaded too). */
    private static View page(ViewPager pager) {
        // Asks the adapter for the item at the current position and takes that Fragment's view;
        // the tests rely on this being the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** A list's rows once the server's answer has filled them. */
    private static AbsListView rows(View page, int id) {
        AbsListView list = page.findViewById(id);
        // Child count, not adapter count, is checked, so the wait ends only once rows exist as
        // views that tap can click.
        waitFor("rows", () -> list.getChildCount() > 0);
        return list;
    }

    private static void tap(AbsListView list, int position) {
        // getChildAt takes an index among visible rows, so the first visible position is
        // subtracted; a row scrolled off screen has no child to click.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The product details page the basket pager shows, once loaded. */
    private static View details(AddToBasketPager pager) {
        View page = page(pager.findViewById(R.id.viewpager));
        // The add button becoming visible is taken as the sign that the product's details have
        // been bound.
        waitFor("product details", () -> page.findViewById(R.id.addToCartButton).getVisibility() == View.VISIBLE);
        return page;
    }

    /** AddToBasketPager as ProductsFragment starts it, on the product at position of the list. */
    private static AddToBasketPager basketPager(ProductsItems items, int position) {
        Intent go = new Intent(context(), AddToBasketPager.class);
        // The products travel as Gson JSON in itemsObject and position picks the page the pager
        // opens on; the other extras are fixed to the Drinks category of brand "1".
        go.putExtra("itemsObject", new Gson().toJson(items));
        go.putExtra("position", position);
        go.putExtra("CategoryName", "Drinks");
        go.putExtra("selectedBrandName", "Geox");
        go.putExtra("selectedBrandId", "1");
        return start(AddToBasketPager.class, go);
    }

    private static ProductsItems products(String categoryId) throws Exception {
        // execute() calls the API synchronously, giving the same products a screen would load for
        // that category.
        return RetrofitClient.getInstance(context()).getAPIWorker()
                .getCategoryItemsByCity(categoryId, "1", GlobalConstants.AccessToken, "2").execute().body();
    }

    private static JSONArray basket() throws Exception {
        // Returns null when no basket has been stored; the finally block closes the store even
        // when the JSON fails to parse.
        app store = new app(context());
        try {
            String stored = store.get("Basket");
            return stored == null ? null : new JSONObject(stored).getJSONArray("BasketItems");
        } finally {
            store.close();
        }
    }

    private static List<String> line(JSONObject line) throws Exception {
        // Quantity, total price and the options array as JSON text: the three fields the option
        // test compares for each line.
        return Arrays.asList(line.getString("ItemQuantity"), line.getString("ItemTotalPrice"),
                line.getJSONArray("itemOptions").toString());
    }

    /** The count a badge shows on the given toolbar basket, or none. */
    private static String badge(View basket) {
        // The badge is looked for in the basket icon's parent; joining every text found there
        // gives "" when no badge is shown.
        return String.join("", texts((View) basket.getParent()));
    }

    private static void choose(ExpandableListView options, int group, int child) {
        // Converts group and child into the flat position that performItemClick takes; no row view
        // is passed.
        options.performItemClick(null, options.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /**
     * side picks a child of the stepper: the tests press 0 to lower the quantity and 2 to raise
     * it, and child 1 shows the count.
     */
    private static void step(View page, int side, int times) {
        StepperTouch stepper = page.findViewById(R.id.stepperTouch);
        for (int i = 0; i < times; i++) {
            stepper.getChildAt(side).performClick();
        }
    }

    @Test
    public void homeTilesOpenCategoriesSubCategoryTabsAndProducts() throws Exception {
        signIn(true);
        Master master = master().get();
        waitFor("the tiles", () -> "Menu".equals(text(master.getWindow().getDecorView(), R.id.categoryTitle)));
        assertEquals("Offers", text(master.getWindow().getDecorView(), R.id.offersTitle));

        // The Offers tile opens a list of offer products, each followed by its price text.
        master.findViewById(R.id.offersImage).performClick();
        ItemsListActivity offers = start(ItemsListActivity.class, nextStarted(master));
        assertEquals(Arrays.asList("Family Box", "18.0 JOD", "Lunch Deal", "6.5 JOD"),
                texts(rows(offers.getWindow().getDecorView(), R.id.listView)));

        PagerActivity tabs = menuTabs(master).get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Tapping Mains opens the tabs on index 1, its own tab, with Most Popular at 0 and Drinks
        // at 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("BURRITOS", "TACOS"), texts(rows(page(pager), R.id.gridviewSub)));
        // A category without sub-categories opens on its own tab, with its products.
        tap(rows(page(pager), R.id.gridviewSub), 0);
        // Burritos has no sub-categories, so its tap opens a new PagerActivity whose current page
        // lists products.
        PagerActivity burritos = tabs(nextStarted(tabs)).get();
        assertEquals("Burritos", burritos.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Chicken Burrito", "5.0 JOD", "Beef Burrito", "6.0 JOD"),
                texts(rows(page(burritos.findViewById(R.id.viewpager)), R.id.listView)));

        ((SmartTabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(0).performClick();
        // The same pager view is read again after the tab click, now showing the Most Popular
        // page.
        assertEquals("Most Popular", tabs.getSupportActionBar().getTitle());
        // Most ordered first: the seed's popularity ranks these three on top.
        assertEquals(Arrays.asList("Chicken Burrito", "5.0 JOD", "Chicken Tacos", "4.5 JOD", "Beef Burrito", "6.0 JOD"),
                texts(rows(page(pager), R.id.listView)).subList(0, 6));
    }

    @Test
    public void aFailedFirstPageCanBeAskedAgainAndAFailedNextPageIsAskedForAgain() throws Throwable {
        signIn(true);
        serverGone();
        View menu = start(SubCatigory.class, new Intent(context(), SubCatigory.class).putExtra("Title", "Menu")
                .putExtra("id", "2")).getWindow().getDecorView();
        // The first page must fail twice, first with no server and then with status 500, before
        // the real server fills the list.
        retry(menu, () -> serverAnswers(500));
        retry(menu, () -> useServer(server.baseUrl()));
        assertEquals(Arrays.asList("MOST POPULAR", "MAINS", "DRINKS"), texts(rows(menu, R.id.listviewSub)));

        Intent open = new Intent(context(), PagerActivity.class).putExtra("Title", "Menu").putExtra("id", "2")
                .putExtra("position", 0).putExtra("selectedBrandName", "Geox").putExtra("selectedBrandId", "1");
        ViewPager pager = tabs(open).get().findViewById(R.id.viewpager);
        View popular = page(pager);
        AbsListView grid = rows(popular, R.id.listView);
        // Page 2 is asked for again after no network, an error status and a failed call.
        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the first end-of-list attempt runs offline; the saved info is put
        // back for the later attempts.
        shadowOf(network).setActiveNetworkInfo(null);
        toEnd(popular);
        shadowOf(network).setActiveNetworkInfo(online);
        serverAnswers(500);
        toEnd(popular);
        serverGone();
        toEnd(popular);
        useServer(server.baseUrl());
        toEnd(popular);
        // Eleven means page two added one product to the first ten, so the three failed attempts
        // left the list unchanged and paging still went on.
        waitFor("page 2", () -> grid.getCount() == 11);

        // The server is gone again before moving to Drinks, so that tab's first page fails and
        // shows the network layout.
        serverGone();
        pager.setCurrentItem(2);
        View drinks = page(pager);
        retry(drinks, () -> serverAnswers(500));
        retry(drinks, () -> useServer(server.baseUrl()));
        assertEquals("Lemon Mint", texts(rows(drinks, R.id.listView)).get(0));
    }

    /** Waits for the network layout of a failed first page, then taps its button with the next server. */
    private static void retry(View page, ThrowingRunnable server) throws Throwable {
        waitFor("the network layout", () -> page.findViewById(R.id.NetworkLayout).getVisibility() == View.VISIBLE);
        // The new server state is set between seeing the failure and tapping, so the tapped
        // request meets it.
        server.run();
        page.findViewById(R.id.sendButton).performClick();
    }

    /** Scrolls a products page to its top and back to its end, where it asks for the next page, and waits for the reply. */
    private static void toEnd(View page) {
        AbsListView grid = page.findViewById(R.id.listView);
        scrollBack(grid, grid.getCount() - 1);
        // A hidden progress bar ends the wait whether the page arrived or failed.
        waitFor("the reply", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Drawn as a device draws every frame (native graphics), on a screen tall enough to show the
     * whole page, so a page that can't be drawn fails here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h1400dp")
    public void productGoesFromTheHomeTabIntoTheBasketAndTheBadgesCountIt() throws Exception {
        signIn(true);
        ActivityController<Master> home = master();
        Master master = home.get();
        PagerActivity mains = menuTabs(master).get();
        // Index 1 of the Mains grid is Tacos, so the products tab that opens lists Chicken Tacos
        // first.
        tap(rows(page(mains.findViewById(R.id.viewpager)), R.id.gridviewSub), 1);
        ActivityController<PagerActivity> tabsController = tabs(nextStarted(mains));
        PagerActivity tabs = tabsController.get();
        ViewPager tabPager = tabs.findViewById(R.id.viewpager);
        tap(rows(page(tabPager), R.id.listView), 0);

        AddToBasketPager pager = start(AddToBasketPager.class, nextStarted(tabs));
        View tacos = details(pager);
        View screen = pager.getWindow().getDecorView();
        // Drawing the whole decor view into a bitmap under native graphics makes the test fail if
        // any view on the page can't be drawn.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("Chicken Tacos", text(tacos, R.id.title));
        // One press up gives quantity 2, so the 4.5 item shows JOD 9.0.
        step(tacos, 2, 1);
        assertEquals("JOD 9.0", text(tacos, R.id.price));
        ((TextView) tacos.findViewById(R.id.instructionsEditText)).setText("No onions");
        tacos.findViewById(R.id.addToCartButton).performClick();

        // The stored total keeps a leading space, " 9.0", and HasOptions is stored as the string
        // "false".
        JSONObject line = basket().getJSONObject(0);
        assertEquals(1, basket().length());
        assertEquals(Arrays.asList("105", "Chicken Tacos", "2", " 9.0", "1051", "No onions", "false"),
                Arrays.asList(line.getString("ItemId"), line.getString("ItemName"), line.getString("ItemQuantity"),
                        line.getString("ItemTotalPrice"), line.getString("ItemPriceId"),
                        line.getString("ItemInstructions"), line.getString("HasOptions")));
        assertEquals("1", badge(pager.findViewById(R.id.basket)));

        // Back on the tabs and on the home tab, both show the basket's count.
        tabsController.pause().resume();
        assertEquals("1", text(tabs.getWindow().getDecorView(), R.id.quantityFooter));
        assertEquals("JOD 9.0", text(tabs.getWindow().getDecorView(), R.id.priceFooter));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.viewCartButton).getVisibility());
        // Master is paused and resumed the same way before its basket icon and badge are checked.
        home.pause().resume();
        assertEquals(View.VISIBLE, master.findViewById(R.id.basket).getVisibility());
        assertEquals("1", badge(master.findViewById(R.id.basket)));
    }

    @Test
    public void optionGroupsPriceEachLineAndItemsWithOptionsStaySeparate() throws Exception {
        signIn(true);
        // Most popular products fetched synchronously; index 0 is Chicken Burrito at 5.0.
        ProductsItems popular = RetrofitClient.getInstance(context()).getAPIWorker()
                .getGetMostPopularItems("1", "1", GlobalConstants.AccessToken, "2").execute().body();
        AddToBasketPager pager = basketPager(popular, 0);
        View burrito = details(pager);
        ExpandableListView options = burrito.findViewById(R.id.listViewOptions);
        assertEquals("Chicken Burrito", text(burrito, R.id.title));
        // Items with options go in one at a time: no quantity, and the single-choice Size starts on Regular.
        assertEquals(View.GONE, burrito.findViewById(R.id.quantityLayout).getVisibility());
        assertEquals("JOD 5.0", text(burrito, R.id.price));
        // This first add is made with Size still on Regular, giving a 5.0 line.
        burrito.findViewById(R.id.addToCartButton).performClick();
        // Large adds 1.5 and the first extra adds 1.0 (7.5 minus the 6.5 left after removing it),
        // so 5.0 becomes 7.5.
        choose(options, 0, 1);
        choose(options, 1, 0);
        assertEquals("JOD 7.5", text(burrito, R.id.price));
        // A multi-choice extra toggles off; a chosen size stays chosen.
        choose(options, 1, 0);
        choose(options, 0, 1);
        assertEquals("JOD 6.5", text(burrito, R.id.priceFooter));
        // Different options make a second line rather than replacing the first, so the badge
        // counts 2.
        burrito.findViewById(R.id.addToCartButton).performClick();

        JSONArray lines = basket();
        assertEquals(2, lines.length());
        // Each line's options hold only the chosen size, as the extra was toggled off before the
        // second add.
        assertEquals(Arrays.asList("1", " 5.0", "[{\"optionId\":\"311\",\"optionPrice\":\"0.0\",\"optionName\":\"Regular\",\"optionParentId\":31}]"),
                line(lines.getJSONObject(0)));
        assertEquals(Arrays.asList("1", " 6.5", "[{\"optionId\":\"312\",\"optionPrice\":\"1.5\",\"optionName\":\"Large\",\"optionParentId\":31}]"),
                line(lines.getJSONObject(1)));
        assertEquals("2", badge(pager.findViewById(R.id.basket)));
    }

    @Test
    public void stepperKeepsTheQuantityWithin1To30AndTheLineIsReplaced() throws Exception {
        signIn(true);
        View lemonMint = details(basketPager(products("6"), 0));
        assertEquals(View.VISIBLE, lemonMint.findViewById(R.id.quantityLayout).getVisibility());
        // After one press down the price equals one unit, 2.0 (60.0 over 30), so the quantity
        // stayed at 1; the 31 presses up then stop at 30.
        step(lemonMint, 0, 1);
        assertEquals("JOD 2.0", text(lemonMint, R.id.price));
        step(lemonMint, 2, 31);
        assertEquals("30", texts(lemonMint.findViewById(R.id.stepperTouch)).get(1));
        assertEquals("JOD 60.0", text(lemonMint, R.id.price));
        lemonMint.findViewById(R.id.addToCartButton).performClick();
        assertEquals("30", basket().getJSONObject(0).getString("ItemQuantity"));

        // Opened again, the product shows its stored quantity, and adding replaces its line.
        View again = details(basketPager(products("6"), 0));
        assertEquals("JOD 60.0", text(again, R.id.price));
        // One press down from the stored 30 gives 29 at 2.0 each, 58.0, and the line is replaced
        // rather than added.
        step(again, 0, 1);
        again.findViewById(R.id.addToCartButton).performClick();
        assertEquals(1, basket().length());
        assertEquals(Arrays.asList("29", " 58.0"), Arrays.asList(basket().getJSONObject(0).getString("ItemQuantity"),
                basket().getJSONObject(0).getString("ItemTotalPrice")));
    }

    @Test
    public void productsPageOnAndARequiredOptionGroupLeftEmptyIsRefused() throws Exception {
        signIn(true);
        Intent open = new Intent(context(), PagerActivity.class);
        open.putExtra("Title", "Most Popular");
        open.putExtra("id", "2");
        open.putExtra("position", 0);
        open.putExtra("selectedBrandName", "Geox");
        open.putExtra("selectedBrandId", "1");
        PagerActivity tabs = start(PagerActivity.class, open);
        ViewPager tabPager = tabs.findViewById(R.id.viewpager);
        waitFor("the tabs", () -> tabPager.getAdapter() != null);
        AbsListView grid = rows(page(tabPager), R.id.listView);
        // Eleven products: the second page comes as the grid nears its end.
        grid.setSelection(9);
        waitFor("page 2", () -> grid.getCount() == 11);
        // The eleventh row is selected and time advanced so the row has a view that tap can click.
        grid.setSelection(10);
        advance(100);
        tap(grid, 10);

        AddToBasketPager pager = start(AddToBasketPager.class, nextStarted(tabs));
        // The basket pager holds one page for each of the eleven products handed over.
        assertEquals(11, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());
        View aguaFresca = details(pager);
        assertEquals("Agua Fresca", text(aguaFresca, R.id.title));
        // Its single-choice Fruit group has nothing left to choose, so nothing is preselected.
        aguaFresca.findViewById(R.id.addToCartButton).performClick();
        assertEquals("Please select Fruit", ShadowToast.getTextOfLatestToast());
        assertNull(basket());
    }
}
