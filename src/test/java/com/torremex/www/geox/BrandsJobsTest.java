/*
 * Robolectric tests that run the Branches, Brands and BranchDetails activities against the test
 * server through JobTestBase's helpers. Each test signs in, starts a screen with an Intent, waits
 * on a condition over its views, then asserts on row counts, texts and the next Intent the screen
 * started. Branches is checked for paging by scrolling to the list end, for showing rows while the
 * server's store is held, and for paging on after failed pages. Brands is checked for its cached
 * description, its branches link and its hidden empty links. The static helpers build the Intents
 * each screen reads and count adapter rows.
 */
package com.torremex.www.geox;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.geox.branches.BranchDetails;
import com.torremex.www.geox.branches.Branches;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.GlobalConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21: the brand screen, its branches (also from Master's drawer) and a branch's details.
 */
public class BrandsJobsTest extends JobTestBase {

    /**
     * Returns -1 before the list has an adapter, so a wait for 0 rows passes only once an empty
     * answer has been bound, not while nothing has arrived yet.
     */
    private static int rows(Branches branches) {
        ListView list = branches.findViewById(R.id.listview);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Branches reads its brand from the capitalised "Id" extra; brand "7" is the one whose answer
     * is empty.
     */
    private static Intent branchesOf(String brandId) {
        return new Intent(context(), Branches.class).putExtra("Id", brandId);
    }

    /**
     * Brands takes its toolbar title from "Title" and its brand from lower-case "id"; the
     * branches-link test checks that this id is handed on as Branches' "Id".
     */
    private static Intent brand() {
        return new Intent(context(), Brands.class).putExtra("Title", "Geox").putExtra("id", "1");
    }

    @Test
    public void drawerOpensBranchesWhichPageAndOpenDetails() throws Exception {
        signIn(true);
        Master master = start(Master.class, new Intent(context(), Master.class));
        RecyclerView drawer = master.findViewById(R.id.material_drawer_recycler_view);
        // The test depends on the fourth drawer row being the one that opens Branches; the
        // class-name assertion below fails if the drawer order changes.
        drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = nextStarted(master);
        assertEquals(Branches.class.getName(), open.getComponent().getClassName());

        Branches branches = start(Branches.class, open);
        // Ten rows mark the first page; the second page adds two, which gives the twelve waited
        // for below.
        waitFor("the first page", () -> rows(branches) == 10);
        ListView list = branches.findViewById(R.id.listview);
        // Scrolling to the end appends page 2; the empty page 3 ends the paging.
        waitFor("the second page", () -> {
            list.setSelection(list.getCount() - 1);
            advance(20);
            return rows(branches) == 12;
        });
        // Selecting the last row again asks for page 3; once the spinner hides, the count must
        // still be twelve, so the empty page appended nothing.
        list.setSelection(11);
        advance(20);
        View spinner = branches.findViewById(R.id.progressBar);
        waitFor("the empty third page", () -> spinner.getVisibility() == View.GONE);
        assertEquals(12, rows(branches));

        // getChildAt takes an index among the visible children, so the absolute position 11 has
        // the first visible position subtracted.
        list.performItemClick(list.getChildAt(11 - list.getFirstVisiblePosition()), 11, 11);
        // BranchDetails gets the exact Intent Branches tried to start, so the shown details come
        // from the extras Branches chose for row 11.
        BranchDetails details = start(BranchDetails.class, nextStarted(branches));
        waitFor("the branch", () -> text(details, R.id.branchAddress).equals("Corniche Street 8, Aqaba"));
        assertEquals("Aqaba", text(details, R.id.branchName));
        assertEquals("Geox", text(details, R.id.brandName));
        assertEquals("032050112", text(details, R.id.branchPhone));
    }

    @Test
    public void branchesShowCachedPageFirstAndAnEmptyList() throws Exception {
        signIn(true);
        Branches first = start(Branches.class, branchesOf("1"));
        waitFor("the first page", () -> rows(first) == 10);
        synchronized (server.store()) {
            // The server cannot answer while its store is held: the rows come from the cache.
            assertEquals(10, rows(start(Branches.class, branchesOf("1"))));
        }

        // Zero rows here means an adapter was set with no rows, and the hidden spinner shows
        // loading ended.
        Branches none = start(Branches.class, branchesOf("7"));
        waitFor("the empty answer", () -> rows(none) == 0);
        assertEquals(View.GONE, none.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void branchesPageOnAfterAFailedPage() throws Exception {
        signIn(true);
        Branches branches = start(Branches.class, branchesOf("1"));
        waitFor("the first page", () -> rows(branches) == 10);
        ListView list = branches.findViewById(R.id.listview);
        // The second page fails (an error status, then no network), then comes on a later scroll.
        for (int status : new int[]{500, 0}) {
            // A 0 in the loop switches to serverGone instead of an error status, so the same
            // scroll meets both kinds of failure in turn.
            if (status == 0) serverGone(); else serverAnswers(status);
            // Scrolling to row 9, the last of the first ten, asks for page two; waiting for the
            // spinner to hide marks the end of each failed request.
            scrollBack(list, 9);
            waitFor("the failed page", () -> branches.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // With the real URL back, later scrolls must still bring twelve rows, so a failed page
        // does not stop the paging.
        useServer(server.baseUrl());
        waitFor("the second page", () -> {
            scrollBack(list, 9);
            return rows(branches) == 12;
        });
    }

    @Test
    public void brandShowsCachedThenServerDetailsAndOpensBranches() throws Exception {
        signIn(true);
        Brands brand = start(Brands.class, brand());
        waitFor("the brand", () -> text(brand, R.id.description).startsWith("Geox serves fresh Mexican food"));
        assertEquals("Geox", brand.getSupportActionBar().getTitle());
        // The Facebook row is checked only after 1000 ms of time has been advanced.
        advance(1000);
        assertEquals(View.VISIBLE, brand.findViewById(R.id.facebookLayout).getVisibility());
        brand.findViewById(R.id.ourBranches).performClick();
        Intent open = nextStarted(brand);
        assertEquals(Branches.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("Id"));

        // With the store held, the second Brands must show the description that the first visit
        // left in the cache.
        synchronized (server.store()) {
            Brands again = start(Brands.class, brand());
            assertTrue(text(again, R.id.description).startsWith("Geox serves fresh Mexican food"));
        }
    }

    @Test
    public void brandHidesEmptyLinksAndOpensNoneWithoutAHandler() throws Exception {
        signIn(true);
        // ApiHelper supplies the App and Cache handles SetCache is given; the cached JSON has an
        // empty FaceBookUrl and no key for the snap link.
        ApiHelper db = new ApiHelper(context());
        GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Brand/GetBrandDetails?brandId=1", "{\"Description\":\"Geox\","
                + "\"WebSiteUrl\":\"www.geox-restaurants.example\",\"FaceBookUrl\":\"\"}", 0, null, db.App, db.Cache);
        // With checkActivities(true) Robolectric throws ActivityNotFoundException when no activity
        // resolves an Intent; the test expects Brands to start nothing from the snap link without
        // crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Holding the store keeps the server from answering, so Brands can only show the entry
        // written above.
        synchronized (server.store()) {
            Brands brand = start(Brands.class, brand());
            advance(1000);
            assertEquals(View.GONE, brand.findViewById(R.id.facebookLayout).getVisibility());
            brand.findViewById(R.id.snapLayout).performClick();
            assertNull(nextStarted(brand));
        }
    }
}
