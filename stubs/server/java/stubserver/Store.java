// Server stand-in: the store behind StubServer (seed data, users, orders, rewards) and the rules of each endpoint.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds everything the stand-in knows: the seed data as read from seed.json and what earlier calls
 * wrote; every reply is built from these. One method per endpoint; StubServer picks the method by
 * path and has already resolved the caller's user from the access token where one is needed.
 * Methods are synchronized, so tests may read the store while the app is calling.
 */
public class Store {

    /**
     * Fixed page size of every paged list; pageNumber is 1-based.
     */
    static final int PAGE_SIZE = 10;

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}).*");

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> byTempToken = new HashMap<>();
    private final Map<String, User> bySessionToken = new HashMap<>();
    private final Map<String, User> byAccessToken = new HashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<Integer, Integer> orderedQuantity = new HashMap<>();
    private final List<JsonObject> exceptions = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private int nextId = 1;
    private int nextOrderId = 1001;

    /**
     * One registered mobile number and all that belongs to it.
     */
    static class User {
        int id;
        String mobile;
        String userCode;
        String verificationCode;
        String notificationToken;
        String language;
        String referredBy;
        boolean completed;
        int points;
        int earnedPoints;
        int redeemedPoints;
        JsonObject profile = new JsonObject();
        final Set<Integer> takenRewards = new HashSet<>();
        final List<JsonObject> history = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
    }

    /**
     * What one call brings: its query values, headers (lower-case names), JSON body, the caller's
     * language (UserLanguage "1" is Arabic), the server root that image paths are made absolute
     * against, and the user its access token names (null where none is needed).
     */
    static class Request {
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        boolean arabic;
        String root;
        User user;

        String q(String key) {
            return query.get(key);
        }

        String b(String key) {
            return str(body, key) == null ? null : str(body, key).trim();
        }
    }

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonObject reward : list("Rewards")) {
            stock.put(reward.get("Id").getAsInt(), reward.get("Stock").getAsInt());
        }
    }

    static JsonObject readSeed(String path) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ reads for tests

    /**
     * The verification code last sent to this number ("+962..." or without the plus), or null
     * once it has been used.
     */
    public synchronized String lastVerificationCode(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.verificationCode;
    }

    /**
     * The user's points balance, or -1 for an unknown number.
     */
    public synchronized int points(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? -1 : user.points;
    }

    /**
     * The user's six-character referral code, or null.
     */
    public synchronized String userCode(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.userCode;
    }

    /**
     * The referral code the user applied, or null.
     */
    public synchronized String referredBy(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.referredBy;
    }

    public synchronized List<JsonObject> orders(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? new ArrayList<JsonObject>() : new ArrayList<>(user.orders);
    }

    public synchronized List<JsonObject> addresses(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? new ArrayList<JsonObject>() : new ArrayList<>(user.addresses);
    }

    public synchronized List<JsonObject> notifications(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? new ArrayList<JsonObject>() : new ArrayList<>(user.notifications);
    }

    /**
     * The profile as UpdateProfile last kept it (FirstName, Gender, CityId, ...), or null.
     */
    public synchronized JsonObject profile(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.profile.deepCopy();
    }

    /**
     * The language id the user last sent ("1" Arabic, "2" English), or null.
     */
    public synchronized String language(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.language;
    }

    /**
     * The push token the user's device last sent, or null.
     */
    public synchronized String notificationToken(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.notificationToken;
    }

    /**
     * The branch ratings kept (BranchId, RateValue, FeedBack, MobileNumber), oldest first.
     */
    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings);
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized List<JsonObject> exceptions() {
        return new ArrayList<>(exceptions);
    }

    /**
     * Changes what Common/GetApplicationVersion answers: the version number, whether the update
     * is forced and its last date ("yyyy-MM-ddTHH:mm:ss", or null for none).
     */
    public synchronized void setApplicationVersion(String number, boolean force, String lastDate) {
        JsonObject version = seed.getAsJsonObject("ApplicationVersion");
        version.addProperty("VersionNumber", number);
        version.addProperty("ForceUpdate", force);
        version.addProperty("LastDateToUpdate", lastDate);
    }

    private User userByMobile(String mobile) {
        return mobile == null ? null : usersByMobile.get(mobile.startsWith("+") ? mobile : "+" + mobile);
    }

    synchronized User userByAccessToken(String token) {
        return token == null ? null : byAccessToken.get(token);
    }

    // ------------------------------------------------------------------ Profile and Security

    /**
     * Registers the number (or finds it again), hands back a new temporary session token and
     * writes a new four-digit code to the log in place of the SMS.
     */
    synchronized JsonObject verifyMobileNumber(Request r) {
        String mobile = r.b("MobileNumber");
        if (mobile == null || !mobile.matches("\\+\\d{8,15}")) {
            return fail(1, "Invalid mobile number");
        }
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.mobile = mobile;
            user.userCode = newUserCode();
            if (byId("Countries", number(r.b("CountryId"))) != null) {
                user.profile.addProperty("CountryId", Integer.parseInt(number(r.b("CountryId"))));
            }
            usersByMobile.put(mobile, user);
        }
        user.language = r.b("Language");
        user.notificationToken = r.b("NotificationToken");
        String temp = UUID.randomUUID().toString();
        byTempToken.put(temp, user);
        sendCode(user);
        return ok("Data", temp);
    }

    synchronized JsonObject checkValidationCode(Request r) {
        String temp = r.headers.get("tempsessiontoken");
        User user = temp == null ? null : byTempToken.get(temp);
        if (user == null) {
            return fail(2, "Unknown session");
        }
        if (user.verificationCode == null || !user.verificationCode.equals(r.q("verificationCode"))) {
            return fail(3, "Wrong verification code");
        }
        byTempToken.remove(temp);
        user.verificationCode = null;
        String session = UUID.randomUUID().toString();
        bySessionToken.put(session, user);
        JsonObject reply = ok("SessionToken", session);
        reply.addProperty("AccessToken", newAccessToken(user));
        reply.addProperty("IsCompleted", user.completed);
        reply.addProperty("HasReferral", user.referredBy != null);
        reply.addProperty("UserCode", user.userCode);
        return reply;
    }

    synchronized JsonObject resendVerificationCode(Request r) {
        String temp = r.headers.get("tempsessiontoken");
        User user = temp == null ? null : byTempToken.get(temp);
        if (user == null) {
            return fail(2, "Unknown session");
        }
        sendCode(user);
        return ok();
    }

    /**
     * Trades the session token for a new access token; null (answered 401) for an unknown one.
     */
    synchronized JsonObject login(Request r) {
        String session = r.headers.get("sessiontoken");
        User user = session == null ? null : bySessionToken.get(session);
        return user == null ? null : ok("Data", newAccessToken(user));
    }

    synchronized JsonObject getUserCode(Request r) {
        return ok("Data", r.user.userCode);
    }

    synchronized JsonObject getProfileData(Request r) {
        JsonObject p = r.user.profile;
        JsonObject reply = pick(p, r, "FirstName", "LastName", "BirthDate", "WifeBirthdate", "AnniversaryDate");
        merge(reply, ok());
        reply.addProperty("MobileNumber", r.user.mobile);
        reply.addProperty("GenderType", p.has("Gender") ? p.get("Gender").getAsInt() : 0);
        reply.addProperty("MeritalStatusType", p.has("MaritalStatusId") ? p.get("MaritalStatusId").getAsInt() : 0);
        String[][] places = {{"Country", "Countries"}, {"City", "Cities"}, {"Area", "Areas"}};
        for (String[] place : places) {
            JsonObject row = byId(place[1], str(p, place[0] + "Id"));
            reply.add(place[0] + "Id", row == null ? null : row.get("Id"));
            reply.addProperty(place[0] + "Name", row == null ? null : text(row, "Name", r.arabic));
        }
        return reply;
    }

    /**
     * Needs a first and last name; a city must be known and an area must lie in that city. Dates
     * such as "2001-1-5" are kept as "2001-01-05T00:00:00". A successful save completes the
     * profile.
     */
    synchronized JsonObject updateProfile(Request r) {
        String first = r.b("FirstName");
        String last = r.b("LastName");
        if (first == null || first.isEmpty() || last == null || last.isEmpty()) {
            return fail(1, "First and last name are required");
        }
        JsonObject p = new JsonObject();
        p.addProperty("FirstName", first);
        p.addProperty("LastName", last);
        for (String key : new String[]{"BirthDate", "WifeBirthdate", "AnniversaryDate"}) {
            Matcher m = r.b(key) == null ? null : DATE.matcher(r.b(key));
            if (m != null && m.matches()) {
                p.addProperty(key, String.format("%s-%02d-%02dT00:00:00", m.group(1),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
            }
        }
        for (String key : new String[]{"Gender", "MaritalStatusId"}) {
            if (number(r.b(key)) != null) {
                p.addProperty(key, Integer.parseInt(number(r.b(key))));
            }
        }
        String countryId = number(r.b("CountryId"));
        p.add("CountryId", byId("Countries", countryId) != null ? new JsonPrimitive(Integer.parseInt(countryId))
                : r.user.profile.get("CountryId"));
        String cityId = number(r.b("CityId"));
        if (cityId != null) {
            JsonObject area = byId("Areas", number(r.b("AreaId")));
            if (byId("Cities", cityId) == null || number(r.b("AreaId")) != null
                    && (area == null || !area.get("CityId").getAsString().equals(cityId))) {
                return fail(1, "Unknown city or area");
            }
            p.addProperty("CityId", Integer.parseInt(cityId));
            if (area != null) {
                p.add("AreaId", area.get("Id"));
            }
        }
        r.user.profile = p;
        r.user.completed = true;
        return ok();
    }

    synchronized JsonObject updateLanguage(Request r) {
        if (!"1".equals(r.q("languageId")) && !"2".equals(r.q("languageId"))) {
            return fail(1, "Unknown language");
        }
        r.user.language = r.q("languageId");
        return ok();
    }

    /**
     * Codes: 9 no user has this code, 10 a code was already applied, 11 the caller's own code.
     */
    synchronized JsonObject addReferralCode(Request r) {
        String code = r.q("referralId") == null ? "" : r.q("referralId").trim().toUpperCase();
        User owner = null;
        for (User u : usersByMobile.values()) {
            owner = u.userCode.equals(code) ? u : owner;
        }
        if (owner == null) {
            return fail(9, "Wrong referral code");
        }
        if (r.user.referredBy != null) {
            return fail(10, "You already applied a referral code");
        }
        if (owner == r.user) {
            return fail(11, "You can't apply your own referral code");
        }
        r.user.referredBy = code;
        return ok();
    }

    synchronized JsonObject getBarcodeUserData(Request r) {
        JsonObject d = new JsonObject();
        d.addProperty("Id", r.user.id);
        d.addProperty("FullName", r.user.completed
                ? str(r.user.profile, "FirstName") + " " + str(r.user.profile, "LastName") : "");
        d.addProperty("MobileNumber", r.user.mobile);
        JsonObject redeem = seed.getAsJsonObject("RedeemConversion");
        d.addProperty("CashBalance", round((double) r.user.points
                * redeem.get("EquivalentCashAmountPerUnit").getAsInt() / redeem.get("NumberOfPoints").getAsInt()));
        return ok("Data", d);
    }

    /**
     * Visits count the orders picked up at a branch. The add rate is the points one cash unit
     * earns at the user's tier, so it is in the same cash unit as the redeem rate.
     */
    synchronized JsonObject getUserLoyaltyData(Request r) {
        JsonObject redeem = seed.getAsJsonObject("RedeemConversion");
        JsonObject add = new JsonObject();
        add.addProperty("NumberOfPoints", (int) Math.round(
                tier(r.user).get("PersentValue").getAsDouble() * redeem.get("NumberOfPoints").getAsInt()));
        add.add("EquivalentCashAmountPerUnit", redeem.get("EquivalentCashAmountPerUnit"));
        int visits = 0;
        for (JsonObject order : r.user.orders) {
            visits += order.get("OrderDeliveryMethod").getAsInt() == 2 ? 1 : 0;
        }
        JsonObject reply = ok("CurrencyDisplayName", currency(r));
        reply.add("AddConvertionData", add);
        reply.add("RedeemConvertionData", redeem.deepCopy());
        reply.addProperty("ExpiredPoints", 0);
        reply.addProperty("RedeemedPoints", r.user.redeemedPoints);
        reply.addProperty("NumberOfOrders", r.user.orders.size());
        reply.addProperty("NumberOfVisits", visits);
        reply.addProperty("Balance", r.user.points);
        return reply;
    }

    synchronized JsonObject getUserBalanceHistory(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : newestFirst(r.user.history)) {
            JsonObject row = pick(h, r, "NumberOfPoints", "CreationDate", "ExpiryDate", "TriggerType", "Source~",
                    "ActivationDate=CreationDate");
            row.addProperty("CurrentStatus", 1);
            rows.add(row);
        }
        return paged("UserBalanceHistoryModel", rows, r, true);
    }

    // ------------------------------------------------------------------ Loyalty

    synchronized JsonObject getTierConversionValues(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject t : list("Tiers")) {
            rows.add(pick(t, r, "BrandName~", "PersentValue", "Discount"));
        }
        return ok("PointsSchemaModel", rows);
    }

    /**
     * Every reward with the caller's state: HasTaken once redeemed, IsExpired after its date.
     */
    synchronized JsonObject getRewards(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject reward : list("Rewards")) {
            JsonObject row = pick(reward, r, "Id", "Title~", "Description~", "ImageUrl@", "ExpiryDate");
            row.addProperty("IsExpired", expired(reward));
            row.addProperty("HasTaken", r.user.takenRewards.contains(reward.get("Id").getAsInt()));
            rows.add(row);
        }
        return paged("RewardModel", rows, r, true);
    }

    /**
     * The rewards not yet expired; taken and out-of-stock ones stay listed and are refused by
     * RedeemReward with their own codes.
     */
    synchronized JsonObject getRedemptionRewards(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject reward : list("Rewards")) {
            if (!expired(reward)) {
                rows.add(pick(reward, r, "Id", "Title~", "Description~", "ImageUrl@", "NumberOfPoints"));
            }
        }
        return ok("Data", rows);
    }

    /**
     * Codes: 23 already taken by this user, 21 out of stock, 24 expired, 22 not enough points, 2
     * unknown reward. On success the cost leaves the balance, the stock drops by one, and the
     * history and the notifications get an entry.
     */
    synchronized JsonObject redeemReward(Request r) {
        JsonObject reward = byId("Rewards", r.q("id"));
        if (reward == null) {
            return fail(2, "Unknown reward");
        }
        int id = reward.get("Id").getAsInt();
        int cost = reward.get("NumberOfPoints").getAsInt();
        if (r.user.takenRewards.contains(id)) {
            return fail(23, "Reward already taken");
        }
        if (stock.get(id) <= 0) {
            return fail(21, "Reward out of stock");
        }
        if (expired(reward)) {
            return fail(24, "Reward expired");
        }
        if (r.user.points < cost) {
            return fail(22, "Not enough points");
        }
        r.user.points -= cost;
        r.user.redeemedPoints += cost;
        r.user.takenRewards.add(id);
        stock.put(id, stock.get(id) - 1);
        String en = str(reward, "TitleEn");
        String ar = str(reward, "TitleAr");
        addHistory(r.user, cost, 2, en, ar);
        addNotification(r.user, 3, id, "Reward redeemed", "You redeemed " + en + " for " + cost + " points.",
                "تم استبدال المكافأة", "لقد استبدلت " + ar + " مقابل " + cost + " نقطة.");
        return ok();
    }

    // ------------------------------------------------------------------ Common

    synchronized JsonObject getApplicationVersion(Request r) {
        return merge(ok(), seed.getAsJsonObject("ApplicationVersion"));
    }

    synchronized JsonObject applicationLogException(Request r) {
        JsonObject entry = r.body.deepCopy();
        entry.addProperty("CreationDate", now());
        exceptions.add(entry);
        System.out.println("[stub-server] app exception in " + r.b("ClassName") + ": " + r.b("StackTrace"));
        return ok();
    }

    synchronized JsonObject getAllCountries(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : list("Countries")) {
            rows.add(pick(c, r, "Id", "Name~", "CallingCode"));
        }
        return ok("CountriesList", rows);
    }

    synchronized JsonObject getContactInfo(Request r) {
        return merge(ok(), seed.getAsJsonObject("ContactInfo"));
    }

    synchronized JsonObject sendContactMessage(Request r) {
        String email = r.b("Email");
        String message = r.b("Message");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || message == null || message.isEmpty()) {
            return fail(1, "E-mail and message are required");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("Id", messages.size() + 1);
        entry.addProperty("MobileNumber", r.user.mobile);
        entry.addProperty("Email", email);
        entry.addProperty("Message", message);
        entry.addProperty("CreationDate", now());
        messages.add(entry);
        return ok("Data", entry.get("Id").getAsString());
    }

    synchronized JsonObject getSystemResource(Request r) {
        JsonElement group = r.q("resourceGroup") == null ? null : seed.getAsJsonObject("Resources").get(r.q("resourceGroup"));
        return group == null ? fail(2, "Unknown resource group") : ok("Data", text(group.getAsJsonObject(), "", r.arabic));
    }

    synchronized JsonObject getAreasByCityId(Request r) {
        return ok("AreasList", children("Areas", "CityId", r.q("cityId"), r));
    }

    synchronized JsonObject getAddressCities(Request r) {
        return ok("CitiesList", children("Cities", "CountryId", r.q("countryId"), r));
    }

    // ------------------------------------------------------------------ Brands and branches

    synchronized JsonObject getBrandDetails(Request r) {
        JsonObject brand = byId("Brands", r.q("brandId"));
        return brand == null ? fail(2, "Unknown brand") : merge(pick(brand, r, "ImageUrl@", "Description~",
                "WebSiteUrl", "FaceBookUrl", "InstagramUrl", "TiwtterUrl"), ok());
    }

    synchronized JsonObject getBranchesByBrandId(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : list("Branches")) {
            if (b.get("BrandId").getAsString().equals(r.q("brandId"))) {
                rows.add(pick(b, r, "Id", "Name~", "ImageUrl@"));
            }
        }
        return paged("BranchModel", rows, r, false);
    }

    synchronized JsonObject getBranchDetails(Request r) {
        JsonObject b = byId("Branches", r.q("branchId"));
        if (b == null) {
            return fail(2, "Unknown branch");
        }
        JsonObject reply = merge(pick(b, r, "Id", "Name~", "Address~", "PhoneNumber", "WorkingHours~", "ImageUrl@",
                "Latitude", "Longitude"), ok());
        reply.addProperty("BrandName", text(byId("Brands", str(b, "BrandId")), "Name", r.arabic));
        return reply;
    }

    /**
     * Keeps a rating of 1 to 5 for a known branch.
     */
    synchronized JsonObject rateUs(Request r) {
        JsonObject branch = byId("Branches", number(r.b("BranchId")));
        String value = r.b("RateValue") == null ? "" : r.b("RateValue");
        if (branch == null || !value.matches("[1-4](\\.\\d+)?|5(\\.0+)?")) {
            return fail(1, "Unknown branch or rating");
        }
        JsonObject entry = new JsonObject();
        entry.add("BranchId", branch.get("Id"));
        entry.addProperty("RateValue", Double.parseDouble(value));
        entry.addProperty("FeedBack", r.b("FeedBack"));
        entry.addProperty("MobileNumber", r.user.mobile);
        ratings.add(entry);
        return ok("Data", String.valueOf(ratings.size()));
    }

    // ------------------------------------------------------------------ Notifications

    synchronized JsonObject getUserNotifications(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : newestFirst(r.user.notifications)) {
            rows.add(pick(n, r, "Id", "Subject~", "Message~", "TriggerTypeId", "TriggerId", "IsReaded", "CreationDate"));
        }
        JsonObject reply = paged("NotificationList", rows, r, false);
        reply.addProperty("NumberofUnreadNotification", unread(r.user));
        return reply;
    }

    synchronized JsonObject getUnreadNotificationNumber(Request r) {
        return ok("Data", String.valueOf(unread(r.user)));
    }

    /**
     * notificationIds holds one id or several separated by commas; only the caller's own
     * notifications are marked read.
     */
    synchronized JsonObject updateNotificationStatus(Request r) {
        boolean found = false;
        for (String id : (r.q("notificationIds") == null ? "" : r.q("notificationIds")).split(",")) {
            JsonObject n = find(r.user.notifications, id);
            if (n != null) {
                n.addProperty("IsReaded", true);
                found = true;
            }
        }
        return found ? ok() : fail(2, "Unknown notification");
    }

    synchronized JsonObject updateNotificationToken(Request r) {
        String token = r.q("updateNotificationToken") == null ? "" : r.q("updateNotificationToken").trim();
        if (token.isEmpty()) {
            return fail(1, "Token is required");
        }
        r.user.notificationToken = token;
        return ok("Data", token);
    }

    // ------------------------------------------------------------------ Catalogue

    synchronized JsonObject getSliderItems(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject s : list("Slider")) {
            rows.add(pick(s, r, "ImageUrl@"));
        }
        return ok("Data", rows);
    }

    /**
     * The brand's top categories (key BrandId) or one category's children (key ParentId).
     */
    synchronized JsonObject getCategories(Request r, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : list("Categories")) {
            boolean top = c.get("ParentId").getAsInt() == 0;
            if ((key.equals("ParentId") || top) && c.get(key).getAsString().equals(value)) {
                JsonObject row = pick(c, r, "Id", "Name~", "BackgroundImageUrl@");
                row.addProperty("HasSubCategory", children("Categories", "ParentId", str(c, "Id"), r).size() > 0);
                row.addProperty("IsMostPopular", c.has("IsMostPopular") && c.get("IsMostPopular").getAsBoolean());
                rows.add(row);
            }
        }
        return paged("CategoryModel", rows, r, true);
    }

    synchronized JsonObject getCategoryItems(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : list("Products")) {
            if (p.get("CategoryId").getAsString().equals(r.q("categoryId"))) {
                rows.add(productRow(p, r));
            }
        }
        return paged("ProductItems", rows, r, false);
    }

    /**
     * The brand's products, most ordered first: the quantities ordered through this store on top
     * of the seed's Popularity.
     */
    synchronized JsonObject getMostPopularItems(Request r) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject p : list("Products")) {
            if (str(byId("Categories", str(p, "CategoryId")), "BrandId").equals(r.q("brandId"))) {
                products.add(p);
            }
        }
        products.sort((a, b) -> Integer.compare(popularity(b), popularity(a)));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : products) {
            rows.add(productRow(p, r));
        }
        return paged("ProductItems", rows, r, false);
    }

    synchronized JsonObject getProductFullDetails(Request r) {
        JsonObject p = byId("Products", r.q("productId"));
        if (p == null) {
            return fail(2, "Unknown product");
        }
        JsonObject reply = merge(pick(p, r, "Id", "CategoryId", "Name~", "Description~", "Label",
                "IncludedInTotalPriceLimitation"), ok());
        reply.addProperty("HasOptions", p.getAsJsonArray("Options").size() > 0);
        reply.add("OrderTotalPriceLimitation", seed.getAsJsonObject("OrderSetup").get("OrderTotalPriceLimitation"));
        JsonArray images = new JsonArray();
        images.add(pick(p, r, "Url=ImageUrl@"));
        reply.add("ProductItemImageModel", images);
        reply.add("ProductItemPriceModel", prices(p, r));
        JsonArray groups = new JsonArray();
        for (JsonElement g : p.getAsJsonArray("Options")) {
            JsonObject group = pick(g.getAsJsonObject(), r, "OptionId=Id", "OptionLable=Label~", "OptionType");
            JsonArray items = new JsonArray();
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("Items")) {
                JsonObject item = pick(i.getAsJsonObject(), r, "ProductOptionItemId=Id", "Name~", "Price");
                item.addProperty("IsSelected", false);
                items.add(item);
            }
            group.add("OptionItems", items);
            groups.add(group);
        }
        reply.add("ProductItemOptions", groups);
        return reply;
    }

    // ------------------------------------------------------------------ Orders

    synchronized JsonObject getOrderSetupData(Request r) {
        return merge(ok(), seed.getAsJsonObject("OrderSetup"));
    }

    /**
     * DeliveryFees is the fee of the address's area.
     */
    synchronized JsonObject getUserAddresses(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject a : r.user.addresses) {
            JsonObject row = pick(a, r, "Id", "Name", "Address");
            row.addProperty("CityName", text(byId("Cities", str(a, "CityId")), "Name", r.arabic));
            row.add("DeliveryFees", byId("Areas", str(a, "AreaId")).get("DeliveryFees"));
            rows.add(row);
        }
        return ok("Addresses", rows);
    }

    /**
     * Needs a name, an address line, a known city and an area inside it. Data is the new id.
     */
    synchronized JsonObject addNewCustomerAddress(Request r) {
        String cityId = number(r.b("CityId"));
        JsonObject area = byId("Areas", number(r.b("AreaId")));
        if (r.b("Name") == null || r.b("Name").isEmpty() || r.b("Address") == null || r.b("Address").isEmpty()
                || byId("Cities", cityId) == null || area == null || !str(area, "CityId").equals(cityId)) {
            return fail(1, "Please complete the required fields");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("Id", nextId++);
        for (String key : new String[]{"Name", "Address", "BuildingNumber", "Floor", "Apartment", "Latitude", "Longitude"}) {
            entry.addProperty(key, r.b(key));
        }
        entry.addProperty("CityId", Integer.parseInt(cityId));
        entry.add("AreaId", area.get("Id"));
        r.user.addresses.add(entry);
        return ok("Data", str(entry, "Id"));
    }

    /**
     * Prices every line from the catalogue (its price entry plus each chosen option, times the
     * quantity), adds the tax from the order setup and the delivery fee of the chosen address's
     * area (pick-up at a branch pays none), keeps the order, adds the points the subtotal earns at
     * the user's tier, and writes a notification. Data is the new order's id.
     */
    synchronized JsonObject addOrderWithItemOptions(Request r) {
        JsonArray lines = r.body.has("OrderItems") ? r.body.getAsJsonArray("OrderItems") : new JsonArray();
        if (lines.size() == 0) {
            return fail(1, "The order has no items");
        }
        JsonArray items = new JsonArray();
        Map<Integer, Integer> quantities = new HashMap<>();
        double subTotal = 0;
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject();
            JsonObject product = byId("Products", number(str(line, "ItemID")));
            JsonObject price = product == null ? null : find(product.getAsJsonArray("Prices"), number(str(line, "PriceId")));
            int quantity = number(str(line, "Quantity")) == null ? 0 : Integer.parseInt(number(str(line, "Quantity")));
            if (price == null || quantity < 1) {
                return fail(1, "Unknown item, price or quantity");
            }
            double unit = price.get("Price").getAsDouble();
            JsonArray options = new JsonArray();
            for (JsonElement c : line.has("OrderItemOptions") ? line.getAsJsonArray("OrderItemOptions") : new JsonArray()) {
                String itemId = number(str(c.getAsJsonObject(), "ProductOptionItemId"));
                JsonObject group = find(product.getAsJsonArray("Options"), number(str(c.getAsJsonObject(), "OptionId")));
                JsonObject option = group == null ? null : find(group.getAsJsonArray("Items"), itemId);
                if (itemId != null && option == null) {
                    return fail(1, "Unknown option");
                } else if (option != null) {
                    unit += option.get("Price").getAsDouble();
                    options.add(pick(option, null, "Id", "NameEn", "NameAr", "Price"));
                }
            }
            JsonObject item = pick(product, null, "ProductId=Id", "NameEn", "NameAr", "ImageUrl");
            item.addProperty("Quantity", quantity);
            item.addProperty("Price", round(unit * quantity));
            item.addProperty("SpecialInstructions", str(line, "SpecialInstructions"));
            item.add("Options", options);
            items.add(item);
            subTotal += unit * quantity;
            Integer before = quantities.get(product.get("Id").getAsInt());
            quantities.put(product.get("Id").getAsInt(), (before == null ? 0 : before) + quantity);
        }
        JsonObject order = new JsonObject();
        String method = number(r.b("OrderDeliveryMethod"));
        double delivery = 0;
        if ("1".equals(method)) {
            JsonObject address = find(r.user.addresses, number(r.b("ShippingAddressId")));
            if (address == null) {
                return fail(1, "Unknown address");
            }
            delivery = byId("Areas", str(address, "AreaId")).get("DeliveryFees").getAsDouble();
            order.add("AddressId", address.get("Id"));
        } else if ("2".equals(method) && byId("Branches", number(r.b("BranchId"))) != null) {
            order.addProperty("BranchId", Integer.parseInt(number(r.b("BranchId"))));
        } else {
            return fail(1, "Unknown delivery method or branch");
        }
        for (Map.Entry<Integer, Integer> q : quantities.entrySet()) {
            Integer before = orderedQuantity.get(q.getKey());
            orderedQuantity.put(q.getKey(), (before == null ? 0 : before) + q.getValue());
        }
        subTotal = round(subTotal);
        double tax = round(subTotal * seed.getAsJsonObject("OrderSetup").get("Tax").getAsDouble());
        JsonObject redeem = seed.getAsJsonObject("RedeemConversion");
        int earned = (int) Math.floor(subTotal * tier(r.user).get("PersentValue").getAsDouble()
                * redeem.get("NumberOfPoints").getAsInt() / redeem.get("EquivalentCashAmountPerUnit").getAsInt() + 1e-9);
        int id = nextOrderId++;
        order.addProperty("Id", id);
        order.addProperty("SalesOrderNumber", "SO-" + id);
        order.addProperty("CreationDate", now());
        order.addProperty("StatusID", 1);
        order.addProperty("OrderDeliveryMethod", Integer.parseInt(method));
        order.addProperty("SpecialInstructions", r.b("SpecialInstructions"));
        order.addProperty("SubTotal", subTotal);
        order.addProperty("Tax", tax);
        order.addProperty("DeliveryFees", delivery);
        order.addProperty("TotalPrice", round(subTotal + tax + delivery));
        order.addProperty("EarnedPoints", earned);
        order.add("Items", items);
        r.user.orders.add(order);
        if (earned > 0) {
            r.user.points += earned;
            r.user.earnedPoints += earned;
            addHistory(r.user, earned, 1, "Order SO-" + id, "الطلب SO-" + id);
        }
        addNotification(r.user, 12, id, "Order received", "We received your order SO-" + id + ". You earned " + earned + " points.",
                "تم استلام الطلب", "استلمنا طلبك SO-" + id + ". لقد كسبت " + earned + " نقطة.");
        return ok("Data", String.valueOf(id));
    }

    synchronized JsonObject getUserOrders(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newestFirst(r.user.orders)) {
            rows.add(pick(o, r, "Id", "CreationDate", "StatusID", "SalesOrderNumber"));
        }
        return paged("UserOrderModel", rows, r, true);
    }

    synchronized JsonObject getOrderDetails(Request r) {
        JsonObject o = find(r.user.orders, r.q("id"));
        if (o == null) {
            return fail(2, "Unknown order");
        }
        JsonObject reply = merge(pick(o, r, "Id", "SalesOrderNumber", "CreationDate", "StatusID", "OrderDeliveryMethod",
                "SpecialInstructions", "SubTotal", "Tax", "DeliveryFees", "TotalPrice"), ok());
        reply.addProperty("CurrencyDisplayName", currency(r));
        if (o.has("AddressId")) {
            JsonObject a = find(r.user.addresses, str(o, "AddressId"));
            reply.addProperty("ShippingAddress", text(byId("Cities", str(a, "CityId")), "Name", r.arabic) + ", "
                    + text(byId("Areas", str(a, "AreaId")), "Name", r.arabic) + ", " + str(a, "Address"));
        } else {
            reply.addProperty("BranchName", text(byId("Branches", str(o, "BranchId")), "Name", r.arabic));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("Items")) {
            JsonObject item = pick(e.getAsJsonObject(), r, "ItemName=Name~", "ImageUrl@", "Quantity", "Price",
                    "SpecialInstructions");
            JsonArray options = new JsonArray();
            for (JsonElement option : e.getAsJsonObject().getAsJsonArray("Options")) {
                options.add(pick(option.getAsJsonObject(), r, "Name~", "Price"));
            }
            item.add("OrderItemOptions", options);
            items.add(item);
        }
        reply.add("OrderItems", items);
        return reply;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A new four-digit code, never the one sent just before, so a resent code can be told apart.
     */
    private void sendCode(User user) {
        String last = user.verificationCode;
        do {
            user.verificationCode = String.format("%04d", random.nextInt(10000));
        } while (user.verificationCode.equals(last));
        System.out.println("[stub-server] SMS to " + user.mobile + ": code " + user.verificationCode);
    }

    private String newAccessToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byAccessToken.put(token, user);
        return token;
    }

    private String newUserCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        while (code.length() < 6 || userCodeTaken(code.toString())) {
            code.setLength(code.length() < 6 ? code.length() : 0);
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    private boolean userCodeTaken(String code) {
        for (User u : usersByMobile.values()) {
            if (u.userCode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The highest tier whose MinPoints the user's earned points have reached.
     */
    private JsonObject tier(User u) {
        JsonObject best = null;
        for (JsonObject t : list("Tiers")) {
            best = u.earnedPoints >= t.get("MinPoints").getAsInt() ? t : best;
        }
        return best;
    }

    private int popularity(JsonObject product) {
        Integer ordered = orderedQuantity.get(product.get("Id").getAsInt());
        return product.get("Popularity").getAsInt() + (ordered == null ? 0 : ordered);
    }

    private boolean expired(JsonObject reward) {
        return LocalDateTime.parse(str(reward, "ExpiryDate"), ISO).isBefore(LocalDateTime.now(ZoneOffset.UTC));
    }

    private static int unread(User u) {
        int unread = 0;
        for (JsonObject n : u.notifications) {
            unread += n.get("IsReaded").getAsBoolean() ? 0 : 1;
        }
        return unread;
    }

    private void addHistory(User u, int points, int triggerType, String sourceEn, String sourceAr) {
        JsonObject h = new JsonObject();
        h.addProperty("NumberOfPoints", points);
        h.addProperty("CreationDate", now());
        h.add("ExpiryDate", null);
        h.addProperty("TriggerType", triggerType);
        h.addProperty("SourceEn", sourceEn);
        h.addProperty("SourceAr", sourceAr);
        u.history.add(h);
    }

    private void addNotification(User u, int triggerTypeId, int triggerId, String subjectEn, String messageEn,
                                 String subjectAr, String messageAr) {
        JsonObject n = new JsonObject();
        n.addProperty("Id", nextId++);
        n.addProperty("SubjectEn", subjectEn);
        n.addProperty("SubjectAr", subjectAr);
        n.addProperty("MessageEn", messageEn);
        n.addProperty("MessageAr", messageAr);
        n.addProperty("TriggerTypeId", triggerTypeId);
        n.addProperty("TriggerId", triggerId);
        n.addProperty("IsReaded", false);
        n.addProperty("CreationDate", now());
        u.notifications.add(n);
    }

    private JsonObject productRow(JsonObject p, Request r) {
        JsonObject row = pick(p, r, "Id", "Name~", "Url=ImageUrl@");
        row.addProperty("HasOnlineOrdering", true);
        row.add("ProductItemPrices", prices(p, r));
        return row;
    }

    private JsonArray prices(JsonObject p, Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("Prices")) {
            JsonObject row = pick(e.getAsJsonObject(), r, "Id", "Price");
            row.addProperty("CurrancyDisplayName", currency(r));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The seed rows of key whose field equals value, as Id and Name.
     */
    private JsonArray children(String key, String field, String value, Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : list(key)) {
            if (str(o, field).equals(value)) {
                rows.add(pick(o, r, "Id", "Name~"));
            }
        }
        return rows;
    }

    private String currency(Request r) {
        return str(seed, r.arabic ? "CurrencyAr" : "CurrencyEn");
    }

    /**
     * A new object with the named fields of o. "Name~" takes the caller's language (NameAr or
     * NameEn), "ImageUrl@" makes the image path absolute on this server, "Url=ImageUrl" copies
     * o's ImageUrl under the key Url. Missing fields are sent as null.
     */
    private static JsonObject pick(JsonObject o, Request r, String... fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            String key = field.replaceAll("[=~@].*", "");
            String source = field.contains("=") ? field.substring(field.indexOf('=') + 1).replaceAll("[~@]", "")
                    : key;
            if (field.endsWith("~")) {
                row.addProperty(key, text(o, source, r.arabic));
            } else if (field.endsWith("@")) {
                row.addProperty(key, str(o, source) == null ? null : r.root + str(o, source));
            } else {
                row.add(key, o.get(source) == null ? null : o.get(source).deepCopy());
            }
        }
        return row;
    }

    /**
     * Copies the members of from into into, and returns into.
     */
    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
        return into;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * One page of rows under key, with TotalNumberofResult where the model carries it. A page
     * past the end is an empty list, which the app takes as the end of paging.
     */
    private static JsonObject paged(String key, List<JsonObject> rows, Request r, boolean withTotal) {
        int page = number(r.q("pageNumber")) == null ? 1 : Integer.parseInt(number(r.q("pageNumber")));
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            array.add(rows.get(i));
        }
        JsonObject reply = ok(key, array);
        if (withTotal) {
            reply.addProperty("TotalNumberofResult", rows.size());
        }
        return reply;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private JsonObject byId(String key, String id) {
        return find(list(key), id);
    }

    private static JsonObject find(Iterable<? extends JsonElement> rows, String id) {
        for (JsonElement row : rows) {
            if (id != null && str(row.getAsJsonObject(), "Id").equals(id.trim())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The Arabic or English value of field (keys fieldAr and fieldEn), falling back to the other
     * language when one is missing.
     */
    private static String text(JsonObject o, String field, boolean arabic) {
        String first = str(o, field + (arabic ? "Ar" : "En"));
        return first != null ? first : str(o, field + (arabic ? "En" : "Ar"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * The value when it is a whole number above zero, else null (for "", "null" or "0").
     */
    private static String number(String value) {
        return value != null && value.trim().matches("0*[1-9]\\d{0,8}") ? String.valueOf(Integer.parseInt(value.trim())) : null;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(ISO);
    }

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSucceeded", true);
        reply.add("Errors", null);
        return reply;
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject reply = ok();
        if (value instanceof JsonElement) {
            reply.add(key, (JsonElement) value);
        } else {
            reply.addProperty(key, (String) value);
        }
        return reply;
    }

    static JsonObject fail(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("ErrorMessage", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSucceeded", false);
        reply.add("Errors", errors);
        return reply;
    }
}
