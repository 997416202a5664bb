package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Seller store endpoints of the backend stand-in (stubs/server): the seller's own services (list,
 * create, edit, deactivate), the service form's lookups (categories with their price types and
 * vehicles, the service charge), service photos, the seller's balance with bank and PayPal
 * accounts, withdrawals and the payout password that guards the accounts.
 *
 * Tables: services, categories (seed, shared); price_types, transportation_types, service_charges,
 * bank_names, bank_accounts, paypal_accounts, seller_balances, payout_passwords, withdrawals
 * (seed); service_medias (uploads). Bank and PayPal accounts share one id sequence, because a
 * withdrawal names its account by id alone.
 *
 * The account screens read a top-level "statusCode" and "isNoPassword" from the body: a wrong
 * payout password answers 422 with statusCode 10009 and message "Invalid Password"; a seller
 * without one gets status "false" and isNoPassword true, and is sent to create it.
 */
final class SellerHandlers {

    private final Store store;

    private SellerHandlers(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        SellerHandlers h = new SellerHandlers(store);
        router.add("GET", "servicelist-provider", h::providerServices)
              .add("PUT", "remove-service", h::removeService)
              .add("GET", "service-charge", h::serviceCharge)
              .add("GET", "category-with-prices", h::categoriesWithPrices)
              .add("POST", "create-service", h::createService)
              .add("PUT", "create-service", h::updateService)
              .add("GET", "balance-bank", h::balanceAndAccounts)
              .add("GET", "bank-name", h::bankNames)
              .add("POST", "bank-account", h::createBankAccount)
              .add("PUT", "bank-account", h::updateBankAccount)
              .add("DELETE", "bank-account", call -> h.deleteAccount(call, "bank_accounts", "bankAccountId"))
              .add("POST", "paypal-account", h::createPaypalAccount)
              .add("PUT", "paypal-account", h::updatePaypalAccount)
              .add("DELETE", "paypal-account", call -> h.deleteAccount(call, "paypal_accounts", "paypalAccountId"))
              .add("POST", "withdraw", h::withdraw)
              .add("POST", "users/create_password", h::createPayoutPassword);
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    // ---- the seller's services ------------------------------------------------------------

    /** The caller's services, newest first, live and deactivated ("isDeleted" 1), paged. */
    private Reply providerServices(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        List<JSONObject> own = new ArrayList<JSONObject>(store.where("services", "userId", me));
        Collections.sort(own, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject a, JSONObject b) {
                int byDate = Long.compare(b.optLong("dateCreated"), a.optLong("dateCreated"));
                return byDate != 0 ? byDate : Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        int pageNo = call.pageNo();
        int pageSize = call.pageSize(10);
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject s : own) views.add(MarketplaceHandlers.serviceView(store, s, me));
        JSONArray rows = Router.page(views, pageNo, pageSize);
        return Reply.ok(rows).with("services", rows).with("total", views.size())
                .with("pageNo", pageNo).with("pageSize", pageSize);
    }

    /** PUT remove-service {serviceId}: the owner takes the service off the market. */
    private Reply removeService(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject s = ownService(me, call.paramLong("serviceId", 0));
        s.put("isDeleted", 1);
        return Reply.ok(new JSONObject().put("id", s.optLong("id")), "Service removed");
    }

    private JSONObject ownService(long me, long serviceId) {
        JSONObject s = store.require("services", serviceId);
        if (s.optLong("userId") != me) throw new ApiError(422, 10029, "Not your service");
        return s;
    }

    /** The charge in force: the latest row whose validAt has passed. */
    private Reply serviceCharge(Call call) throws JSONException {
        JSONObject current = null;
        for (JSONObject c : store.table("service_charges")) {
            if (c.optLong("validAt") <= now() && (current == null || c.optLong("validAt") > current.optLong("validAt"))) {
                current = c;
            }
        }
        if (current == null) throw ApiError.notFound("No service charge in force");
        JSONObject charge = new JSONObject().put("id", current.optLong("id"))
                .put("createdAt", current.optLong("createdAt")).put("validAt", current.optLong("validAt"))
                .put("charge", current.optDouble("charge")).put("chargePrice", current.optString("chargePrice"));
        return Reply.ok(charge).with("serviceCharge", charge);
    }

    /**
     * Every category a seller can post in, with its price types (required first) and, for the
     * transport categories, the vehicles: {"categories": [{id, name, categoryName, priceTypes,
     * transportationCategory}]}.
     */
    private Reply categoriesWithPrices(Call call) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : store.table("categories")) {
            long id = c.optLong("id");
            List<JSONObject> types = new ArrayList<JSONObject>(store.where("price_types", "categoryId", id));
            Collections.sort(types, new Comparator<JSONObject>() {
                @Override public int compare(JSONObject a, JSONObject b) {
                    return Boolean.compare(a.optBoolean("isOptional"), b.optBoolean("isOptional"));
                }
            });
            JSONArray priceTypes = new JSONArray();
            for (JSONObject t : types) {
                priceTypes.put(new JSONObject().put("id", t.optLong("id")).put("priceTitle", t.optString("priceTitle"))
                        .put("isOptional", t.optBoolean("isOptional")));
            }
            JSONArray vehicles = new JSONArray();
            for (JSONObject v : vehiclesOf(id)) {
                vehicles.put(new JSONObject().put("id", v.optLong("id")).put("type", v.optString("type"))
                        .put("value", v.optString("value")));
            }
            categories.put(new JSONObject().put("id", id).put("name", c.optString("name"))
                    .put("categoryName", c.optString("label", c.optString("name")))
                    .put("priceTypes", priceTypes).put("transportationCategory", vehicles));
        }
        return Reply.ok(categories).with("categories", categories);
    }

    private List<JSONObject> vehiclesOf(long categoryId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject v : store.table("transportation_types")) {
            JSONArray ids = v.optJSONArray("categoryIds");
            for (int i = 0; ids != null && i < ids.length(); i++) if (ids.getLong(i) == categoryId) out.add(v);
        }
        return out;
    }

    /** POST create-service (CreateTripRequest): a new live service of the caller. */
    private Reply createService(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        long categoryId = call.paramLong("categoryId", 0);
        store.require("categories", categoryId);
        String title = call.param("title");
        if (title == null) throw ApiError.invalid("title is required");
        JSONObject s = new JSONObject().put("userId", me).put("categoryId", categoryId).put("title", title)
                .put("license", 0).put("bookingCount", 0).put("rating", 0).put("dateCreated", now()).put("isDeleted", 0)
                .put("location", text(call, "destination"))
                .put("dateStart", call.paramLong("departureDate", 0)).put("dateEnd", call.paramLong("dateEnd", 0));
        fill(call, s, categoryId);
        store.insert("services", s);
        return Reply.ok(new JSONObject().put("id", s.optLong("id")), "Service created");
    }

    /** PUT create-service (UpdateServiceRequest): the owner's changes to a service. */
    private Reply updateService(Call call) throws JSONException {
        long me = call.requireUser();
        JSONObject s = ownService(me, call.paramLong("serviceId", 0));
        fill(call, s, s.optLong("categoryId"));
        return Reply.ok(new JSONObject().put("id", s.optLong("id")), "Service updated");
    }

    /**
     * The fields a create and an edit both send: details, quota, discount, prices (at least one
     * required price above 0), photos (media ids the caller uploaded), languages and the vehicle.
     * The list price is the lowest required price; the discount (per cent) gives discountPrice.
     */
    private void fill(Call call, JSONObject s, long categoryId) throws JSONException {
        JSONObject body = call.body;
        JSONArray sent = body.optJSONArray("prices");
        JSONArray prices = new JSONArray();
        long listPrice = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject p = sent.getJSONObject(i);
            JSONObject type = store.find("price_types", p.optLong("id"));
            boolean optional = type != null && type.optBoolean("isOptional");
            long value = amount(p.optString("priceValue"));
            if (!optional && value <= 0) throw ApiError.invalid(p.optString("priceTitle") + " needs a price");
            if (!optional && (listPrice == 0 || value < listPrice)) listPrice = value;
            prices.put(new JSONObject().put("id", p.optLong("id"))
                    .put("title", type != null ? type.optString("priceTitle") : p.optString("priceTitle"))
                    .put("price", value).put("optional", optional));
        }
        if (listPrice == 0) throw ApiError.invalid("At least one price is required");
        double discount = Math.max(0, Math.min(100, body.optDouble("discount", 0)));

        JSONArray images = new JSONArray();
        JSONArray mediaIds = body.optJSONArray("images");
        for (int i = 0; mediaIds != null && i < mediaIds.length(); i++) {
            JSONObject media = store.require("service_medias", mediaIds.getLong(i));
            if (media.optLong("userId") != s.optLong("userId")) throw new ApiError(422, 10029, "Not your photo");
            images.put(media.optString("mediaPath"));
        }
        if (images.length() == 0) throw ApiError.invalid("At least one photo is required");

        String code = text(call, "transportationCode");
        JSONObject vehicle = null;
        for (JSONObject v : vehiclesOf(categoryId)) {
            if (v.optString("type").equalsIgnoreCase(code) || v.optString("value").equalsIgnoreCase(code)) vehicle = v;
        }
        s.put("flightDetails", text(call, "flightDetails")).put("description", text(call, "description"))
                .put("quota", body.optInt("quota")).put("discount", discount)
                .put("price", listPrice).put("discountPrice", discount > 0 ? Math.round(listPrice * (100 - discount) / 100) : 0)
                .put("prices", prices).put("images", images)
                .put("languageSpoken", body.optJSONArray("driverSpokenLanguages") == null ? new JSONArray()
                        : body.optJSONArray("driverSpokenLanguages"))
                .put("transportationCode", vehicle == null ? "" : vehicle.optString("type"))
                .put("seaters", body.optInt("seaters")).put("extraHourPrice", String.valueOf(amount(text(call, "extraHourPrice"))));
    }

    /** A body text trimmed, "" when absent or the literal "null" the requests write for nothing. */
    private static String text(Call call, String name) {
        String v = call.param(name);
        return v == null || v.equals("null") ? "" : v;
    }

    /** "1,250,000" or "1250000.0" -> 1250000; blank -> 0. */
    private static long amount(String text) {
        String t = text == null ? "" : text.replace(",", "").trim();
        if (t.isEmpty()) return 0;
        try {
            return (long) Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw ApiError.invalid("Not an amount: " + text);
        }
    }

    /**
     * What the owner's edit form reads beyond the buyer's detail: the tour dates as "dd MMMM
     * yyyy", flight details, discount, languages, seats, the price per extra hour and the vehicle.
     * MarketBookingHandlers.serviceDetail calls it for every service.
     */
    static void serviceDetailForSeller(JSONObject s, JSONObject service, JSONObject data) throws JSONException {
        JSONArray languages = s.optJSONArray("languageSpoken") == null ? new JSONArray() : s.optJSONArray("languageSpoken");
        service.put("flightDetails", s.optString("flightDetails")).put("discount", s.optDouble("discount", 0))
                .put("languageSpoken", languages);
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        data.put("departureDate", s.optLong("dateStart") > 0 ? day.format(new Date(s.optLong("dateStart"))) : "")
                .put("endDate", s.optLong("dateEnd") > 0 ? day.format(new Date(s.optLong("dateEnd"))) : "")
                .put("extraHourPrice", s.optString("extraHourPrice"))
                .put("seaters", s.optInt("seaters"))
                .put("transportationType", s.optString("transportationCode"));
    }

    /** POST medias with a serviceId part: a service photo of the caller, kept under media/. */
    static Reply serviceMedia(Store store, Call call, Map<String, Multipart.Part> parts) throws JSONException {
        long me = call.requireUser();
        Multipart.Part file = parts.get("image");
        if (file == null || file.data.length == 0) throw ApiError.invalid("image is required");
        JSONObject media = store.insert("service_medias", new JSONObject().put("userId", me)
                .put("mediaType", parts.containsKey("mediaType") ? parts.get("mediaType").text() : "0")
                .put("dateCreated", now()));
        String path = "media/services/upload-" + media.optLong("id") + ".jpg";
        store.putMedia(path, file.data);
        media.put("mediaPath", path);
        return Reply.ok(media, "Media uploaded");
    }

    // ---- balance, accounts, withdrawals ---------------------------------------------------

    private long balanceOf(long userId) {
        JSONObject row = store.first("seller_balances", "userId", userId);
        return row == null ? 0 : row.optLong("balance");
    }

    /** GET balance-bank {id}: {"balance": "2500000", "bankAccount": [...], "paypalAccount": [...]}. */
    private Reply balanceAndAccounts(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("id", 0));
        JSONArray banks = new JSONArray();
        for (JSONObject a : store.where("bank_accounts", "userId", me)) {
            banks.put(new JSONObject().put("id", a.optLong("id")).put("displayName", a.optString("displayName"))
                    .put("accountNumber", a.optString("accountNumber")).put("branch", a.optString("branch"))
                    .put("bankName", a.optString("bankName")));
        }
        JSONArray paypals = new JSONArray();
        for (JSONObject a : store.where("paypal_accounts", "userId", me)) {
            paypals.put(new JSONObject().put("id", a.optLong("id")).put("email", a.optString("email")));
        }
        String balance = String.valueOf(balanceOf(me));
        return Reply.ok(new JSONObject().put("balance", balance).put("bankAccount", banks).put("paypalAccount", paypals))
                .with("balance", balance).with("bankAccount", banks).with("paypalAccount", paypals);
    }

    private Reply bankNames(Call call) throws JSONException {
        JSONArray banks = new JSONArray();
        for (JSONObject b : store.table("bank_names")) banks.put(b.optString("name"));
        return Reply.ok(banks).with("banks", banks);
    }

    /**
     * Checks the payout password of the caller: null when it matches, else the answer to give (no
     * password yet, or a wrong one).
     */
    private Reply payoutPasswordRefused(long me, String password) {
        JSONObject stored = store.first("payout_passwords", "userId", me);
        if (stored == null) {
            return Reply.ok(null, "Create a payout password first").with("status", "false")
                    .with("isNoPassword", true);
        }
        if (!stored.optString("password").equals(password)) {
            return Reply.error(422, 10009, "Invalid Password").with("statusCode", 10009).with("status", "false")
                    .with("isNoPassword", false);
        }
        return null;
    }

    /** Bank and PayPal accounts share one id sequence, so an account id names one account. */
    private long nextAccountId() {
        return Math.max(store.nextId("bank_accounts"), store.nextId("paypal_accounts"));
    }

    private JSONObject bankFields(Call call, JSONObject account) throws JSONException {
        for (String key : new String[]{"displayName", "accountNumber", "branch", "bankName"}) {
            String v = text(call, key);
            if (v.isEmpty()) throw ApiError.invalid(key + " is required");
            account.put(key, v);
        }
        if (store.first("bank_names", "name", account.optString("bankName")) == null) {
            throw ApiError.invalid("Unknown bank " + account.optString("bankName"));
        }
        return account;
    }

    private Reply createBankAccount(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        Reply refused = payoutPasswordRefused(me, call.param("password"));
        if (refused != null) return refused;
        JSONObject account = bankFields(call, new JSONObject().put("id", nextAccountId()).put("userId", me));
        store.insert("bank_accounts", account);
        return Reply.ok(new JSONObject().put("id", account.optLong("id")), "Bank account created").with("status", "OK");
    }

    private Reply updateBankAccount(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        JSONObject account = ownAccount(me, "bank_accounts", call.paramLong("bankAccountId", 0));
        Reply refused = payoutPasswordRefused(me, call.param("password"));
        if (refused != null) return refused;
        bankFields(call, account);
        return Reply.ok(new JSONObject().put("id", account.optLong("id")), "Bank account updated").with("status", "OK");
    }

    private JSONObject ownAccount(long me, String table, long id) {
        JSONObject account = store.require(table, id);
        if (account.optLong("userId") != me) throw new ApiError(422, 10029, "Not your account");
        return account;
    }

    private String paypalEmail(Call call) {
        String email = text(call, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw ApiError.invalid("Not an email address: " + email);
        return email;
    }

    private Reply createPaypalAccount(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        Reply refused = payoutPasswordRefused(me, call.param("password"));
        if (refused != null) return refused;
        JSONObject account = store.insert("paypal_accounts", new JSONObject().put("id", nextAccountId())
                .put("userId", me).put("email", paypalEmail(call)));
        return Reply.ok(new JSONObject().put("id", account.optLong("id")), "PayPal account created").with("status", "OK");
    }

    private Reply updatePaypalAccount(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        JSONObject account = ownAccount(me, "paypal_accounts", call.paramLong("paypalAccountId", 0));
        Reply refused = payoutPasswordRefused(me, call.param("password"));
        if (refused != null) return refused;
        account.put("email", paypalEmail(call));
        return Reply.ok(new JSONObject().put("id", account.optLong("id")), "PayPal account updated").with("status", "OK");
    }

    /**
     * DELETE bank-account / paypal-account {userId, bankAccountId | paypalAccountId}, read from the
     * body or the query.
     */
    private Reply deleteAccount(Call call, String table, String idKey) throws JSONException {
        long accountId = call.paramLong(idKey, 0);
        if (accountId == 0) throw ApiError.invalid(idKey + " is required");
        long me = call.requireUser();
        ownAccount(me, table, accountId);
        store.remove(table, accountId);
        return Reply.ok(new JSONObject().put("id", accountId), "Account deleted").with("status", "OK");
    }

    /**
     * POST withdraw {userId, accountId, amount}: the amount leaves the balance towards one of the
     * caller's accounts; answers the balance left as {"amount": "..."}.
     */
    private Reply withdraw(Call call) throws JSONException {
        long me = call.requireSelf(call.paramLong("userId", 0));
        long accountId = call.paramLong("accountId", 0);
        String type = "bank";
        JSONObject account = store.find("bank_accounts", accountId);
        if (account == null) {
            account = store.find("paypal_accounts", accountId);
            type = "paypal";
        }
        if (account == null || account.optLong("userId") != me) throw ApiError.notFound("No account " + accountId);
        long amount = amount(call.param("amount"));
        if (amount <= 0) throw ApiError.invalid("The amount must be above 0");
        long balance = balanceOf(me);
        if (amount > balance) throw ApiError.invalid("The amount is larger than the balance");
        JSONObject row = store.first("seller_balances", "userId", me);
        row.put("balance", balance - amount);
        store.insert("withdrawals", new JSONObject().put("userId", me).put("accountId", accountId)
                .put("accountType", type).put("amount", amount).put("status", "REQUESTED").put("dateCreated", now()));
        String left = String.valueOf(balance - amount);
        return Reply.ok(new JSONObject().put("amount", left), "Withdrawal requested").with("amount", left);
    }

    /** POST users/create_password {password}: sets the caller's payout password. */
    private Reply createPayoutPassword(Call call) throws JSONException {
        long me = call.requireUser();
        String password = call.param("password");
        if (password == null) throw ApiError.invalid("password is required");
        JSONObject stored = store.first("payout_passwords", "userId", me);
        if (stored == null) stored = store.insert("payout_passwords", new JSONObject().put("userId", me));
        stored.put("password", password);
        return Reply.ok(null, "Password created").with("status", "OK");
    }
}
