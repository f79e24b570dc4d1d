package com.torremex.www.geox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torremex.www.geox.items.CheckValidationCode;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.APIWorker;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: against the server stand-in on this machine, with Retrofit's
 * callbacks on the main looper as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit posts its callbacks to the main thread only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetProcessState() throws Exception {
        // A device creates the manifest's providers at start; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A new process: the statics that the app keeps in memory start empty.
        useServer(server.baseUrl());
        GlobalConstants.AccessToken = null;
        GlobalConstants.SessionToken = null;
        GlobalConstants.TempSessionToken = null;
        GlobalConstants.UserLanguage = null;
        GlobalConstants.UserLanguageValue = null;
        GlobalConstants.openAppCount = 0;
        Master.master = null;
    }

    /** Points the app's next calls at another server, through a new shared client. */
    protected static void useServer(String baseUrl) throws Exception {
        RetrofitClient.BASE_URL = baseUrl;
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A server that has stopped: the app's next calls fail as with no network. */
    protected static void serverGone() throws Exception {
        StubServer gone = StubServer.start(0);
        gone.stop();
        useServer(gone.baseUrl());
    }

    /** A server that answers each of the app's next calls with the status and no body. */
    protected static void serverAnswers(int status) throws Exception {
        serve(exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    /** A server that answers the app's next calls with these bodies in turn, then the last one again; null is a 500. */
    protected static void serverReplies(String... bodies) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        serve(exchange -> {
            String json = bodies[Math.min(calls.getAndIncrement(), bodies.length - 1)];
            byte[] body = json == null ? new byte[0] : json.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 500 : 200, json == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static void serve(HttpHandler handler) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", handler);
        http.start();
        useServer("http://127.0.0.1:" + http.getAddress().getPort() + "/WebAPI/api/");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new mobile number, with the country code, as SignUp sends it. */
    protected static String newMobile() {
        return "962790" + String.format("%06d", NUMBERS.incrementAndGet() % 1000000);
    }

    /**
     * Registers and verifies a new number through the app's own API calls and keeps its tokens as
     * VerifyActivity does; returns the number.
     */
    protected static String signIn(boolean profileCompleted) throws Exception {
        String mobile = newMobile();
        APIWorker api = api();
        DataResponse verify = api.postVerifyMobileNumber(json("{'MobileNumber':'+" + mobile + "','Language':'2'}"), "2")
                .execute().body();
        String temp = verify.getData();
        CheckValidationCode checked = api.getValidationCode(server.store().lastVerificationCode(mobile), temp, "2")
                .execute().body();
        GlobalConstants.SessionToken = checked.getSessionToken();
        GlobalConstants.AccessToken = "bearer " + checked.getAccessToken();
        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, context());
        UtilityHelper.putPref("SessionToken", GlobalConstants.SessionToken, context());
        UtilityHelper.putPref("customerMobile", mobile, context());
        UtilityHelper.putPref("UserCode", checked.getUserCode(), context());
        UtilityHelper.putPref("isCompleted", profileCompleted + "", context());
        GlobalConstants.UserLanguageValue = "2";
        return mobile;
    }

    protected static APIWorker api() {
        return RetrofitClient.getInstance(context()).getAPIWorker();
    }

    /** A JSON request body; single quotes in the text stand for double ones. */
    protected static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.replace('\'', '"'));
    }

    /**
     * Places a pick-up order of one product with the body CheckOutOrder builds, through the app's
     * own call; returns the order's id.
     */
    protected static String placeOrder(String itemId, String priceId, int quantity, String branchId) throws Exception {
        DataResponse placed = api().addOrderWithOptions(json("{'OrderItems':[{'CategoryId':'1','BrandId':'1','ItemID':'"
                + itemId + "','Quantity':'" + quantity + "','PriceId':'" + priceId + "','SpecialInstructions':'',"
                + "'OrderItemOptions':[]}],'SpecialInstructions':'','PaymentsType':'1','OrderDeliveryMethod':'2',"
                + "'BranchId':'" + branchId + "'}"), GlobalConstants.AccessToken, "2").execute().body();
        assertTrue(placed.getIsSucceeded());
        return placed.getData();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run until the condition holds, as the app's calls come back. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's delayed posts for the given time. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Scrolls the list to its top and back to the position, as a user does, so the rows there are drawn anew. */
    protected static void scrollBack(AbsListView list, int position) {
        list.setSelection(0);
        advance(100);
        list.setSelection(position);
        advance(100);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts of a view tree, for checks on what a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
