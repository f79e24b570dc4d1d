// Server stand-in: answers the app's server endpoints over HTTP on 127.0.0.1 from Store; main starts it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Serves "http://127.0.0.1:PORT/WebAPI/api/" + each path of restful/APIWorker that the app calls,
 * and "/Images/NAME.png" as a plain one-colour placeholder for every image the data names. Calls
 * whose APIWorker method takes an Authorization header must carry a known access token ("bearer "
 * and the token), else they are answered 401; the others need none. The seed file is
 * stubs/server/seed.json under the working directory, or the path in the system property
 * stubserver.seed.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * The paths whose APIWorker method sends no Authorization header.
     */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "Profile/VerifyMobileNumber", "Profile/CheckValidationCode", "Profile/ResendVerificationCode",
            "Security/Login", "Common/GetApplicationVersion", "Common/ApplicationLogException",
            "Common/GetAllCountriesWithCallingCode", "Order/GetAddressCities",
            "PointsSchema/GetTierConversionValues", "Product/GetSliderItems"));

    private final HttpServer http;
    private final Store store;
    private final Map<String, Function<Store.Request, JsonObject>> routes = new HashMap<>();

    private StubServer(HttpServer http, final Store store) {
        this.http = http;
        this.store = store;
        routes.put("Profile/VerifyMobileNumber", store::verifyMobileNumber);
        routes.put("Profile/CheckValidationCode", store::checkValidationCode);
        routes.put("Profile/ResendVerificationCode", store::resendVerificationCode);
        routes.put("Security/Login", store::login);
        routes.put("Profile/GetUserCode", store::getUserCode);
        routes.put("Profile/GetProfileData", store::getProfileData);
        routes.put("Profile/UpdateProfile", store::updateProfile);
        routes.put("Profile/UpdateLanguage", store::updateLanguage);
        routes.put("Profile/AddReferralCode", store::addReferralCode);
        routes.put("Profile/GetBarcodeUserData", store::getBarcodeUserData);
        routes.put("Profile/GetUserLoyaltyData", store::getUserLoyaltyData);
        routes.put("Profile/GetUserBalanceHistory", store::getUserBalanceHistory);
        routes.put("PointsSchema/GetTierConversionValues", store::getTierConversionValues);
        routes.put("Reward/GetRewards", store::getRewards);
        routes.put("Reward/GetRedemptionRewards", store::getRedemptionRewards);
        routes.put("Reward/RedeemReward", store::redeemReward);
        routes.put("Common/GetApplicationVersion", store::getApplicationVersion);
        routes.put("Common/ApplicationLogException", store::applicationLogException);
        routes.put("Common/GetAllCountriesWithCallingCode", store::getAllCountries);
        routes.put("Common/GetContactInfo", store::getContactInfo);
        routes.put("Common/SendContactMessage", store::sendContactMessage);
        routes.put("Common/GetSystemResource", store::getSystemResource);
        routes.put("Common/GetAreasByCityId", store::getAreasByCityId);
        routes.put("Order/GetAddressCities", store::getAddressCities);
        routes.put("Brand/GetBrandDetails", store::getBrandDetails);
        routes.put("Branch/GetBranchesByBrandId", store::getBranchesByBrandId);
        routes.put("Branch/GetBranchDetails", store::getBranchDetails);
        routes.put("Branch/RateUs", store::rateUs);
        routes.put("Notification/GetUserNotifications", store::getUserNotifications);
        routes.put("Notification/GetNumberofUnreadNotification", store::getUnreadNotificationNumber);
        routes.put("Notification/UpdateSubscriberNotificationStatus", store::updateNotificationStatus);
        routes.put("Notification/UpdateNotificationToken", store::updateNotificationToken);
        routes.put("Product/GetSliderItems", store::getSliderItems);
        routes.put("Category/GetBrandCategories", r -> store.getCategories(r, "BrandId", r.q("brandId")));
        routes.put("Category/GetSubCategories", r -> store.getCategories(r, "ParentId", r.q("parentCategoryId")));
        routes.put("Product/GetCategoryItemsByCity", store::getCategoryItems);
        routes.put("Product/GetMostPopularItems", store::getMostPopularItems);
        routes.put("Product/GetProductFullDetails", store::getProductFullDetails);
        routes.put("Order/GetOrderSetupData", store::getOrderSetupData);
        routes.put("Order/GetUserAddresses", store::getUserAddresses);
        routes.put("Order/AddNewCustomerAddress", store::addNewCustomerAddress);
        routes.put("Order/AddOrderWithItemOptions", store::addOrderWithItemOptions);
        routes.put("Order/GetUserOrders", store::getUserOrders);
        routes.put("Order/GetOrderWithItemOptionsDetails", store::getOrderDetails);
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        Store store = new Store(Store.readSeed(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, store);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /**
     * The README command: java ... stubserver.StubServer [port], port 8085 when none is given.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("[stub-server] listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/WebAPI/api/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Runs on the server's one dispatcher thread, so calls are answered one at a time.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            if (path.startsWith("/Images/")) {
                send(exchange, 200, "image/png", placeholder(path));
                return;
            }
            String route = path.startsWith("/WebAPI/api/") ? path.substring("/WebAPI/api/".length()) : "";
            Store.Request request = read(exchange);
            if (!routes.containsKey(route)) {
                status = 404;
                reply = message("No HTTP resource was found that matches the request URI.");
            } else if (!OPEN.contains(route) && (request.user = store.userByAccessToken(accessToken(request))) == null) {
                status = 401;
                reply = message("Authorization has been denied for this request.");
            } else {
                reply = routes.get(route).apply(request);
                if (reply == null) {
                    status = 401;
                    reply = message("Authorization has been denied for this request.");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = message(String.valueOf(e));
        }
        System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + path + " -> " + status);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The token of an Authorization value "bearer TOKEN"; a value without the prefix is taken whole.
     */
    private static String accessToken(Store.Request request) {
        String value = request.headers.get("authorization");
        if (value != null && value.toLowerCase().startsWith("bearer ")) {
            value = value.substring("bearer ".length());
        }
        return value == null ? null : value.trim();
    }

    private static Store.Request read(HttpExchange exchange) throws IOException {
        Store.Request request = new Store.Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                request.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            request.body = new JsonParser().parse(body).getAsJsonObject();
        }
        request.arabic = "1".equals(request.headers.get("userlanguage"));
        String host = request.headers.get("host");
        request.root = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    /**
     * A 320 x 240 PNG in one colour taken from the image's name, so different images look
     * different.
     */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
