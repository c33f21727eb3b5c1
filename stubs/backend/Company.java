/*
 * Replacement for the taxi company's booking backend (which can't be had), written from the app's
 * calls: the POST JSON endpoints under /admin/, /booking/ and /status/ that VolleyHelper sends, with
 * the answer envelope {"result":{"result_code":..,"data":..}} and the codes of ErrorCodes.java.
 * Accounts, SMS activation, bookings, taxis, fares, favourites, billing addresses, cards and ratings
 * live in memory, seeded from seed.json. It also answers the card alias gateway form.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Company {
    static final int OK = 0, TAXI_PARAMETERS = 2, COMPANY_NOT_FOUND = 3, ALREADY_EXIST = 9, EMAIL_USED = 10,
            SMS_NOT_SENT = 12, USER_DOESNT_EXIST = 14, PASSWORD_MISMATCH = 15, DISABLED = 16, NOT_ACTIVATED = 17,
            MANDATORY = 18, TOKEN_FACEBOOK = 19, TOKEN_GOOGLE = 20, UPDATE_ACCOUNT_ERROR = 21,
            DELETE_ACCOUNT_ERROR = 22, RESERVATION_ERROR = 23, ACTIVATION_ERROR = 24, CODE_MISMATCH = 25,
            CANT_FIND_USER = 26, SMS_MAXIMUM = 27, LOGIN_ERROR = 28, NO_INVOICING = 35, HOURS_ERROR = 37,
            FAVORITE_CREATION = 42, FAVORITE_DELETION = 43, CANCEL_ERROR = 54, DEST_ZONE = 65, DEST_ERROR = 66;
    static final int OFF_DUTY = 1, FREE = 2, ENDING = 4, BUSY = 8;
    private static final String[] STATE_LABELS = {"", "Réservation enregistrée", "Réservation acceptée",
            "Chauffeur affecté", "Recherche d'un taxi en cours", "Taxi trouvé", "Taxi en route", "Taxi en approche",
            "Votre taxi est arrivé", "Course en cours", "Course terminée", "Course annulée", "Client absent",
            "Aucun taxi disponible", "Course annulée par la centrale"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refused request: its result code and, for some codes, data the app still reads. */
    static final class Refused extends RuntimeException {
        final int code;
        final JsonElement data;

        Refused(int code) {
            this(code, null);
        }

        Refused(int code, JsonElement data) {
            super("result_code " + code, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    static final class Account {
        String email, name, phone, md5, address = "", streetNumber = "", city = "", code, gcmToken = "";
        boolean active, disabled;
        int codeSends;
        final Map<String, String> ssoTokens = new HashMap<>();
        final List<JsonObject> favorites = new ArrayList<>(), invoicing = new ArrayList<>(), cards = new ArrayList<>();
    }

    static final class Taxi {
        int number, seats, status;
        String make, model, color, driver;
        long constraints;
        double lat, lng;
    }

    static final class Booking {
        int id, type, state;
        String owner, name, phone, passengers, luggages, comments, constraints, idAlias, idClient, amount;
        long when;
        JsonObject pickup, destination, ratings = new JsonObject();
        String ratingComment;
        Taxi taxi;

        String reference() {
            return "mob/" + id + "/1";
        }
    }

    private final JsonObject seed;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final List<Taxi> taxis = new ArrayList<>();
    final Map<String, String> smsByPhone = new HashMap<>(), mailByEmail = new HashMap<>();
    final List<BookingServer.Push> pushes = new ArrayList<>();
    private final Map<String, Long> tokenSeen = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final JsonObject company, prices;
    private int nextBooking = 1001, nextRow = 1;

    Company(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        company = Json.obj(seed, "company");
        prices = Json.obj(seed, "prices");
        Json.obj(seed, "parameters").entrySet().forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
        for (JsonElement e : Json.arr(seed, "taxis")) {
            JsonObject o = e.getAsJsonObject();
            Taxi t = new Taxi();
            t.number = o.get("number").getAsInt();
            t.make = Json.str(o, "make");
            t.model = Json.str(o, "model");
            t.color = Json.str(o, "color");
            t.driver = Json.str(o, "driver");
            t.seats = o.get("seats").getAsInt();
            t.status = o.get("status").getAsInt();
            t.constraints = Long.parseLong(Json.str(o, "constraints", "0"), 16);
            t.lat = Json.num(o, "lat", 0);
            t.lng = Json.num(o, "lng", 0);
            taxis.add(t);
        }
        for (JsonElement e : Json.arr(seed, "accounts")) seedAccount(e.getAsJsonObject());
    }

    private void seedAccount(JsonObject o) {
        Account a = new Account();
        a.email = Json.str(o, "email").toLowerCase(Locale.ROOT);
        a.name = Json.str(o, "name");
        a.phone = Json.str(o, "phone");
        a.md5 = Json.md5(Json.str(o, "password"));
        a.address = Json.str(o, "address", "");
        a.streetNumber = Json.str(o, "street_number", "");
        a.city = Json.str(o, "city", "");
        a.active = true;
        accounts.put(a.email, a);
        for (JsonElement f : Json.arr(o, "favorites")) addFavorite(a, f.getAsJsonObject());
        for (JsonElement f : Json.arr(o, "invoicing_accounts")) saveInvoicing(a, f.getAsJsonObject(), null);
        for (JsonElement c : Json.arr(o, "cards")) {
            JsonObject card = c.getAsJsonObject();
            addCard(a, Json.str(card, "CARDNO"), Json.str(card, "CN"), Json.str(card, "ED"));
        }
        ZoneId zone = zone();
        for (JsonElement e : Json.arr(o, "bookings")) {
            JsonObject s = e.getAsJsonObject();
            Booking b = new Booking();
            b.id = nextBooking++;
            b.owner = a.email;
            b.name = a.name;
            b.phone = a.phone;
            b.when = ZonedDateTime.of(LocalDate.now(zone).plusDays(s.get("day_offset").getAsInt()),
                    LocalTime.parse(Json.str(s, "time")), zone).toInstant().toEpochMilli();
            b.type = b.when > now() ? 1 : 0;
            b.state = s.get("state").getAsInt();
            b.passengers = Json.str(s, "passengers", "1");
            b.luggages = Json.str(s, "luggages", "0");
            b.comments = Json.str(s, "comments", "");
            b.constraints = Json.str(s, "constraints", "0000000000000000");
            b.pickup = Json.obj(s, "pickup");
            b.destination = Json.obj(s, "destination");
            if (s.has("taxi")) b.taxi = taxi(s.get("taxi").getAsInt());
            if (b.destination != null) b.amount = String.format(Locale.ROOT, "%.2f", fare(b, false));
            bookings.put(b.id, b);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Dispatch of the backend paths

    JsonObject handle(String path, JsonObject body) {
        try {
            if (!Json.str(company, "id_meta_company").equals(Json.str(body, "id_meta_company")))
                throw new Refused(COMPANY_NOT_FOUND);
            JsonObject p = Json.obj(body, "parameters");
            if (p == null) p = new JsonObject();
            tick();
            switch (path) {
                case "/admin/log_in.php": return login(body);
                case "/admin/create_account.php": return createAccount(body, p);
                case "/admin/activate_account.php": return activate(body, p);
                case "/admin/lost_activation_code.php": return lostActivationCode(body, p);
                case "/admin/lost_password.php": return lostPassword(p);
                case "/admin/update_account.php": return updateAccount(body, p);
                case "/admin/delete_account.php": return deleteAccount(body);
                case "/admin/read_parameters.php": return readParameters();
                case "/admin/gapi_key": return env(OK, Json.of("key", Json.str(company, "gapi_key")));
                case "/admin/operation_hours.php":
                    return env(OK, Json.of("starttime", params.get("heureservicedebut"), "endtime", params.get("heureservicefin")));
                case "/admin/read_cards.php": return env(OK, list(auth(body, false).cards));
                case "/admin/delete_card.php": return deleteRow(auth(body, false).cards, "id_alias", Json.str(p, "id_alias"), MANDATORY);
                case "/admin/read_invoicing_accounts.php": {
                    Account a = auth(body, false);
                    return a.invoicing.isEmpty() ? env(NO_INVOICING) : env(OK, list(a.invoicing));
                }
                case "/admin/create_invoicing_account.php": return env(OK, saveInvoicing(auth(body, false), p, null));
                case "/admin/update_invoicing_account.php": {
                    Account a = auth(body, false);
                    return env(OK, saveInvoicing(a, p, find(a.invoicing, "id_client", Json.str(p, "id_client"), MANDATORY)));
                }
                case "/admin/delete_invoicing_account.php":
                    return deleteRow(auth(body, false).invoicing, "id_client", Json.str(p, "id_client"), MANDATORY);
                case "/booking/create_booking.php": return saveBooking(body, p, false);
                case "/booking/update_booking.php": return saveBooking(body, p, true);
                case "/booking/read_bookings.php": return readBookings(body, p);
                case "/booking/cancel_booking.php": return cancel(body, p);
                case "/booking/read_mobile": return readMobile(body, p);
                case "/booking/read_ratings.php": return readRatings(body, p);
                case "/booking/rate_booking": return rate(body, p);
                case "/status/radar.php": return radar(p);
                case "/status/estimated_fares.php": return estimatedFares(p);
                case "/status/constraints": return env(OK, Json.arr(seed, "constraints"));
                case "/status/create_favorite.php": return env(OK, addFavorite(auth(body, false), p));
                case "/status/read_favorites.php": return env(OK, list(auth(body, false).favorites));
                case "/status/delete_favorite.php":
                    return deleteRow(auth(body, false).favorites, "id_favorite", Json.str(p, "id_favorite"), FAVORITE_DELETION);
                case "/status/poi": return poi(p);
                default: return null;
            }
        } catch (Refused r) {
            return env(r.code, r.data);
        }
    }

    static JsonObject env(int code) {
        return env(code, null);
    }

    static JsonObject env(int code, JsonElement data) {
        JsonObject result = Json.of("result_code", code, "data", data);
        return Json.of("result", result);
    }

    // ------------------------------------------------------------------------------------------
    // Accounts

    /** The account the request's credentials name (password md5 or SSO e-mail and token). */
    Account auth(JsonObject body, boolean allowInactive) {
        String type = Json.str(body, "sso_type", "");
        Account a;
        if (type.equals("0")) {
            a = accounts.get(Json.str(body, "login", "").trim().toLowerCase(Locale.ROOT));
            if (a == null) throw new Refused(USER_DOESNT_EXIST);
            if (a.md5 == null || !a.md5.equalsIgnoreCase(Json.str(body, "password", ""))) throw new Refused(PASSWORD_MISMATCH);
        } else if (type.equals("1") || type.equals("2")) {
            String token = Json.str(body, "sso_token");
            checkToken(type, token);
            a = accounts.get(Json.str(body, "sso_email", "").trim().toLowerCase(Locale.ROOT));
            if (a == null) throw new Refused(USER_DOESNT_EXIST);
            a.ssoTokens.put(type, token);
        } else {
            throw new Refused(LOGIN_ERROR);
        }
        if (a.disabled) throw new Refused(DISABLED);
        if (!Json.blank(Json.str(body, "gcm_token"))) a.gcmToken = Json.str(body, "gcm_token");
        if (!a.active && !allowInactive) throw new Refused(NOT_ACTIVATED, userData(a));
        return a;
    }

    /** An SSO token is taken as the provider's word; it expires after the configured lifetime. */
    private void checkToken(String type, String token) {
        int code = type.equals("1") ? TOKEN_FACEBOOK : TOKEN_GOOGLE;
        if (Json.blank(token) || expiredTokens.contains(token)) throw new Refused(code);
        long seen = tokenSeen.computeIfAbsent(token, t -> now());
        if (now() - seen > (long) Json.num(company, "sso_token_lifetime_s", 3600) * 1000) {
            expiredTokens.add(token);
            throw new Refused(code);
        }
    }

    void expireTokens(String email) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a != null) expiredTokens.addAll(a.ssoTokens.values());
    }

    private JsonObject userData(Account a) {
        return Json.of("name", a.name, "phone", a.phone, "email", a.email, "address", a.address,
                "street_number", a.streetNumber, "city", a.city);
    }

    private JsonObject login(JsonObject body) {
        Account a = auth(body, true);
        JsonObject data = userData(a);
        if (!a.active) return env(NOT_ACTIVATED, data);
        JsonObject gateway = Json.obj(company, "alias_gateway");
        data.addProperty("alias_gateway_url", base + "/gateway");
        data.addProperty("alias_gateway_pspid", Json.str(gateway, "pspid"));
        data.addProperty("alias_gateway_secret", Json.str(gateway, "secret"));
        return env(OK, data);
    }

    private JsonObject createAccount(JsonObject body, JsonObject p) {
        String type = Json.str(body, "sso_type", "");
        String email = Json.str(p, "email", "").trim().toLowerCase(Locale.ROOT);
        String name = Json.str(p, "name"), phone = phone(Json.str(p, "phone"));
        if (Json.blank(email) || Json.blank(name) || Json.blank(phone)) throw new Refused(MANDATORY);
        String md5 = null;
        if (type.equals("0")) {
            md5 = Json.str(body, "password", "").toLowerCase(Locale.ROOT);
            if (!md5.matches("[0-9a-f]{32}")) throw new Refused(MANDATORY);
        } else if (type.equals("1") || type.equals("2")) {
            checkToken(type, Json.str(body, "sso_token"));
        } else {
            throw new Refused(MANDATORY);
        }
        Account a = accounts.get(email);
        if (a != null && a.active) throw new Refused(EMAIL_USED);
        checkPhone(phone, email);
        if (a == null) {
            a = new Account();
            a.email = email;
        }
        a.name = name;
        a.phone = phone;
        if (md5 != null) a.md5 = md5;
        else a.ssoTokens.put(type, Json.str(body, "sso_token"));
        a.codeSends = 0;
        accounts.put(email, a);
        sendCode(a);
        return env(OK);
    }

    private static String phone(String s) {
        return s == null ? null : s.replaceAll("[\\s.-]", "");
    }

    private void checkPhone(String phone, String email) {
        if (!phone.matches("\\+?[0-9]{8,15}")) throw new Refused(SMS_NOT_SENT);
        for (Account o : accounts.values())
            if (o.active && phone.equals(o.phone) && !o.email.equals(email)) throw new Refused(ALREADY_EXIST);
    }

    /** The SMS gateway stand-in: the code is printed and kept for the phone number. */
    private void sendCode(Account a) {
        if (a.codeSends >= (int) Json.num(company, "max_activation_sms", 5)) throw new Refused(SMS_MAXIMUM);
        a.code = String.valueOf(1000 + random.nextInt(9000));
        a.codeSends++;
        smsByPhone.put(a.phone, a.code);
        System.out.println("[SMS to " + a.phone + "] " + params.get("gie_name") + " : votre code d'activation est " + a.code);
    }

    private JsonObject activate(JsonObject body, JsonObject p) {
        Account a = auth(body, true);
        if (!a.active) {
            if (a.code == null) throw new Refused(ACTIVATION_ERROR);
            if (!a.code.equals(Json.str(p, "code", "").trim())) throw new Refused(CODE_MISMATCH);
            a.active = true;
            a.code = null;
            a.codeSends = 0;
        }
        return env(OK, userData(a));
    }

    private JsonObject lostActivationCode(JsonObject body, JsonObject p) {
        String phone = phone(Json.str(p, "phone"));
        Account a = null;
        try {
            a = auth(body, true);
        } catch (Refused r) {
            for (Account o : accounts.values()) if (!o.active && o.phone != null && o.phone.equals(phone)) a = o;
        }
        if (a == null) throw new Refused(CANT_FIND_USER);
        if (a.active) throw new Refused(ACTIVATION_ERROR);
        if (!Json.blank(phone) && !phone.equals(a.phone)) {
            checkPhone(phone, a.email);
            a.phone = phone;
        }
        sendCode(a);
        return env(OK);
    }

    /** The mail stand-in: a new password is made, printed and kept for the address. */
    private JsonObject lostPassword(JsonObject p) {
        Account a = accounts.get(Json.str(p, "email", "").trim().toLowerCase(Locale.ROOT));
        if (a == null) throw new Refused(USER_DOESNT_EXIST);
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        a.md5 = Json.md5(pw.toString());
        String mail = "Bonjour " + a.name + ", votre nouveau mot de passe est : " + pw;
        mailByEmail.put(a.email, mail);
        System.out.println("[Mail to " + a.email + "] " + mail);
        return env(OK);
    }

    private JsonObject updateAccount(JsonObject body, JsonObject p) {
        Account a = auth(body, false);
        String newPassword = Json.str(p, "newpassword");
        if (newPassword != null && !newPassword.toLowerCase(Locale.ROOT).matches("[0-9a-f]{32}"))
            throw new Refused(UPDATE_ACCOUNT_ERROR);
        if (!Json.blank(Json.str(p, "name"))) a.name = Json.str(p, "name");
        if (p.has("address")) a.address = Json.str(p, "address", "");
        if (p.has("street_number")) a.streetNumber = Json.str(p, "street_number", "");
        if (p.has("city")) a.city = Json.str(p, "city", "");
        if (newPassword != null) a.md5 = newPassword.toLowerCase(Locale.ROOT);
        return env(OK, userData(a));
    }

    private JsonObject deleteAccount(JsonObject body) {
        Account a = auth(body, false);
        for (Booking b : bookings.values())
            if (b.owner.equals(a.email) && b.state >= 5 && b.state <= 9) throw new Refused(DELETE_ACCOUNT_ERROR);
        bookings.values().removeIf(b -> {
            if (b.owner.equals(a.email) && b.taxi != null && b.state < 10) b.taxi.status = FREE;
            return b.owner.equals(a.email);
        });
        accounts.remove(a.email);
        return env(OK);
    }

    private JsonObject readParameters() {
        JsonArray list = new JsonArray();
        params.forEach((k, v) -> list.add(Json.of("name", k, "value", v.replace("{base}", base))));
        return env(OK, Json.of("parameters", list));
    }

    // ------------------------------------------------------------------------------------------
    // Rows kept per account: favourites, billing (invoicing) accounts, cards

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static JsonObject find(List<JsonObject> rows, String key, String id, int code) {
        for (JsonObject r : rows) if (r.get(key).getAsString().equals(id == null ? "" : id.trim())) return r;
        throw new Refused(code);
    }

    private static JsonObject deleteRow(List<JsonObject> rows, String key, String id, int code) {
        rows.remove(find(rows, key, id, code));
        return env(OK);
    }

    private JsonObject addFavorite(Account a, JsonObject p) {
        Double lat = Json.num(p, "latitude"), lng = Json.num(p, "longitude");
        if (Json.blank(Json.str(p, "name")) || lat == null || lng == null) throw new Refused(FAVORITE_CREATION);
        JsonObject f = Json.of("id_favorite", nextRow++, "name", Json.str(p, "name"), "city", Json.str(p, "city", ""),
                "address", Json.str(p, "address", ""), "street_number", Json.str(p, "street_number", ""),
                "place_id", Json.str(p, "place_id", ""), "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
        a.favorites.add(f);
        return f;
    }

    private JsonObject saveInvoicing(Account a, JsonObject p, JsonObject row) {
        for (String k : new String[]{"address", "postal_code", "city"})
            if (Json.blank(Json.str(p, k)) && (row == null || p.has(k))) throw new Refused(MANDATORY);
        if (row == null) {
            row = Json.of("id_client", String.valueOf(nextRow++), "name_or_company", "", "street_number", "");
            a.invoicing.add(row);
        }
        for (String k : new String[]{"name_or_company", "street_number", "address", "postal_code", "city"})
            if (p.has(k)) row.addProperty(k, Json.str(p, k, ""));
        row.addProperty("email", Json.str(p, "email", a.email));
        row.addProperty("phone", Json.str(p, "phone", a.phone));
        return row;
    }

    private JsonObject addCard(Account a, String number, String holder, String expiry) {
        String brand = number.matches("(5018|5020|5038|6304|6759|6761|6763)[0-9]{8,15}") ? "MAESTRO"
                : number.startsWith("4") ? "VISA" : number.matches("5[1-5][0-9]+") ? "MASTERCARD" : "";
        String masked = "X".repeat(number.length() - 4) + number.substring(number.length() - 4);
        JsonObject c = Json.of("id_alias", "ALIAS" + (nextRow++), "CN", holder, "ED", expiry, "CARDNO", masked, "BRAND", brand);
        a.cards.add(c);
        return c;
    }

    /**
     * Stand-in for the card alias gateway: checks the merchant id and SHA-1 signature, the
     * account named by the form, then the card (Luhn, brand, expiry, CVC) and stores its alias.
     */
    JsonObject gatewayForm(Map<String, String> f) {
        try {
            JsonObject gateway = Json.obj(company, "alias_gateway");
            String secret = Json.str(gateway, "secret");
            String sign = Json.sha1("ACCEPTURL=" + f.get("ACCEPTURL") + secret + "ALIASPERSISTEDAFTERUSE="
                    + f.get("ALIASPERSISTEDAFTERUSE") + secret + "EXCEPTIONURL=" + f.get("EXCEPTIONURL") + secret
                    + "PSPID=" + f.get("PSPID") + secret);
            if (!Json.str(gateway, "pspid").equals(f.get("PSPID")) || !sign.equalsIgnoreCase(f.getOrDefault("SHASIGN", "")))
                throw new Refused(TAXI_PARAMETERS);
            JsonObject body = Json.of("id_meta_company", f.get("ID_META_COMPANY"), "sso_type", f.get("SSO_TYPE"),
                    "login", f.get("LOGIN"), "password", f.get("PASSWORD"), "sso_email", f.get("SSO_EMAIL"),
                    "sso_token", f.get("SSO_TOKEN"));
            if (!Json.str(company, "id_meta_company").equals(f.get("ID_META_COMPANY"))) throw new Refused(COMPANY_NOT_FOUND);
            Account a = auth(body, false);
            String number = f.getOrDefault("CARDNO", "").replaceAll("[\\s-]", "");
            String expiry = f.getOrDefault("ED", "").trim(), cvc = f.getOrDefault("CVC", "").trim();
            if (!number.matches("[0-9]{12,19}") || !luhn(number) || Json.blank(f.get("CN"))
                    || !cvc.matches("[0-9]{3,4}") || !validExpiry(expiry)) throw new Refused(MANDATORY);
            JsonObject card = addCard(a, number, f.get("CN").trim(), expiry);
            if (card.get("BRAND").getAsString().isEmpty()) {
                a.cards.remove(card);
                throw new Refused(MANDATORY);
            }
            return env(OK, card);
        } catch (Refused r) {
            return env(r.code, r.data);
        }
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Expiry as typed: MM/YY, MMYY, MM/YYYY or MM-YY, not past. */
    private static boolean validExpiry(String ed) {
        String d = ed.replaceAll("[/\\s-]", "");
        if (!d.matches("(0[1-9]|1[0-2])([0-9]{2}|[0-9]{4})")) return false;
        int month = Integer.parseInt(d.substring(0, 2)), year = Integer.parseInt(d.substring(2));
        if (year < 100) year += 2000;
        LocalDate today = LocalDate.now();
        return year > today.getYear() || (year == today.getYear() && month >= today.getMonthValue());
    }

    // ------------------------------------------------------------------------------------------
    // Bookings

    private JsonObject saveBooking(JsonObject body, JsonObject p, boolean update) {
        Account a = auth(body, false);
        Booking b = update ? own(a, Json.str(p, "id_reservation")) : new Booking();
        if (update && b.state >= 4) throw new Refused(RESERVATION_ERROR);
        JsonObject pickup = place(Json.obj(p, "pickup"), MANDATORY);
        JsonObject dest = p.has("destination") ? place(Json.obj(p, "destination"), DEST_ERROR) : null;
        if (dest != null && kmFromCenter(dest) > Json.num(company, "zone_radius_km", 150)) throw new Refused(DEST_ZONE);
        int type = (int) Json.num(p, "type", 0);
        long when = now();
        if (type == 1) {
            Double seconds = Json.num(p, "date_time");
            if (seconds == null) throw new Refused(MANDATORY);
            when = seconds.longValue() * 1000;
            if (when < now() - 60_000) throw new Refused(RESERVATION_ERROR);
        } else if (!inServiceHours()) {
            throw new Refused(HOURS_ERROR);
        }
        String constraints = Json.str(p, "constraints", "0000000000000000");
        try {
            Long.parseLong(constraints, 16);
        } catch (NumberFormatException e) {
            throw new Refused(MANDATORY);
        }
        String alias = Json.str(p, "id_alias"), client = Json.str(p, "id_client");
        if (alias != null) {
            find(a.cards, "id_alias", alias, MANDATORY);
            if (a.invoicing.isEmpty()) throw new Refused(NO_INVOICING);
            find(a.invoicing, "id_client", client, MANDATORY);
        }
        b.owner = a.email;
        b.type = type;
        b.when = when;
        b.name = Json.str(p, "name", a.name);
        b.phone = Json.str(p, "phone", a.phone);
        b.pickup = pickup;
        b.destination = dest;
        b.constraints = constraints;
        b.passengers = Json.str(p, "passengers", "1");
        b.luggages = Json.str(p, "luggages", "0");
        b.comments = Json.str(p, "comments", "");
        b.idAlias = alias;
        b.idClient = alias == null ? null : client;
        b.amount = dest == null ? null : String.format(Locale.ROOT, "%.2f", fare(b, alias != null));
        if (!update) {
            b.id = nextBooking++;
            bookings.put(b.id, b);
            setState(b, type == 1 ? 1 : 4);
            if (type == 0) dispatch(b);
        }
        return env(OK, Json.of("id_reservation", String.valueOf(b.id), "reference", b.reference()));
    }

    private static JsonObject place(JsonObject o, int code) {
        if (o == null || Json.num(o, "latitude") == null || Json.num(o, "longitude") == null) throw new Refused(code);
        JsonObject p = Json.of("address", Json.str(o, "address", ""), "city", Json.str(o, "city", ""),
                "latitude", Json.num(o, "latitude"), "longitude", Json.num(o, "longitude"));
        if (!Json.blank(Json.str(o, "street_number"))) p.addProperty("street_number", Json.str(o, "street_number"));
        return p;
    }

    private Booking own(Account a, String idOrReference) {
        String id = idOrReference == null ? "" : idOrReference.trim();
        if (id.startsWith("mob/")) id = id.split("/")[1];
        Booking b;
        try {
            b = bookings.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            b = null;
        }
        if (b == null || !b.owner.equals(a.email)) throw new Refused(MANDATORY);
        return b;
    }

    private JsonObject readBookings(JsonObject body, JsonObject p) {
        Account a = auth(body, false);
        String id = Json.str(p, "id_reservation");
        JsonArray list = new JsonArray();
        bookings.values().stream().filter(b -> b.owner.equals(a.email))
                .filter(b -> id == null || String.valueOf(b.id).equals(id.trim()))
                .sorted(Comparator.comparingLong((Booking b) -> b.when).reversed())
                .forEach(b -> list.add(bookingJson(b)));
        return env(OK, list);
    }

    JsonObject bookingJson(Booking b) {
        JsonObject status = Json.of("state", b.state, "description", STATE_LABELS[b.state]);
        if (b.taxi != null) status.addProperty("taxi", b.taxi.number);
        return Json.of("id_reservation", String.valueOf(b.id), "reference", b.reference(),
                "date_time", DATE_TIME.format(Instant.ofEpochMilli(b.when).atZone(zone())),
                "company_name", params.get("gie_name"), "name", b.name, "phone", b.phone,
                "comments", b.comments, "luggages", b.luggages, "passengers", b.passengers,
                "constraints", b.constraints,
                "payment", b.amount == null ? null : Json.of("amount", b.amount, "method", b.idAlias == null ? "cash" : "card"),
                "pickup", b.pickup, "destination", b.destination, "status", status);
    }

    private JsonObject cancel(JsonObject body, JsonObject p) {
        Booking b = own(auth(body, false), Json.str(p, "reference"));
        if (b.state >= 9) throw new Refused(CANCEL_ERROR);
        setState(b, 11);
        return env(OK);
    }

    private JsonObject readMobile(JsonObject body, JsonObject p) {
        Booking b = own(auth(body, false), Json.str(p, "reference"));
        JsonObject d = Json.of("ride_state", b.state, "ride_state_description", STATE_LABELS[b.state]);
        if (b.taxi != null) {
            Json.put(d, "latitude", b.taxi.lat);
            Json.put(d, "longitude", b.taxi.lng);
            Json.put(d, "make", b.taxi.make);
            Json.put(d, "model", b.taxi.model);
            Json.put(d, "color", b.taxi.color);
            Json.put(d, "description", b.taxi.driver);
            Json.put(d, "taxi", String.valueOf(b.taxi.number));
            Json.put(d, "eta", eta(b));
        } else {
            d.addProperty("latitude", 0);
        }
        return env(OK, d);
    }

    private JsonObject readRatings(JsonObject body, JsonObject p) {
        Booking b = own(auth(body, false), Json.str(p, "id_reservation"));
        String lang = Json.str(p, "language", Json.str(body, "language", "fr"));
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.arr(seed, "rating_criteria")) {
            JsonObject c = e.getAsJsonObject(), names = Json.obj(c, "name");
            String id = Json.str(c, "id_criterion");
            JsonObject row = Json.of("id_criterion", id, "name", Json.str(names, lang, Json.str(names, "fr")));
            if (b.ratings.has(id)) row.add("rate", b.ratings.get(id));
            list.add(row);
        }
        return env(OK, Json.of("ratings", list));
    }

    private JsonObject rate(JsonObject body, JsonObject p) {
        Booking b = own(auth(body, false), Json.str(p, "id_reservation"));
        if (b.state != 10) throw new Refused(MANDATORY);
        JsonObject rates = new JsonObject();
        for (JsonElement e : Json.arr(p, "ratings")) {
            JsonObject r = e.getAsJsonObject();
            String id = Json.str(r, "id_criterion");
            Double rate = Json.num(r, "rate");
            boolean known = false;
            for (JsonElement c : Json.arr(seed, "rating_criteria"))
                known |= Json.str(c.getAsJsonObject(), "id_criterion").equals(id);
            if (!known || rate == null || rate < 0 || rate > 5) throw new Refused(MANDATORY);
            rates.addProperty(id, rate);
        }
        rates.entrySet().forEach(e -> b.ratings.add(e.getKey(), e.getValue()));
        b.ratingComment = Json.str(p, "comments", "");
        return env(OK);
    }

    // ------------------------------------------------------------------------------------------
    // Taxis: dispatch, ride states (driver side), radar, ETA

    /** Scheduled bookings due soon are put in search, and searching ones get a taxi when one is free. */
    private void tick() {
        long soon = now() + (long) Json.num(company, "scheduled_dispatch_min", 15) * 60_000;
        for (Booking b : bookings.values()) {
            if (b.state >= 1 && b.state <= 3 && b.when <= soon) setState(b, 4);
            if (b.state == 4) dispatch(b);
        }
    }

    /** The nearest free taxi within reach that has the seats and equipment asked for. */
    private boolean dispatch(Booking b) {
        long wanted = Long.parseLong(b.constraints, 16);
        int pax = passengers(b.passengers);
        Taxi best = null;
        double bestKm = Json.num(company, "dispatch_radius_km", 15);
        for (Taxi t : taxis) {
            double km = kmTo(t, b.pickup);
            if (t.status == FREE && t.seats >= pax && (t.constraints & wanted) == wanted && km <= bestKm) {
                best = t;
                bestKm = km;
            }
        }
        if (best == null) return false;
        best.status = BUSY;
        b.taxi = best;
        setState(b, 5);
        return true;
    }

    /** The driver's side moves a ride on; the taxi follows the ride. */
    JsonObject driverUpdate(String bookingId, int state) {
        Booking b = bookings.get(Integer.parseInt(bookingId.trim()));
        if (b == null) throw new Refused(MANDATORY);
        if (state < 1 || state > 14) throw new Refused(MANDATORY);
        if (b.state >= 10) throw new Refused(CANCEL_ERROR);
        if (state >= 5 && state <= 10 && b.taxi == null && !dispatch(b)) throw new Refused(RESERVATION_ERROR);
        if (state < 5 && b.taxi != null) {
            b.taxi.status = FREE;
            b.taxi = null;
        }
        Taxi t = b.taxi;
        double plat = Json.num(b.pickup, "latitude", 0), plng = Json.num(b.pickup, "longitude", 0);
        if (t != null && state == 7) {
            t.lat = (t.lat + plat) / 2;
            t.lng = (t.lng + plng) / 2;
        } else if (t != null && (state == 8 || state == 9)) {
            t.lat = plat;
            t.lng = plng;
        } else if (t != null && state == 10 && b.destination != null) {
            t.lat = Json.num(b.destination, "latitude", t.lat);
            t.lng = Json.num(b.destination, "longitude", t.lng);
            b.amount = String.format(Locale.ROOT, "%.2f", fare(b, b.idAlias != null));
        }
        setState(b, state);
        return bookingJson(b);
    }

    private void setState(Booking b, int state) {
        b.state = state;
        if (state >= 10 && b.taxi != null) b.taxi.status = FREE;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("ride_state", String.valueOf(state));
        data.put("id_reservation", String.valueOf(b.id));
        String body = STATE_LABELS[state];
        if (b.taxi != null && state >= 5 && state <= 9) {
            data.put("make", b.taxi.make);
            data.put("color", b.taxi.color);
            data.put("model", b.taxi.model);
            data.put("description", b.taxi.driver);
            data.put("taxi", String.valueOf(b.taxi.number));
            data.put("eta", eta(b));
            body = "Taxi n°" + b.taxi.number + " - " + b.taxi.make + " " + b.taxi.model + " " + b.taxi.color
                    + (state <= 7 ? " - " + eta(b) + " min" : "");
        }
        JsonObject lang = Json.of("title", STATE_LABELS[state], "body", body);
        data.put("0", Json.of("lang", lang).toString());
        Account a = accounts.get(b.owner);
        pushes.add(new BookingServer.Push(a == null ? "" : a.gcmToken, data));
    }

    void companyMessage(String title, String message) {
        for (Account a : accounts.values()) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("type", "message");
            data.put("title", title);
            data.put("message", message);
            pushes.add(new BookingServer.Push(a.gcmToken, data));
        }
    }

    private String eta(Booking b) {
        if (b.taxi == null || b.state >= 9) return "";
        return b.state == 8 ? "0" : String.valueOf(etaMinutes(kmTo(b.taxi, b.pickup)));
    }

    private int etaMinutes(double km) {
        double minutes = km * Json.num(prices, "road_factor", 1.3) / Json.num(prices, "speed_kmh", 30) * 60;
        return Math.max(1, (int) Math.ceil(minutes));
    }

    private static double kmTo(Taxi t, JsonObject place) {
        return Json.km(t.lat, t.lng, Json.num(place, "latitude", 0), Json.num(place, "longitude", 0));
    }

    private double kmFromCenter(JsonObject place) {
        JsonObject c = Json.obj(company, "center");
        return Json.km(Json.num(c, "lat", 0), Json.num(c, "lng", 0), Json.num(place, "latitude", 0), Json.num(place, "longitude", 0));
    }

    Taxi taxi(int number) {
        for (Taxi t : taxis) if (t.number == number) return t;
        throw new IllegalArgumentException("no taxi " + number);
    }

    private JsonObject radar(JsonObject p) {
        Double lat = Json.num(p, "latitude"), lng = Json.num(p, "longitude");
        if (lat == null || lng == null) throw new Refused(MANDATORY);
        double radiusKm = Json.num(p, "radius", 1000) / 1000.0;
        int max = (int) Json.num(p, "nb_cabs", 30);
        boolean withEta = "1".equals(Json.str(p, "eta_enabled"));
        long states = FREE | ENDING | BUSY;
        if (withEta) {
            try {
                states = Long.parseLong(Json.str(p, "states", "06"), 16);
            } catch (NumberFormatException e) {
                throw new Refused(MANDATORY);
            }
        }
        final long mask = states;
        JsonArray list = new JsonArray();
        int best = Integer.MAX_VALUE;
        List<Taxi> near = new ArrayList<>(taxis);
        near.sort(Comparator.comparingDouble(t -> Json.km(lat, lng, t.lat, t.lng)));
        for (Taxi t : near) {
            double km = Json.km(lat, lng, t.lat, t.lng);
            if ((t.status & mask) == 0 || km > radiusKm || list.size() >= max) continue;
            list.add(Json.of("latitude", t.lat, "longitude", t.lng));
            best = Math.min(best, etaMinutes(km));
        }
        JsonObject data = Json.of("taxis", list);
        if (withEta) data.addProperty("mineta", best == Integer.MAX_VALUE ? "" : String.valueOf(best));
        return env(OK, data);
    }

    private JsonObject poi(JsonObject p) {
        Double lat = Json.num(p, "latitude"), lng = Json.num(p, "longitude");
        if (lat == null || lng == null) throw new Refused(MANDATORY);
        double radiusKm = Json.num(p, "radius", 100) / 1000.0;
        Set<String> codes = new HashSet<>();
        Json.arr(p, "codes").forEach(c -> codes.add(c.getAsString()));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : Json.arr(seed, "poi")) {
            JsonObject o = e.getAsJsonObject();
            if ((codes.isEmpty() || codes.contains(Json.str(o, "code")))
                    && Json.km(lat, lng, Json.num(o, "lat", 0), Json.num(o, "lng", 0)) <= radiusKm) found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> Json.km(lat, lng, Json.num(o, "lat", 0), Json.num(o, "lng", 0))));
        return env(OK, Json.of("poi", list(found)));
    }

    // ------------------------------------------------------------------------------------------
    // Fares and hours

    private JsonObject estimatedFares(JsonObject p) {
        Booking b = new Booking();
        b.pickup = place(Json.obj(p, "pickup"), MANDATORY);
        b.destination = place(Json.obj(p, "destination"), DEST_ERROR);
        if (kmFromCenter(b.destination) > Json.num(company, "zone_radius_km", 150)) throw new Refused(DEST_ZONE);
        b.passengers = Json.str(p, "passengers", "1");
        double day = tariff(b, false), night = tariff(b, true);
        double flat = Json.num(prices, "card_flat_rate", 0), pct = Json.num(prices, "card_variable_rate_pct", 0);
        double low = Json.num(prices, "range_low_pct", 90) / 100, high = Json.num(prices, "range_high_pct", 120) / 100;
        return env(OK, Json.of("day_fare", day, "night_fare", night, "flat_rate", flat, "variable_rate_pct", pct,
                "day_range", Json.of("min", Json.round2(day * low), "max", Json.round2(day * high), "flat_rate", flat, "variable_rate_pct", pct),
                "night_range", Json.of("min", Json.round2(night * low), "max", Json.round2(night * high), "flat_rate", flat, "variable_rate_pct", pct),
                "distance_km", Json.round2(roadKm(b))));
    }

    private double roadKm(Booking b) {
        return Json.km(Json.num(b.pickup, "latitude", 0), Json.num(b.pickup, "longitude", 0),
                Json.num(b.destination, "latitude", 0), Json.num(b.destination, "longitude", 0)) * Json.num(prices, "road_factor", 1.3);
    }

    /** The fare at the booking's time (day or night tariff), with the card surcharge if asked. */
    private double fare(Booking b, boolean card) {
        double f = tariff(b, isNight(b.when));
        if (card) f += Json.num(prices, "card_flat_rate", 0) + f * Json.num(prices, "card_variable_rate_pct", 0) / 100;
        return Json.round2(f);
    }

    private double tariff(Booking b, boolean night) {
        JsonObject band = Json.obj(prices, night ? "night" : "day");
        double f = Math.max(Json.num(band, "base", 0) + Json.num(band, "per_km", 0) * roadKm(b), Json.num(prices, "minimum", 0));
        int extra = passengers(b.passengers) - 4;
        if (extra > 0) f += extra * Json.num(prices, "extra_passenger", 0);
        return Json.round2(f);
    }

    private static int passengers(String label) {
        try {
            return Math.max(1, Integer.parseInt(label == null ? "1" : label.replaceAll("[^0-9]", "")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Night as the app counts it: outside [night_price_end .. night_price_start] hours. */
    private boolean isNight(long when) {
        int hour = Instant.ofEpochMilli(when).atZone(zone()).getHour();
        return !(hour >= Integer.parseInt(params.get("night_price_end")) && hour <= Integer.parseInt(params.get("night_price_start")));
    }

    private boolean inServiceHours() {
        String start = params.get("heureservicedebut"), end = params.get("heureservicefin");
        if ("00:00".equals(start) || "00:00".equals(end)) return true;
        LocalTime t = LocalTime.now(zone()).withSecond(0).withNano(0);
        return !t.isBefore(LocalTime.parse(start)) && !t.isAfter(LocalTime.parse(end));
    }

    private ZoneId zone() {
        return ZoneId.of(params.getOrDefault("company_timezone", "Europe/Paris"));
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
