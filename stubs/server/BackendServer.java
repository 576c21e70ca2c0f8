/*
 * Plays the operator's backend for the app from memory: the constructor loads seed.json into maps
 * and registers each endpoint under a lower-cased path, handle turns the request into a Call and
 * runs its endpoint while holding the server's lock, and the public static operator actions take
 * the same lock on the last server started. Nothing is written anywhere, so a restart goes back to
 * the seed, and the seed's offsets in minutes become times counted from the start or from each
 * request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the operator's backend, which can't be had: an HTTP server on 127.0.0.1 that
 * answers the app's calls by path (any host), keeps its state in memory, and starts from the seed
 * data in seed.json (terminals, users, settings, events). Replies follow the backend's envelope:
 * HTTP 200 with isSuccessfull, result.errorCode/errorDescription on refusal, and userInfo.
 * The app reaches it when its setting "server_url" holds this server's address.
 */
public final class BackendServer {
    private interface Endpoint {
        JsonObject answer(Call call);
    }

    /** One request: its JSON body (empty for a GET), query parameters and headers. */
    private static final class Call {
        JsonObject body;
        Map<String, List<String>> query = new HashMap<>();
        HttpExchange exchange;

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String body(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** The running server, which the operator actions (public static methods) act on. */
    private static BackendServer running;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, JsonObject> terminals = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> shifts = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<Long, Long> eventChanged = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final JsonObject seed;
    private long lastChange;
    private int shiftCount;

    private BackendServer(JsonObject seed) {
        this.seed = seed;
        registerMoney();
        registerSport();
        registerCashbox();
        registerPoolLotto();
        registerInstantWin();
        registerPayout();
        for (JsonElement terminal : seed.getAsJsonArray("terminals")) {
            terminals.put(terminal.getAsJsonObject().get("code").getAsString(), terminal.getAsJsonObject());
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userName").getAsString(), user.getAsJsonObject());
        }
        lastChange = System.currentTimeMillis();
        for (JsonElement element : seed.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            // The seed gives each event startsInMinutes instead of a date; it becomes gt in
            // milliseconds from the server's start, so an event seeded at 90 starts an hour and a
            // half after every launch, and every event counts as changed at lastChange.
            event.addProperty("gt", lastChange + event.remove("startsInMinutes").getAsLong() * 60000L);
            events.add(event);
            eventChanged.put(event.get("id").getAsLong(), lastChange);
        }
        endpoints.put("/services/epapi/authentication/getterminalstatus", this::terminalStatus);
        endpoints.put("/services/epapi/authentication/registerterminal", this::registerTerminal);
        endpoints.put("/services/epapi/authentication/loginuser", this::login);
        endpoints.put("/services/epapi/user/getusers", this::getUsers);
        endpoints.put("/services/epapi/api/authentication/changepassword", this::changePassword);
        endpoints.put("/services/epapi/authentication/logoutuser", this::logout);
        endpoints.put("/services/epapi/account/getkeepalive", this::keepAlive);
        endpoints.put("/services/epapi/metadata/getsettings", this::settings);
        endpoints.put("/services/evapi/event/getevents", this::getEvents);
        endpoints.put("/services/epapi/log/insertlog", this::keepMessage);
        endpoints.put("/services/epapi/user/callme", this::keepMessage);
        endpoints.put("/services/epapi/pool/getpoolgames", this::poolGames);
        endpoints.put("/services/lottoapi/api/dynamic/execute/lotto/getlotterytypes", this::lotteryTypes);
        endpoints.put("/services/epapi/bet/placebets", this::placeBets);
        endpoints.put("/services/epapi/bet/executeorder", this::executeOrder);
        endpoints.put("/services/epapi/bet/printorder", this::printOrder);
        endpoints.put("/services/epapi/bet/getbetorderdata", this::orderData);
        endpoints.put("/services/epapi/log/reportexception", call -> {
            logs.add(call.body);
            return success();
        });
    }

    /** Starts the server on 127.0.0.1 with the bundled seed data; port 0 takes any free port. */
    public static int start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        BackendServer backend = new BackendServer(seed);
        running = backend;
        // Only the loopback address is bound, so just programs on this machine reach the server; a
        // backlog of 0 lets the system choose the queue length.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", backend::handle);
        http.createContext("/downloads/", backend::download);
        // HttpServer gives a request to the context with the longest matching path prefix, so
        // these two take their paths from the catch-all "/" handler; the lotto 5/90 page is served
        // here in place of the game provider's.
        http.createContext("/lotto590/play", BackendServer::lotto590Page);
        http.start();
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.exchange = exchange;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                call.query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
        call.body = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();

        // Lower-casing lets mixed-case paths, such as the page's /lotto590/PlaceBet, find their
        // lower-case keys; host and port are never compared, so the app may name this server by
        // any host.
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().toLowerCase());
        byte[] reply;
        int status = 200;
        if (endpoint == null) {
            // Only an unknown path gets a status other than 200, and its body is an empty JSON
            // object rather than the isSuccessfull envelope.
            status = 404;
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            // Every endpoint, and every operator action through running, holds this one lock, so
            // the plain maps and lists are changed by one thread at a time; the reply is written
            // after the lock is released.
            synchronized (this) {
                reply = endpoint.answer(call).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccessfull", true);
        return reply;
    }

    private static JsonObject failure(int errorCode, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", errorCode);
        result.addProperty("errorDescription", description);
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccessfull", false);
        reply.add("result", result);
        return reply;
    }

    /** The terminal named by the body (any of the app's spellings) or by the "terminal" header. */
    private JsonObject terminal(Call call) {
        String code = call.body("terminalSecurityCode");
        if (code == null) code = call.body("terminalSecureCode");
        if (code == null) code = call.body("terminalId");
        if (code == null) code = call.header("terminal");
        return code == null ? null : terminals.get(code);
    }

    /** The call's user token, from the header, the body or the query. */
    private static String token(Call call) {
        String token = call.header("token");
        if (token == null) token = call.body("userToken");
        return token != null ? token : call.param("UserToken");
    }

    /** The user that the call's token was issued to. */
    private JsonObject user(Call call) {
        String userName = tokens.get(token(call));
        return userName == null ? null : users.get(userName);
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"balance", "holding", "creditLimit", "commission"}) {
            info.add(key, user.get(key));
        }
        JsonObject shift = shifts.get(user.get("userName").getAsString());
        info.addProperty("isValid", user.get("isValid").getAsBoolean() ? 1 : 0);
        info.addProperty("isShiftOpen", shift != null && shift.get("isOpen").getAsBoolean() ? 1 : 0);
        info.addProperty("orderCount", orders.stream().filter(order -> order.get("userId").equals(user.get("id"))).count());
        info.add("openTransfersIds", openTransfersIds(user));
        return info;
    }

    private JsonObject terminalStatus(Call call) {
        JsonObject terminal = terminal(call);
        if (terminal == null) return failure(300, "Terminal not found");
        JsonObject reply = success();
        JsonObject data = new JsonObject();
        data.add("name", terminal.get("name"));
        data.add("registrationTime", terminal.get("registrationTime"));
        if (terminal.has("newVersion")) data.add("newVersion", terminal.get("newVersion"));
        reply.add("terminal", data);
        reply.add("branch", terminal.get("branch"));
        return reply;
    }

    private JsonObject registerTerminal(Call call) {
        JsonObject terminal = terminal(call);
        if (terminal == null) return failure(300, "Terminal not found");
        if (terminal.get("registrationTime").isJsonNull()) {
            terminal.addProperty("registrationTime", Instant.now().toString());
        }
        return success();
    }

    private JsonObject login(Call call) {
        if (terminal(call) == null) return failure(300, "Terminal not found");
        String userName = call.body("UserName");
        JsonObject user = userName == null ? null : users.get(userName);
        if (user == null || !user.get("password").getAsString().equals(call.body("password"))
                || !user.get("isValid").getAsBoolean()) {
            return failure(103, "Wrong user name or password");
        }
        if (user.has("mustChangePassword")) return failure(126, "The password must be changed");
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        if (!shifts.containsKey(userName)) {
            JsonObject shift = new JsonObject();
            shift.addProperty("id", String.valueOf(++shiftCount));
            shift.addProperty("shiftId", shiftCount);
            shift.addProperty("userId", user.get("id").getAsInt());
            shift.add("userName", user.get("userName"));
            shift.add("firstName", user.get("firstName"));
            shift.add("lastName", user.get("lastName"));
            shift.addProperty("isOpen", true);
            shift.addProperty("startTime", Instant.now().toString());
            shift.add("openBalance", user.get("balance"));
            shift.add("openHoldings", user.get("holding"));
            shifts.put(userName, shift);
        }
        JsonObject reply = success();
        reply.addProperty("token", token);
        return reply;
    }

    private JsonObject getUsers(Call call) {
        JsonObject caller = user(call);
        String filterUser = tokens.get(call.param("FilterToken"));
        if (caller == null || filterUser == null) return failure(100, "Invalid user token");
        JsonObject user = users.get(filterUser);
        JsonObject data = user.deepCopy();
        data.remove("password");
        data.remove("isValid");
        data.remove("permissions");
        data.addProperty("name", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
        data.addProperty("isActivated", true);
        data.addProperty("token", call.param("FilterToken"));
        JsonArray permissions = new JsonArray();
        JsonArray codes = seed.getAsJsonArray("permissions").deepCopy();
        if (user.has("permissions")) codes.addAll(user.getAsJsonArray("permissions"));
        for (JsonElement code : codes) {
            JsonObject permission = new JsonObject();
            permission.add("codeAttribute", code);
            // Each permission code, from the seed's common list and the user's own, is given at
            // the fixed level 15; the seed has no way to grant a lower level.
            permission.addProperty("permissionLevel", 15);
            permissions.add(permission);
        }
        JsonObject entry = new JsonObject();
        entry.add("data", data);
        entry.add("currentShift", shifts.get(filterUser));
        entry.add("permissions", permissions);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject reply = success();
        reply.add("userInfo", userInfo(caller));
        reply.add("users", list);
        return reply;
    }

    private JsonObject changePassword(Call call) {
        if (terminal(call) == null) return failure(300, "Terminal not found");
        JsonObject user = users.get(call.body("userName"));
        if (user == null || !user.get("password").getAsString().equals(call.body("oldPassword"))) {
            return failure(103, "Wrong user name or password");
        }
        user.addProperty("password", call.body("newPassword"));
        user.remove("mustChangePassword");
        return success();
    }

    private JsonObject logout(Call call) {
        if (terminal(call) == null) return failure(300, "Terminal not found");
        if (user(call) == null) return failure(100, "Invalid user token");
        tokens.remove(token(call));
        return success();
    }

    private JsonObject keepAlive(Call call) {
        JsonObject terminal = terminal(call);
        if (terminal == null || !terminal.get("active").getAsBoolean()) return failure(302, "Terminal inactive");
        // The terminal's last reported position.
        if (call.body.has("latitude")) {
            terminal.add("latitude", call.body.get("latitude"));
            terminal.add("longitude", call.body.get("longitude"));
        }
        JsonObject reply = success();
        JsonObject user = user(call);
        if (user != null) reply.add("userInfo", userInfo(user));
        return reply;
    }

    private JsonObject settings(Call call) {
        JsonObject reply = success();
        reply.add("data", seed.getAsJsonObject("metadata").deepCopy());
        absoluteLaunchUrl(reply.getAsJsonObject("data"), call);
        return reply;
    }

    /**
     * Paged (skip/take), by eventIds, or the events changed after timestamp (and the live ones,
     * whose clock moves); filtered by sport.
     */
    private JsonObject getEvents(Call call) {
        List<String> sports = call.query.get("sportTypeIds");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject event : events) {
            if (sports == null || sports.contains(event.get("sid").getAsString())) matching.add(event);
        }
        List<JsonObject> page = new ArrayList<>();
        if (call.param("eventIds") != null) {
            List<String> ids = List.of(call.param("eventIds").split(","));
            for (JsonObject event : matching) {
                if (ids.contains(event.get("id").getAsString())) page.add(event);
            }
        } else if (call.param("timestamp") != null) {
            long since = Long.parseLong(call.param("timestamp"));
            for (JsonObject event : matching) {
                // Live events (st 1) go out on every timestamp poll so that feedUpdate can move
                // their clock forward; the others only while their change time is after the
                // caller's timestamp.
                if (eventChanged.get(event.get("id").getAsLong()) > since || event.get("st").getAsInt() == 1) page.add(feedUpdate(event));
            }
        } else {
            int skip = Integer.parseInt(call.param("skip"));
            int take = Integer.parseInt(call.param("take"));
            page = matching.subList(Math.min(skip, matching.size()), Math.min(skip + take, matching.size()));
        }
        JsonArray data = new JsonArray();
        page.forEach(data::add);
        JsonObject reply = success();
        reply.addProperty("lts", lastChange);
        reply.addProperty("tec", matching.size());
        reply.add("data", data);
        return reply;
    }

    /** The pool (jackpot) games, or the one named by poolGameId; dates are set from now. */
    private JsonObject poolGames(Call call) {
        if (terminal(call) == null) return failure(101, "Unknown terminal");
        String id = call.body("poolGameId");
        long now = System.currentTimeMillis();
        JsonArray games = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("pools")) {
            JsonObject game = element.getAsJsonObject().deepCopy();
            if (id != null && !id.equals(game.get("id").getAsString())) continue;
            game.addProperty("startDate", now + game.remove("startsInMinutes").getAsLong() * 60000L);
            game.addProperty("closeDate", now + game.remove("closesInMinutes").getAsLong() * 60000L);
            if (game.has("settlesInMinutes")) game.addProperty("settleDate", now + game.remove("settlesInMinutes").getAsLong() * 60000L);
            for (JsonElement eventElement : game.getAsJsonArray("events")) {
                JsonObject event = eventElement.getAsJsonObject();
                event.addProperty("eventDate", now + event.remove("startsInMinutes").getAsLong() * 60000L);
                JsonArray prices = event.remove("prices").getAsJsonArray();
                JsonArray odds = new JsonArray();
                String[] names = {"1", "X", "2"}, shortcuts = {"1", "0", "2"};
                for (int i = 0; i < names.length; i++) {
                    JsonObject odd = new JsonObject();
                    odd.addProperty("id", event.get("id").getAsLong() * 10 + i + 1);
                    odd.addProperty("name", names[i]);
                    odd.addProperty("shortcut", shortcuts[i]);
                    odd.addProperty("displayName", names[i]);
                    odd.addProperty("orderRow", 1);
                    odd.addProperty("orderCol", i + 1);
                    odd.add("price", prices.get(i));
                    odds.add(odd);
                }
                event.add("odds", odds);
            }
            games.add(game);
        }
        if (id != null && games.size() == 0) return failure(2, "Pool game not found");
        JsonObject reply = success();
        reply.add("games", games);
        return reply;
    }

    /**
     * The lotto products, or the one named by lotteryTypeId, each with its next ten draws: one
     * every drawEveryMinutes from midnight UTC, closing closeBeforeMinutes before the draw.
     */
    private JsonObject lotteryTypes(Call call) {
        String id = call.body("lotteryTypeId");
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("lottoProducts")) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            if (id != null && !id.equals(product.get("id").getAsString())) continue;
            long every = product.remove("drawEveryMinutes").getAsLong() * 60000L;
            long closeBefore = product.remove("closeBeforeMinutes").getAsLong() * 60000L;
            JsonElement jackpot = product.remove("jackpot");
            product.remove("prizes");
            long dayStart = now - now % 86400000L;
            // Draws are made up from the clock, one every drawEveryMinutes from 00:00 UTC. Example
            // with every 15 and closeBefore 5 at 10:12 UTC: 10:17 is 617 minutes into the day, 617
            // / 15 is 41, plus 1 is 42, so the first draw listed is at 42 × 15 = 630 minutes,
            // 10:30, closing at 10:25; the 10:15 draw is left out because it closed at 10:10.
            long next = (now + closeBefore - dayStart) / every + 1;
            JsonArray draws = new JsonArray();
            for (long n = next; n < next + 10; n++) {
                long drawTime = dayStart + n * every;
                JsonObject draw = new JsonObject();
                // The draw id is the product id times 1,000,000 plus the draw's count of intervals
                // since 1970 modulo 1,000,000, so drawResults finds the product again as drawId /
                // 1,000,000; product 3 with interval count 1,234,567 gives 3,234,567.
                draw.addProperty("id", product.get("id").getAsLong() * 1000000L + drawTime / every % 1000000L);
                draw.addProperty("lotteryTypeId", product.get("id").getAsLong());
                draw.addProperty("drawDate", drawTime);
                draw.addProperty("closeBetTime", drawTime - closeBefore);
                draw.add("jackpot", jackpot);
                draws.add(draw);
            }
            product.add("draws", draws);
            data.add(product);
        }
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    // Pool and lotto bets: a pool slip's combinations priced by its game, a lotto slip's lines and
    // draws priced by its product; the stake is taken into the till and the ticket stored with
    // the sport tickets (found by barcode). Lotto draws are drawn once their time has passed.
    private void registerPoolLotto() {
        endpoints.put("/services/epapi/bet/placepoolbet", this::placePoolBet);
        endpoints.put("/services/epapi/api/bet/placebetlotto", this::placeBetLotto);
        endpoints.put("/services/lottoapi/api/dynamic/execute/lotto/getuserorder", call -> {
            JsonObject user = user(call);
            if (user == null) return failure(100, "Invalid user token");
            JsonObject userOrder = lottoBets.get(call.body.get("betId").getAsLong());
            if (userOrder == null || !userOrder.get("userId").equals(user.get("id"))) return failure(201, "Order not found");
            JsonObject reply = success();
            reply.add("data", new JsonArray());
            reply.getAsJsonArray("data").add(userOrder);
            return reply;
        });
        endpoints.put("/services/lottoapi/api/dynamic/execute/lotto/getlotteryprizes", call -> {
            if (user(call) == null) return failure(100, "Invalid user token");
            JsonObject reply = success();
            reply.add("data", new JsonArray());
            for (JsonElement product : seed.getAsJsonArray("lottoProducts")) {
                if (product.getAsJsonObject().get("id").getAsString().equals(call.body("lotteryTypeId"))) {
                    reply.add("data", product.getAsJsonObject().getAsJsonArray("prizes").deepCopy());
                }
            }
            return reply;
        });
        endpoints.put("/services/lottoapi/api/dynamic/execute/lotto/getdrawresults", this::drawResults);
    }

    /**
     * A pool bet: the game on sale, a pick of the event's odds for each event that isn't
     * cancelled (status 3); the lines are every combination of the picks, at betAmountPerLine each.
     */
    private JsonObject placePoolBet(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject found = poolGames(call);
        if (!found.get("isSuccessfull").getAsBoolean()) return found;
        JsonObject game = found.getAsJsonArray("games").get(0).getAsJsonObject();
        if (game.get("status").getAsInt() != 2 || game.get("closeDate").getAsLong() < System.currentTimeMillis()) {
            return failure(200, "Pool game is closed");
        }
        Map<Long, JsonArray> picks = new HashMap<>();
        for (JsonElement bet : call.body.getAsJsonArray("bets")) {
            picks.put(bet.getAsJsonObject().get("eventId").getAsLong(), bet.getAsJsonObject().getAsJsonArray("odds"));
        }
        List<JsonArray> rows = new ArrayList<>();
        rows.add(new JsonArray());
        for (JsonElement element : game.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("eventStatusId").getAsInt() == 3) continue;
            JsonArray odds = picks.remove(event.get("eventId").getAsLong());
            if (odds == null || odds.size() == 0) return failure(200, "No pick for event " + event.get("showOrder"));
            List<JsonArray> next = new ArrayList<>();
            for (JsonElement name : odds) {
                JsonObject odd = null;
                for (JsonElement candidate : event.getAsJsonArray("odds")) {
                    if (candidate.getAsJsonObject().get("name").getAsString().equals(name.getAsString())) odd = candidate.getAsJsonObject();
                }
                if (odd == null) return failure(200, "Unknown pick " + name.getAsString());
                // Each event's picks multiply the lines: picks 1 and X on one event and 2 on
                // another give two lines, (1, 2) and (X, 2); at a betAmountPerLine of 50 the stake
                // is 100.
                for (JsonArray row : rows) {
                    JsonArray longer = row.deepCopy();
                    longer.add(poolBet(game, event, odd));
                    next.add(longer);
                }
            }
            rows = next;
        }
        if (!picks.isEmpty()) return failure(240, "Event not found");
        if (rows.size() > game.get("maxLines").getAsInt()) return failure(200, "Over the game's maximum lines");
        double stake = rows.size() * game.get("betAmountPerLine").getAsDouble();
        JsonObject refused = moveTill(user, stake, true);
        if (refused != null) return refused;
        book(user, "BET", stake);
        JsonObject order = newTicket(user, 4, stake);
        order.add("poolGameName", game.get("name"));
        order.addProperty("totalLines", rows.size());
        order.add("maxPayout", game.getAsJsonArray("prizes").get(0).getAsJsonObject().get("currentPrize"));
        for (JsonArray bets : rows) {
            JsonObject row = new JsonObject();
            row.add("bets", bets);
            order.getAsJsonArray("orderRows").add(row);
        }
        orders.add(order);
        JsonObject reply = success();
        for (String key : new String[] {"id", "barcode", "creationTime", "expiryDate"}) reply.add(key, order.get(key));
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    // The lotto tickets by their bet id (the order's id), in GetUserOrder's form, and the numbers
    // drawn for each draw whose time has passed, by draw id.
    private final Map<Long, JsonObject> lottoBets = new HashMap<>();
    private final Map<Long, String> drawnNumbers = new HashMap<>();

    /**
     * A lotto bet: an open draw and as many following draws as asked, each line with the product's
     * count of distinct numbers in its range (and its bonus numbers after "&"), a price band for
     * the draws and lines, and the payment the band gives (rapidos: a stake per line within it).
     */
    private JsonObject placeBetLotto(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonArray found = lotteryTypes(call).getAsJsonArray("data");
        if (found.size() == 0) return failure(200, "Unknown lottery");
        JsonObject product = found.get(0).getAsJsonObject();
        long betTypeId = product.get("betTypeId").getAsLong();
        if (betTypeId != call.body.get("betTypeId").getAsLong()) return failure(200, "Wrong bet type");
        int numberOfDraws = call.body.get("numberOfDraws").getAsInt();
        JsonArray draws = product.getAsJsonArray("draws");
        int first = -1;
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(i).getAsJsonObject().get("id").getAsLong() == call.body.get("drawId").getAsLong()) first = i;
        }
        if (first < 0 || first + numberOfDraws > draws.size()) return failure(200, "Draw closed");
        boolean special = call.body.get("isSpecialJackpot").getAsBoolean();
        // Bonus numbers are asked for only with bet type 1 or a special jackpot; otherwise the
        // part after "&" must hold no numbers, since numbersFit then expects a count of 0.
        int bonusCount = betTypeId == 1 || special ? product.get("selectBonusNumbers").getAsInt() : 0;
        JsonArray lines = JsonParser.parseString(call.body("betNumbers")).getAsJsonArray();
        for (JsonElement line : lines) {
            String[] parts = line.getAsJsonObject().get("n").getAsString().split("&");
            if (!numbersFit(parts[0], product.get("selectNumbers").getAsInt(), product.get("maxNumber").getAsInt())
                    || !numbersFit(parts.length > 1 ? parts[1] : "", bonusCount, product.get("maxBonusNumber").getAsInt())) {
                return failure(200, "Wrong numbers " + line.getAsJsonObject().get("n").getAsString());
            }
        }
        JsonObject band = null;
        for (JsonElement element : product.getAsJsonArray("linePrices")) {
            JsonObject price = element.getAsJsonObject();
            if (band == null && price.get("endDrawCount").getAsInt() == numberOfDraws && lines.size() >= price.get("startLineCount").getAsInt()
                    && lines.size() <= price.get("endLineCount").getAsInt()) band = price;
        }
        if (band == null) return failure(200, "No price for " + lines.size() + " lines and " + numberOfDraws + " draws");
        double payment = call.body.get("payment").getAsDouble();
        // perLine spreads the payment over lines and draws: 600 for 3 lines and 2 draws is 100. It
        // must match the band's price within 0.001, except for bet type 6, where any price from
        // the band's pricePerLine to its maxPricePerLine passes.
        double perLine = payment / lines.size() / numberOfDraws;
        double price = betTypeId == 6 ? perLine : band.get(special ? "pricePerSpecialLine" : "pricePerLine").getAsDouble();
        if (Math.abs(perLine - price) > 0.001 || price < band.get("pricePerLine").getAsDouble() - 0.001
                || (betTypeId == 6 && price > band.get("maxPricePerLine").getAsDouble())) {
            return failure(200, "Wrong payment");
        }
        JsonObject refused = moveTill(user, payment, true);
        if (refused != null) return refused;
        book(user, "BET", payment);
        JsonObject order = newTicket(user, 5, payment);
        JsonArray parsedDraws = new JsonArray();
        for (int i = first; i < first + numberOfDraws; i++) {
            JsonObject draw = draws.get(i).getAsJsonObject();
            JsonObject drawData = new JsonObject();
            drawData.add("id", draw.get("id"));
            drawData.addProperty("drawDate", Instant.ofEpochMilli(draw.get("drawDate").getAsLong()).toString());
            drawData.addProperty("isCalculated", false);
            drawData.addProperty("isSettled", false);
            drawData.add("jackpot", draw.get("jackpot"));
            drawData.add("specialJackpot", draw.get("specialJackpot"));
            parsedDraws.add(drawData);
        }
        JsonObject lotto = new JsonObject();
        lotto.add("lottoName", product.get("name"));
        lotto.addProperty("numOfDraws", numberOfDraws);
        lotto.addProperty("isSpecialJackpot", special);
        lotto.add("parsedBetNumbers", lines);
        lotto.add("parsedDraws", parsedDraws);
        order.add("lotto", lotto);
        order.addProperty("totalLines", lines.size());
        orders.add(order);
        JsonObject drawList = new JsonObject();
        drawList.add("data", parsedDraws);
        JsonObject userOrder = new JsonObject();
        userOrder.add("userBetId", order.get("id"));
        userOrder.add("userId", user.get("id"));
        userOrder.add("lotteryTypeId", product.get("id"));
        userOrder.add("lotto", product.get("name"));
        userOrder.addProperty("betNumbers", lines.toString());
        userOrder.addProperty("numOfDraws", numberOfDraws);
        userOrder.addProperty("numOfLines", lines.size());
        userOrder.addProperty("payment", payment);
        userOrder.addProperty("payOut", 0.0);
        userOrder.add("currency", user.getAsJsonObject("currency").get("name"));
        userOrder.addProperty("purchaseDate", Instant.now().toString());
        userOrder.addProperty("isPending", 1);
        userOrder.addProperty("allowCancel", 0);
        userOrder.addProperty("isSpecialJackpot", special);
        userOrder.add("Draws", drawList);
        lottoBets.put(order.get("id").getAsLong(), userOrder);
        JsonObject reply = success();
        reply.add("number", order.get("orderNumber"));
        reply.add("lottoUserBetId", order.get("id"));
        reply.add("barcode", order.get("barcode"));
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** Whether the comma-separated numbers are count distinct numbers from 1 to max. */
    private static boolean numbersFit(String text, int count, int max) {
        List<Integer> numbers = new ArrayList<>();
        for (String number : text.split(",")) {
            if (number.isEmpty()) continue;
            int value = Integer.parseInt(number.trim());
            if (value < 1 || value > max || numbers.contains(value)) return false;
            numbers.add(value);
        }
        return numbers.size() == count;
    }

    /**
     * The results of a product's draws whose time has passed, from startDateTime on (the latest
     * fifty at most), or of the draw drawId; each draw's numbers are drawn the first time they are asked for.
     */
    private JsonObject drawResults(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        long now = System.currentTimeMillis();
        Long drawId = call.body.has("drawId") ? call.body.get("drawId").getAsLong() : null;
        long since;
        try {
            since = drawId != null ? 0 : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(call.body("startDateTime")).getTime();
        } catch (ParseException e) {
            return failure(3, "Bad start date");
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("lottoProducts")) {
            JsonObject product = element.getAsJsonObject();
            long id = product.get("id").getAsLong();
            if (drawId == null && id != call.body.get("lotteryTypeId").getAsLong() || drawId != null && drawId / 1000000L != id) continue;
            long every = product.get("drawEveryMinutes").getAsLong() * 60000L;
            // Walks back from the latest draw time at or before now, one interval at a time, while
            // that time is not before since and at most 50 times; with a drawId, since is 0 and
            // only the matching draw is kept.
            for (long drawTime = now - now % every, n = 0; drawTime >= since && n < 50; drawTime -= every, n++) {
                long thisDraw = id * 1000000L + drawTime / every % 1000000L;
                if (drawId != null && drawId != thisDraw) continue;
                // Winning numbers are drawn at random, selectNumbers distinct values from 1 to
                // maxNumber, the first time a past draw is asked for, and are kept in
                // drawnNumbers, so later requests get the same text, such as "7,23,41".
                String numbers = drawnNumbers.computeIfAbsent(thisDraw, key -> {
                    List<Integer> drawn = new ArrayList<>();
                    while (drawn.size() < product.get("selectNumbers").getAsInt()) {
                        int number = ThreadLocalRandom.current().nextInt(1, product.get("maxNumber").getAsInt() + 1);
                        if (!drawn.contains(number)) drawn.add(number);
                    }
                    return drawn.toString().replaceAll("[\\[\\] ]", "");
                });
                JsonObject result = new JsonObject();
                result.addProperty("drawId", thisDraw);
                result.add("drawName", product.get("name"));
                result.addProperty("drawDate", Instant.ofEpochMilli(drawTime).toString());
                result.addProperty("winningNumbers", numbers);
                result.addProperty("lotteryTypeId", id);
                result.add("jackpot", product.get("jackpot"));
                data.add(result);
                if (drawId != null) break;
            }
        }
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    /** One pick of a pool ticket's line, in the order rows' form. */
    private static JsonObject poolBet(JsonObject game, JsonObject event, JsonObject odd) {
        JsonObject data = new JsonObject();
        data.add("id", event.get("eventId"));
        data.add("home", event.get("homeTeamName"));
        data.add("away", event.get("awayTeamName"));
        data.addProperty("time", isoDate(event.get("eventDate").getAsLong()));
        data.add("sportId", game.get("sportTypeId"));
        data.add("sportName", game.get("sportTypeName"));
        JsonObject btData = new JsonObject();
        btData.add("id", game.get("betTypeId"));
        btData.add("name", game.get("betTypeName"));
        JsonObject oddData = new JsonObject();
        oddData.add("ck", odd.get("name"));
        oddData.add("name", odd.get("displayName"));
        oddData.addProperty("price", odd.get("price").getAsString());
        JsonObject betType = new JsonObject();
        betType.add("data", btData);
        betType.add("odds", new JsonArray());
        betType.getAsJsonArray("odds").add(oddData);
        JsonObject eventData = new JsonObject();
        eventData.addProperty("ck", event.get("eventId").getAsString());
        eventData.addProperty("gn", event.get("showOrder").getAsString());
        eventData.add("data", data);
        eventData.add("bts", new JsonArray());
        eventData.getAsJsonArray("bts").add(betType);
        JsonObject bet = new JsonObject();
        bet.addProperty("winStatus", 0);
        bet.add("event", eventData);
        return bet;
    }

    /** A sold ticket of this product (orderProd) with its barcode and dates, rows still empty. */
    private JsonObject newTicket(JsonObject user, int orderProd, double stake) {
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("id", ++lastOrderNumber);
        order.addProperty("orderNumber", String.valueOf(lastOrderNumber));
        order.addProperty("requestGuid", UUID.randomUUID().toString());
        order.add("userId", user.get("id"));
        order.addProperty("status", 3);
        order.addProperty("winStatus", 0);
        order.addProperty("orderProd", orderProd);
        order.addProperty("amount", stake);
        order.add("currencyId", user.getAsJsonObject("currency").get("id"));
        order.add("currencyName", user.getAsJsonObject("currency").get("name"));
        order.addProperty("barcode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000L, 10000000000000L)));
        order.addProperty("creationTime", isoDate(now));
        order.addProperty("expiryDate", isoDate(now + 30L * 24 * 3600 * 1000));
        order.add("orderRows", new JsonArray());
        return order;
    }

    // Sport bets: a slip checked against the stored events waits under its timeoutGuid until
    // executeOrder takes the stake into the till and stores the ticket, which is then found by its
    // barcode, by its request guid or as the user's last ticket.
    private final Map<String, JsonObject> pendingOrders = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private long lastOrderNumber = 100000;
    // The next-bet bonuses that tickets earned under the seed's nextBetBonusRule, by id.
    private final Map<Long, JsonObject> bonusOrders = new HashMap<>();
    private long lastBonusOrder = 7000;

    /** The stored event, bet type and odd that a slip's selection names, or null. */
    private JsonObject[] selected(JsonObject selection) {
        for (JsonObject event : events) {
            if (event.get("id").getAsLong() != selection.get("eventId").getAsLong()) continue;
            for (JsonElement bt : event.getAsJsonArray("bts")) {
                if (bt.getAsJsonObject().get("id").getAsLong() != selection.get("betTypeId").getAsLong()) continue;
                for (JsonElement odd : bt.getAsJsonObject().getAsJsonArray("odds")) {
                    String name = selection.get("oddName").getAsString();
                    if (odd.getAsJsonObject().get("id").getAsString().equals(name) || odd.getAsJsonObject().get("n").getAsString().equals(name)) {
                        return new JsonObject[] {event, bt.getAsJsonObject(), odd.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Phase one of a bet: the stake within the user's limits and till, each selection's price
     * equal to the stored odd's (else 241 with the current values), a claimed next-bet bonus within its
     * conditions (else 602) and counted in the payout; the ticket waits for executeOrder.
     */
    private JsonObject placeBets(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        double stake = call.body.getAsJsonArray("rows").get(0).getAsJsonObject().get("amount").getAsDouble();
        if (stake < user.get("minBet").getAsDouble()) return failure(250, "Stake under the minimum bet");
        if (stake > user.get("maxBet").getAsDouble()) return failure(251, "Stake over the maximum bet");
        // The till is only tried here, on a copy of the user, so a slip that can't be paid is
        // refused before it waits; executeOrder takes the stake from the real balance.
        JsonObject refused = moveTill(user.deepCopy(), stake, true);
        if (refused != null) return refused;
        double odds = 1;
        JsonArray bets = new JsonArray();
        JsonArray changed = new JsonArray();
        for (JsonElement element : call.body.getAsJsonArray("selections")) {
            if (element.getAsJsonObject().get("betTypeId").getAsLong() == -1) {
                JsonObject builder = builderBet(call.body, element.getAsJsonObject(), changed);
                if (builder == null) return failure(240, "Event not found");
                odds *= element.getAsJsonObject().get("oddPrice").getAsDouble();
                bets.add(builder);
                continue;
            }
            JsonObject[] found = selected(element.getAsJsonObject());
            if (found == null) return failure(240, "Event not found");
            JsonObject event = found[0], bt = found[1], odd = found[2];
            if (odd.get("p").getAsDouble() != element.getAsJsonObject().get("oddPrice").getAsDouble()) {
                JsonObject info = new JsonObject();
                info.add("eventId", event.get("id"));
                info.add("eventStatus", event.get("st"));
                info.add("betTypeId", bt.get("id"));
                info.add("betTypeLine", odd.get("l"));
                info.add("betTypeStatus", bt.get("s"));
                info.add("oddName", odd.get("n"));
                info.add("oddPrice", odd.get("p"));
                info.add("oddStatus", odd.get("s"));
                changed.add(info);
            }
            odds *= odd.get("p").getAsDouble();
            JsonObject data = new JsonObject();
            data.add("id", event.get("id"));
            data.add("home", event.get("h"));
            data.add("away", event.get("a"));
            data.addProperty("time", isoDate(event.get("gt").getAsLong()));
            data.add("sportId", event.get("sid"));
            data.add("sportName", event.get("sn"));
            data.add("status", event.get("st"));
            JsonObject btData = new JsonObject();
            btData.add("id", bt.get("id"));
            btData.add("name", bt.get("n"));
            btData.add("line", odd.has("l") ? odd.get("l") : JsonNull.INSTANCE);
            JsonObject oddData = new JsonObject();
            oddData.add("ck", odd.get("n"));
            oddData.add("name", odd.get("n"));
            oddData.add("price", odd.get("p"));
            JsonObject betType = new JsonObject();
            betType.add("data", btData);
            betType.add("odds", new JsonArray());
            betType.getAsJsonArray("odds").add(oddData);
            JsonObject eventData = new JsonObject();
            eventData.addProperty("ck", event.get("id").getAsString());
            eventData.add("gn", event.get("gn"));
            eventData.add("data", data);
            eventData.add("bts", new JsonArray());
            eventData.getAsJsonArray("bts").add(betType);
            JsonObject bet = new JsonObject();
            bet.addProperty("winStatus", 0);
            bet.add("event", eventData);
            bets.add(bet);
        }
        if (changed.size() > 0) {
            JsonObject reply = failure(241, "Odd price has changed");
            reply.getAsJsonObject("result").add("additionalInfo", changed);
            return reply;
        }
        JsonObject claim = call.body.getAsJsonArray("rows").get(0).getAsJsonObject();
        double bonus = 0;
        if (claim.has("nextBetBonusOrderId")) {
            String bonusRefused = bonusRefusal(claim, call.body.getAsJsonArray("selections"), stake, odds);
            if (bonusRefused != null) return failure(602, bonusRefused);
            bonus = claim.get("rowBonusAmount").getAsDouble();
        }
        JsonObject waits = riskCheck(call, user, stake);
        if (waits != null) return waits;
        JsonObject order = new JsonObject();
        order.addProperty("id", ++lastOrderNumber);
        order.addProperty("orderNumber", String.valueOf(lastOrderNumber));
        order.addProperty("requestGuid", UUID.randomUUID().toString());
        order.add("userId", user.get("id"));
        order.addProperty("status", 3);
        order.addProperty("winStatus", 0);
        order.addProperty("orderProd", 1);
        order.addProperty("amount", stake);
        // Example: a stake of 100, a bonus of 20 and total odds of 2.5 give 300.00, unless the
        // user's maxAmountToWin is lower.
        order.addProperty("maxPayout", Math.min(Math.round((stake + bonus) * odds * 100) / 100.0, user.get("maxAmountToWin").getAsDouble()));
        if (bonus > 0) {
            order.addProperty("bonusAmount", bonus);
            order.add("nextBetBonusOrderId", claim.get("nextBetBonusOrderId"));
        }
        order.add("currencyId", user.getAsJsonObject("currency").get("id"));
        order.add("currencyName", user.getAsJsonObject("currency").get("name"));
        JsonObject row = new JsonObject();
        row.add("bets", bets);
        order.add("orderRows", new JsonArray());
        order.getAsJsonArray("orderRows").add(row);
        pendingOrders.put(order.get("requestGuid").getAsString(), order);
        JsonObject reply = success();
        reply.add("timeoutGuid", order.get("requestGuid"));
        reply.add("number", order.get("orderNumber"));
        reply.addProperty("timeout", 0);
        return reply;
    }

    /**
     * Phase two: the stake is taken into the till and the ticket gets its barcode and dates; its
     * claimed bonus is used, and under the seed's nextBetBonusRule it earns one for the next bet.
     */
    private JsonObject executeOrder(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject order = pendingOrders.remove(call.body("timeoutGuid"));
        if (order == null) return failure(201, "Order not found");
        double stake = order.get("amount").getAsDouble();
        JsonObject refused = moveTill(user, stake, true);
        if (refused != null) return refused;
        book(user, "BET", stake);
        long now = System.currentTimeMillis();
        order.addProperty("barcode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000L, 10000000000000L)));
        order.addProperty("creationTime", isoDate(now));
        order.addProperty("expiryDate", isoDate(now + 30L * 24 * 3600 * 1000));
        JsonObject seller = terminal(call);
        if (seller != null) order.add("branchId", seller.getAsJsonObject("branch").get("id"));
        orders.add(order);
        if (order.has("nextBetBonusOrderId")) bonusOrders.get(order.get("nextBetBonusOrderId").getAsLong()).addProperty("status", 2);
        JsonObject rule = seed.getAsJsonObject("nextBetBonusRule");
        if (stake >= rule.get("minStake").getAsDouble()) {
            JsonObject bonus = new JsonObject();
            bonus.addProperty("id", ++lastBonusOrder);
            bonus.addProperty("status", 1);
            // The bonus is bonusPercent of the stake, cut to a whole number: 5 percent of 250
            // gives 12.
            bonus.addProperty("bonus", (int) (stake * rule.get("bonusPercent").getAsDouble() / 100));
            bonus.addProperty("expirationTime", isoDate(now + rule.get("validDays").getAsLong() * 24 * 3600 * 1000));
            bonus.add("nextBetBonus", rule.get("nextBetBonus"));
            bonusOrders.put(lastBonusOrder, bonus);
            for (JsonElement row : order.getAsJsonArray("orderRows")) row.getAsJsonObject().add("nextBetBonusOrder", bonus);
        }
        JsonObject reply = success();
        reply.add("order", order.deepCopy());
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /**
     * Why a claimed next-bet bonus can't go with this slip, or null: the bonus is active (status 1),
     * unexpired and of its amount, and the slip meets its nextBetBonus conditions (selections,
     * stake, total odds, selections at minOddPerBet, product: 0 or -2 any, 1 prematch, 2 live).
     */
    private String bonusRefusal(JsonObject row, JsonArray selections, double stake, double odds) {
        JsonObject bonus = bonusOrders.get(row.get("nextBetBonusOrderId").getAsLong());
        if (bonus == null || bonus.get("status").getAsInt() != 1 || isoParse(bonus.get("expirationTime").getAsString()).before(new Date())) {
            return "Next-bet bonus not available";
        }
        if (bonus.get("bonus").getAsDouble() != row.get("rowBonusAmount").getAsDouble()) return "Wrong next-bet bonus amount";
        JsonObject rule = bonus.getAsJsonObject("nextBetBonus");
        int product = rule.get("product").getAsInt(), qualifying = 0;
        boolean products = true;
        for (JsonElement element : selections) {
            JsonObject selection = element.getAsJsonObject();
            if (selection.get("oddPrice").getAsDouble() >= rule.get("minOddPerBet").getAsDouble()) qualifying++;
            for (JsonObject event : events) {
                boolean live = event.get("st").getAsInt() == 1;
                if (event.get("id").getAsLong() == selection.get("eventId").getAsLong()) products &= product == 0 || product == -2 || (product == 1 ? !live : product == 2 && live);
            }
        }
        int minSelection = rule.get("minSelection").getAsInt();
        if (selections.size() < minSelection || qualifying < minSelection || stake < rule.get("minStake").getAsDouble()
                || odds < rule.get("minTotalOdd").getAsDouble() || !products) {
            return "Next-bet bonus conditions not met";
        }
        return null;
    }

    private JsonObject printOrder(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        for (JsonObject order : orders) {
            if (order.get("id").getAsLong() == call.body.get("orderId").getAsLong()) {
                JsonObject reply = success();
                reply.add("userInfo", userInfo(user));
                return reply;
            }
        }
        return failure(201, "Order not found");
    }

    /**
     * The ticket with this barcode or request guid, or the last ticket of lastTicketUserId; a
     * barcode that a reprint replaced gets 203 with the order's id.
     */
    private JsonObject orderData(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        String barcode = call.param("barcode");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            if (order.get("barcode").getAsString().equals(barcode) || order.get("requestGuid").getAsString().equals(call.param("requestGuid"))
                    || order.get("userId").getAsString().equals(call.param("lastTicketUserId"))) {
                JsonObject reply = success();
                reply.add("order", ticket(order, call));
                reply.add("userInfo", userInfo(user(call)));
                return reply;
            }
            if (barcode != null && order.has("reprintedBarcodes") && order.getAsJsonArray("reprintedBarcodes").contains(new JsonPrimitive(barcode))) {
                JsonObject reply = failure(203, "Order has been reprinted");
                JsonObject id = new JsonObject();
                id.add("id", order.get("id"));
                reply.add("order", id);
                return reply;
            }
        }
        return failure(201, "Order not found");
    }

    // Sport operations: the operator's odd prices and answers to the risk team's authorizations
    // (operator actions), stakes over the seeded threshold that wait for an authorization, the
    // booked slips behind the seeded booking codes, and the legs of a bet-builder selection.
    private final Map<String, JsonObject> authorizations = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookings = new HashMap<>();
    private int lastAuthorization = 1000;

    private void registerSport() {
        for (JsonElement booking : seed.getAsJsonArray("bookings")) {
            bookings.put(booking.getAsJsonObject().get("code").getAsString(), booking.getAsJsonObject());
        }
        endpoints.put("/services/epapi/bet/getauthorizationmessages", this::authorizationMessages);
        endpoints.put("/services/epapi/api/bet/getbetorderdatanewbooking", this::bookedOrder);
        endpoints.put("/services/lottoapi/api/dynamic/execute/lotto/loadbookingcodelotto", this::bookedLotto);
    }

    /** Operator action: the odd with this id (e.g. 5001-1) gets a new price, which the event feed reports. */
    public static String price(String oddId, String price) {
        synchronized (running) {
            JsonObject[] found = running.oddById(oddId);
            if (found == null) return "no odd " + oddId;
            String old = found[2].get("p").getAsString();
            found[2].addProperty("p", String.format(java.util.Locale.US, "%.2f", Double.parseDouble(price)));
            running.lastChange = System.currentTimeMillis();
            running.eventChanged.put(found[0].get("id").getAsLong(), running.lastChange);
            return "odd " + oddId + ": " + old + " -> " + found[2].get("p").getAsString();
        }
    }

    /** Operator action: the risk team grants or refuses the oldest authorization that waits. */
    public static String authorize(String answer) {
        if (!answer.equals("grant") && !answer.equals("refuse")) throw new IllegalArgumentException("grant or refuse");
        synchronized (running) {
            for (JsonObject authorization : running.authorizations.values()) {
                if (authorization.get("status").getAsInt() == 1) {
                    authorization.addProperty("status", answer.equals("grant") ? 3 : 2);
                    return "authorization " + authorization.get("key").getAsString() + " (stake " + authorization.get("stake").getAsString()
                            + ") " + (answer.equals("grant") ? "granted" : "refused");
                }
            }
            return "no authorization waits";
        }
    }

    /** The stored event, bet type and odd of an odd id. */
    private JsonObject[] oddById(String oddId) {
        for (JsonObject event : events) {
            for (JsonElement bt : event.getAsJsonArray("bts")) {
                for (JsonElement odd : bt.getAsJsonObject().getAsJsonArray("odds")) {
                    if (odd.getAsJsonObject().get("id").getAsString().equals(oddId)) {
                        return new JsonObject[] {event, bt.getAsJsonObject(), odd.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** An event as the update feed gives it: gt as UTC text, a live event with its clock moved on. */
    private static JsonObject feedUpdate(JsonObject event) {
        JsonObject update = event.deepCopy();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        update.addProperty("gt", utc.format(new Date(event.get("gt").getAsLong())));
        if (update.has("lv")) {
            update.getAsJsonObject("lv").addProperty("t", String.valueOf((System.currentTimeMillis() - event.get("gt").getAsLong()) / 60000));
        }
        return update;
    }

    /**
     * A stake over the seeded threshold is refused with a new authorizationKey until the operator
     * answers; a bet sent again with a granted key passes once.
     */
    private JsonObject riskCheck(Call call, JsonObject user, double stake) {
        JsonObject rule = seed.getAsJsonObject("sportAuthorization");
        String key = call.body("authorizationKey");
        if (key != null) {
            JsonObject granted = authorizations.get(key);
            if (granted == null || granted.get("status").getAsInt() != 3 || !granted.get("userName").equals(user.get("userName"))) {
                return failure(272, "Authorization invalid");
            }
            authorizations.remove(key);
            return null;
        }
        if (stake <= rule.get("stakeOver").getAsDouble()) return null;
        JsonObject authorization = new JsonObject();
        authorization.addProperty("key", "A" + (++lastAuthorization));
        authorization.addProperty("status", 1);
        authorization.addProperty("stake", stake);
        authorization.add("userName", user.get("userName"));
        authorization.addProperty("expires", System.currentTimeMillis() + rule.get("timeoutMs").getAsLong());
        authorizations.put(authorization.get("key").getAsString(), authorization);
        JsonObject reply = failure(242, "The stake waits for an authorization");
        reply.add("authorizationKey", authorization.get("key"));
        reply.add("authorizationTimeout", rule.get("timeoutMs"));
        return reply;
    }

    /** Each key's status: 1 pending, 2 refused, 3 granted, 5 expired (or unknown). */
    private JsonObject authorizationMessages(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonArray messages = new JsonArray();
        for (JsonElement key : call.body.getAsJsonArray("authorizationKeys")) {
            JsonObject authorization = authorizations.get(key.getAsString());
            int status = authorization == null ? 5 : authorization.get("status").getAsInt();
            long left = authorization == null ? 0 : authorization.get("expires").getAsLong() - System.currentTimeMillis();
            if (status == 1 && left <= 0) status = 5;
            JsonObject message = new JsonObject();
            message.add("authorizationKey", key);
            message.addProperty("status", status);
            message.addProperty("validUntil", Math.max(0, left));
            messages.add(message);
        }
        JsonObject reply = success();
        reply.add("messages", messages);
        return reply;
    }

    /** One bet of a ticket or booked slip: the event with one bet type and its odds. */
    private static JsonObject bookedBet(JsonObject event, JsonObject bt, JsonArray odds, String line) {
        JsonObject data = new JsonObject();
        data.add("id", event.has("eventId") ? event.get("eventId") : event.get("id"));
        data.add("home", event.has("h") ? event.get("h") : event.get("homeTeamName"));
        data.add("away", event.has("a") ? event.get("a") : event.get("awayTeamName"));
        data.addProperty("time", isoDate(event.has("gt") ? event.get("gt").getAsLong()
                : System.currentTimeMillis() + event.get("startsInMinutes").getAsLong() * 60000L));
        JsonObject btData = new JsonObject();
        btData.add("id", bt.get("id"));
        btData.add("name", bt.get("name"));
        btData.addProperty("line", line);
        JsonObject betType = new JsonObject();
        betType.add("data", btData);
        betType.add("odds", odds);
        JsonObject eventData = new JsonObject();
        eventData.addProperty("ck", data.get("id").getAsString());
        eventData.add("gn", event.has("gn") ? event.get("gn") : event.get("showOrder"));
        eventData.add("data", data);
        eventData.add("bts", new JsonArray());
        eventData.getAsJsonArray("bts").add(betType);
        JsonObject bet = new JsonObject();
        bet.add("event", eventData);
        return bet;
    }

    private static JsonObject bookedOdd(String name, String price) {
        JsonObject odd = new JsonObject();
        odd.addProperty("ck", name);
        odd.addProperty("name", name);
        odd.addProperty("price", price);
        return odd;
    }

    /**
     * The slip behind a "B" booking code: sport selections (orderProd 1), bet-builder events with
     * their legs, or a pool game's picks (orderProd 4); 201 for an unknown code.
     */
    private JsonObject bookedOrder(Call call) {
        if (terminal(call) == null) return failure(300, "Terminal not found");
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonObject booking = bookings.get(call.param("bookingCode"));
        if (booking == null || !booking.has("amount")) return failure(201, "Order not found");
        JsonObject order = new JsonObject();
        order.add("amount", booking.get("amount"));
        JsonArray bets = new JsonArray();
        if (booking.has("poolGameId")) {
            order.addProperty("orderProd", 4);
            for (JsonElement element : seed.getAsJsonArray("pools")) {
                JsonObject game = element.getAsJsonObject();
                if (!game.get("id").equals(booking.get("poolGameId"))) continue;
                order.add("poolGameId", game.get("id"));
                order.add("poolGameName", game.get("name"));
                JsonObject bt = new JsonObject();
                bt.add("id", game.get("betTypeId"));
                bt.add("name", game.get("betTypeName"));
                for (JsonElement poolEvent : game.getAsJsonArray("events")) {
                    JsonElement picks = booking.getAsJsonObject("picks").get(poolEvent.getAsJsonObject().get("eventId").getAsString());
                    for (JsonElement pick : picks == null ? new JsonArray() : picks.getAsJsonArray()) {
                        JsonArray odds = new JsonArray();
                        odds.add(bookedOdd(pick.getAsString(), "0"));
                        bets.add(bookedBet(poolEvent.getAsJsonObject(), bt, odds, null));
                    }
                }
            }
        } else {
            order.addProperty("orderProd", 1);
            for (JsonElement oddId : booking.has("selections") ? booking.getAsJsonArray("selections") : new JsonArray()) {
                JsonObject[] found = oddById(oddId.getAsString());
                JsonObject bt = found[1].deepCopy();
                bt.add("name", found[1].get("n"));
                JsonArray odds = new JsonArray();
                odds.add(bookedOdd(found[2].get("n").getAsString(), found[2].get("p").getAsString()));
                bets.add(bookedBet(found[0], bt, odds, found[2].has("l") ? found[2].get("l").getAsString() : null));
            }
            JsonArray builders = new JsonArray();
            for (JsonElement element : booking.has("betBuilder") ? booking.getAsJsonArray("betBuilder") : new JsonArray()) {
                JsonObject builder = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                JsonArray selections = new JsonArray();
                double odds = 1;
                for (JsonElement oddId : builder.getAsJsonArray("odds")) {
                    JsonObject[] found = oddById(oddId.getAsString());
                    JsonObject selection = new JsonObject();
                    selection.add("betTypeId", found[1].get("id"));
                    selection.add("betTypeName", found[1].get("n"));
                    selection.add("betTypeStatus", found[1].get("s"));
                    selection.add("oddKey", found[2].get("id"));
                    selection.add("oddStatus", found[2].get("s"));
                    selection.addProperty("oddPrice", found[2].get("p").getAsDouble());
                    selection.add("oddLine", found[2].get("l"));
                    selection.addProperty("displayOrder", selections.size() + 1);
                    selections.add(selection);
                    odds *= found[2].get("p").getAsDouble();
                    item.add("eventId", found[0].get("id"));
                    item.add("homeTeam", found[0].get("h"));
                    item.add("awayTeam", found[0].get("a"));
                    item.addProperty("eventDate", isoDate(found[0].get("gt").getAsLong()));
                    item.add("status", found[0].get("st"));
                }
                item.add("fixtureId", builder.get("fixtureId"));
                item.addProperty("calculatedOdds", Math.round(odds * 100) / 100.0);
                item.add("selections", selections);
                builders.add(item);
            }
            order.add("betBuilderEvents", builders);
        }
        JsonObject row = new JsonObject();
        row.add("bets", bets);
        order.add("orderRows", new JsonArray());
        if (bets.size() > 0) order.getAsJsonArray("orderRows").add(row);
        JsonObject reply = success();
        reply.add("order", order);
        return reply;
    }

    /** The lotto lines behind an "L" booking code; 201 for an unknown code. */
    private JsonObject bookedLotto(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonObject booking = bookings.get(call.body("bookingCode"));
        if (booking == null || !booking.has("lotteryTypeId")) return failure(201, "Order not found");
        JsonArray lines = new JsonArray();
        for (JsonElement line : booking.getAsJsonArray("lines")) {
            JsonObject numbers = new JsonObject();
            numbers.add("n", line);
            lines.add(numbers);
        }
        JsonObject data = new JsonObject();
        data.add("lotteryTypeId", booking.get("lotteryTypeId"));
        data.add("betTypeId", booking.get("betTypeId"));
        data.add("isSpecialJackpot", booking.get("isSpecialJackpot"));
        data.addProperty("betNumbers", lines.toString());
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    /**
     * The bet of a bet-builder selection (betTypeId -1): each leg of its betBuilderModel event
     * checked against the stored odds, a changed price noted in changed; null if a leg is unknown.
     */
    private JsonObject builderBet(JsonObject body, JsonObject selection, JsonArray changed) {
        for (JsonElement element : body.getAsJsonObject("betBuilderModel").getAsJsonArray("betBuilderEvents")) {
            JsonObject builder = element.getAsJsonObject();
            if (!builder.get("selectionKey").equals(selection.get("key"))) continue;
            JsonArray odds = new JsonArray();
            JsonObject event = null;
            for (JsonElement leg : builder.getAsJsonArray("selections")) {
                JsonObject[] found = oddById(leg.getAsJsonObject().get("oddKey").getAsString());
                if (found == null || !found[0].get("id").equals(builder.get("eventId"))) return null;
                event = found[0];
                if (found[2].get("p").getAsDouble() != leg.getAsJsonObject().get("oddPrice").getAsDouble()) {
                    JsonObject info = new JsonObject();
                    info.add("eventId", event.get("id"));
                    info.add("betTypeId", found[1].get("id"));
                    info.add("betTypeLine", found[2].get("l"));
                    info.add("oddName", found[2].get("n"));
                    info.add("oddPrice", found[2].get("p"));
                    changed.add(info);
                }
                odds.add(bookedOdd(found[1].get("n").getAsString() + " " + found[2].get("n").getAsString(), found[2].get("p").getAsString()));
            }
            if (event == null) return null;
            JsonObject bt = new JsonObject();
            bt.addProperty("id", -1);
            bt.addProperty("name", "Bet Builder");
            JsonObject bet = bookedBet(event, bt, odds, "");
            bet.addProperty("winStatus", 0);
            return bet;
        }
        return null;
    }

    /** InsertLog and CallMe: a logged-in user's message is kept with the terminal and user. */
    private JsonObject keepMessage(Call call) {
        JsonObject terminal = terminal(call);
        if (terminal == null) return failure(300, "Terminal not found");
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject entry = new JsonObject();
        entry.add("terminal", terminal.get("code"));
        entry.add("userName", user.get("userName"));
        entry.addProperty("path", call.exchange.getRequestURI().getPath());
        entry.add("message", call.body.get("message"));
        logs.add(entry);
        return success();
    }

    // Session: the app's update package, served under /downloads/ as the terminal's newVersion
    // names it, and the operator's view of what was served and of a user's balance.
    private final List<String> downloads = new ArrayList<>();

    private void download(HttpExchange exchange) throws IOException {
        // A terminal whose newVersion is 2.1 gets its package at
        // /downloads/app/app-gsport-terminal-qa-v2.1.apk; any other name is answered with 404 and
        // no body.
        String name = exchange.getRequestURI().getPath().replaceFirst("^/downloads/app/", "");
        byte[] file = null;
        synchronized (this) {
            for (JsonObject terminal : terminals.values()) {
                if (terminal.has("newVersion") && name.equals("app-gsport-terminal-qa-v" + terminal.get("newVersion").getAsString() + ".apk")) {
                    // The body is a single line of text, not an APK: the content type names an
                    // Android package archive, but an installer, which expects a ZIP-based APK,
                    // can't open it, so only the download itself is exercised.
                    file = ("update package " + terminal.get("newVersion").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
                    downloads.add(name);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) out.write(file);
        }
    }

    /** Operator action: the update packages served so far. */
    public static String downloads() {
        synchronized (running) {
            return "downloads " + running.downloads;
        }
    }

    /** Operator action: a terminal as the backend holds it (registration, last position). */
    public static String terminal(String code) {
        synchronized (running) {
            return "terminal " + running.terminals.get(code);
        }
    }

    /** Operator action: activates or deactivates a terminal (a keep-alive of an inactive one gets 302). */
    public static String active(String code, String active) {
        synchronized (running) {
            running.terminals.get(code).addProperty("active", Boolean.parseBoolean(active));
            return "terminal " + code + " active " + active;
        }
    }

    /** Operator action: sets a user's balance, as the operator's back office does. */
    public static String balance(String userName, String amount) {
        synchronized (running) {
            running.users.get(userName).addProperty("balance", Double.parseDouble(amount));
            return "balance " + userName + " " + running.users.get(userName).get("balance");
        }
    }

    // Instant win and lotto 5/90. Instant win: the fast games on sale, each with its ticket price
    // and prize table; a bet of n tickets draws each ticket's win against the table, takes the
    // stakes into the till, pays the wins out of it and stores the tickets. Lotto 5/90: the number
    // game's web page (a stand-in for the game provider's page, served below) places an order
    // under a request guid of its own, which the app then fetches with GetBetOrderData and prints.
    private final java.util.Random draw = new java.util.Random();

    private void registerInstantWin() {
        endpoints.put("/services/epapi/api/fastgames/getretailfastgames", this::fastGames);
        endpoints.put("/services/epapi/api/fastgames/placebet", this::placeFastGameBet);
        endpoints.put("/lotto590/placebet", this::placeNumberGameBet);
    }

    /** The games on sale, in the fields of the app's FastGame. */
    private JsonObject fastGames(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonArray data = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("fastGames")) {
            JsonObject game = new JsonObject();
            for (String key : new String[] {"id", "currencyId", "name", "currencyCode", "description", "typeId", "ticketPrice"}) {
                game.add(key, element.getAsJsonObject().get(key));
            }
            data.add(game);
        }
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    /** numberOfTickets tickets of a game, the stake their price; each ticket's win is drawn. */
    private JsonObject placeFastGameBet(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject game = null;
        for (JsonElement element : seed.getAsJsonArray("fastGames")) {
            if (element.getAsJsonObject().get("id").getAsLong() == call.body.get("fastGameId").getAsLong()) game = element.getAsJsonObject();
        }
        if (game == null) return failure(3001, "Invalid fast game");
        int tickets = call.body.get("numberOfTickets").getAsInt();
        JsonObject limits = seed.getAsJsonObject("metadata").getAsJsonObject("settings").getAsJsonObject("instantWin");
        if (tickets < 1 || tickets > limits.get("maxNumberOfTickets").getAsInt()) return failure(3007, "Over the ticket number limit");
        int price = game.get("ticketPrice").getAsInt();
        if (call.body.get("stake").getAsInt() != tickets * price) return failure(3006, "Invalid stake per ticket");
        int maxWin = 0;
        for (JsonElement row : game.getAsJsonArray("prizeTable")) maxWin = Math.max(maxWin, prize(row.getAsJsonObject()));
        JsonArray placed = new JsonArray();
        int wins = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; i < tickets; i++) {
            JsonObject order = new JsonObject();
            int win = fastGameTicket(game, order);
            wins += win;
            order.addProperty("id", ++lastOrderNumber);
            order.addProperty("orderNumber", String.valueOf(lastOrderNumber));
            order.addProperty("requestGuid", UUID.randomUUID().toString());
            order.addProperty("barcode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000L, 10000000000000L)));
            order.add("barCode", order.get("barcode"));
            order.add("userId", user.get("id"));
            order.add("gameName", game.get("name"));
            order.addProperty("status", win > 0 ? 4 : 3);
            order.addProperty("winStatus", win > 0 ? 2 : 1);
            order.addProperty("orderProd", 11);
            order.addProperty("amount", price);
            order.addProperty("ticketPrice", price);
            order.addProperty("payout", win);
            order.addProperty("maxAmountToWin", maxWin);
            order.add("currencyId", user.getAsJsonObject("currency").get("id"));
            order.add("currencyName", user.getAsJsonObject("currency").get("name"));
            order.addProperty("creationTime", isoDate(now));
            order.addProperty("expiryDate", isoDate(now + 30L * 24 * 3600 * 1000));
            placed.add(order);
        }
        // The wins are paid out of the stakes taken in: only what is left over moves the till.
        JsonObject till = user.deepCopy();
        // Both moves are made on a copy, so the till changes only when both pass. Outside credit
        // mode, a balance of 1000, 3 tickets at 50 and wins of 200 go 1000 → 1150 → 950.
        JsonObject refused = moveTill(till, tickets * price, true);
        if (refused == null && wins > 0) refused = moveTill(till, wins, false);
        if (refused != null) return refused;
        user.add("balance", till.get("balance"));
        book(user, "INSTANT_WIN", tickets * price);
        if (wins > 0) book(user, "INSTANT_WIN_PAYOUT", -wins);
        for (JsonElement order : placed) orders.add(order.getAsJsonObject());
        JsonObject data = new JsonObject();
        data.add("orders", placed.deepCopy());
        JsonObject reply = success();
        reply.add("data", data);
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    private static int prize(JsonObject row) {
        return row.get("prize").getAsInt() * (row.has("multiplier") ? row.get("multiplier").getAsInt() : 1);
    }

    /**
     * Draws a ticket's win against the game's prize table (by weight) and lays the ticket out to
     * show it: the winning numbers (symbols), and a grid of the player's with a prize under each,
     * where only the winning cell, if any, matches. Returns the win; the ticket goes on the order.
     */
    private int fastGameTicket(JsonObject game, JsonObject order) {
        JsonArray table = game.getAsJsonArray("prizeTable");
        int pick = 0;
        for (JsonElement row : table) pick += row.getAsJsonObject().get("weight").getAsInt();
        // The outcome is drawn by weight: weights 70, 25 and 5 give a pick from 0 to 99, and a
        // pick of 80 falls through the first row (80 − 70 = 10) into the second (10 − 25 < 0).
        pick = draw.nextInt(pick);
        JsonObject outcome = null;
        List<Integer> prizes = new ArrayList<>();
        for (JsonElement row : table) {
            pick -= row.getAsJsonObject().get("weight").getAsInt();
            if (outcome == null && pick < 0) outcome = row.getAsJsonObject();
            if (row.getAsJsonObject().get("prize").getAsInt() > 0) prizes.add(row.getAsJsonObject().get("prize").getAsInt());
        }
        int win = prize(outcome);
        boolean symbols = game.has("symbols");
        int columns = game.get("columns").getAsInt(), rows = game.get("rows").getAsInt();
        List<Integer> values = new ArrayList<>();
        for (int v = 1; v <= (symbols ? game.getAsJsonArray("symbols").size() : game.get("maxNumber").getAsInt()); v++) values.add(v);
        java.util.Collections.shuffle(values, draw);
        // The first columns values of the shuffle are the winning numbers, and the grid is filled
        // only from the rest, so a cell shows a winning number only where won is true.
        List<Integer> winning = values.subList(0, columns), others = new ArrayList<>(values.subList(columns, values.size()));
        int winColumn = win > 0 ? draw.nextInt(columns) : -1, winRow = draw.nextInt(rows);
        JsonArray lines = new JsonArray(), winningEvents = new JsonArray(), gameEvents = new JsonArray();
        for (int r = 0; r < rows; r++) gameEvents.add(new JsonArray());
        for (int c = 0; c < columns; c++) {
            java.util.Collections.shuffle(others, draw);
            JsonObject line = new JsonObject();
            line.addProperty("winningNumber", winning.get(c));
            line.addProperty("multiplier", c == winColumn && outcome.has("multiplier") ? outcome.get("multiplier").getAsInt() : 1);
            line.add("gameNumbers", new JsonArray());
            winningEvents.add(symbol(game, winning.get(c)));
            for (int r = 0; r < rows; r++) {
                boolean won = c == winColumn && r == winRow;
                int value = won ? winning.get(c) : others.get(r % others.size());
                JsonObject number = new JsonObject();
                number.addProperty("number", value);
                number.addProperty("prize", won ? outcome.get("prize").getAsInt() : prizes.get(draw.nextInt(prizes.size())));
                line.getAsJsonArray("gameNumbers").add(number);
                JsonObject cell = new JsonObject();
                cell.add("image", symbol(game, value));
                cell.addProperty("prize", won ? win : number.get("prize").getAsInt());
                gameEvents.get(r).getAsJsonArray().add(cell);
            }
            lines.add(line);
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("gameType", game.get("typeId").getAsInt());
        if (symbols) {
            ticket.add("winningEvents", winningEvents);
            ticket.add("gameEvents", gameEvents);
            ticket.add("themeUrl", game.get("themeUrl"));
        } else {
            ticket.add("lines", lines);
        }
        order.add("ticket", ticket);
        order.add("fastGameTicket", ticket);
        return win;
    }

    private static JsonObject symbol(JsonObject game, int code) {
        JsonObject image = new JsonObject();
        image.addProperty("code", code);
        if (game.has("symbols")) image.addProperty("fileName", game.getAsJsonArray("symbols").get(code - 1).getAsString() + ".png");
        return image;
    }

    /** The settings name the game page on this server: the app rewrites the address of its own requests only. */
    private static void absoluteLaunchUrl(JsonObject metadata, Call call) {
        JsonObject lotto = metadata.getAsJsonObject("settings").getAsJsonObject("lotto5_90");
        if (lotto != null) lotto.addProperty("launchUrl", "http://" + call.header("Host") + lotto.get("launchUrl").getAsString());
    }

    /**
     * The game page's order: lines of 1 to 5 distinct numbers from 1 to 90, each staked and priced
     * at its bet's odds, for the user of the page's token and the draw to come; the stake is taken
     * into the till and the order waits under the page's request guid.
     */
    private JsonObject placeNumberGameBet(Call call) {
        String userName = tokens.get(call.body("token"));
        JsonObject user = userName == null ? null : users.get(userName);
        if (user == null) return failure(100, "Invalid user token");
        String requestGuid = call.body("requestGuid");
        for (JsonObject order : orders) {
            if (order.get("requestGuid").getAsString().equals(requestGuid)) return failure(3, "Order already placed");
        }
        JsonObject game = seed.getAsJsonObject("lotto590");
        long every = game.get("drawEveryMinutes").getAsLong() * 60000L;
        long drawTime = (System.currentTimeMillis() / every + 1) * every;
        JsonArray lines = new JsonArray();
        int amount = 0;
        long maxPayout = 0;
        for (JsonElement element : call.body.getAsJsonArray("lines")) {
            JsonArray numbers = element.getAsJsonObject().getAsJsonArray("numbers");
            JsonObject bet = null;
            for (JsonElement candidate : game.getAsJsonArray("bets")) {
                if (candidate.getAsJsonObject().get("picks").getAsInt() == numbers.size()) bet = candidate.getAsJsonObject();
            }
            java.util.Set<Integer> distinct = new java.util.TreeSet<>();
            for (JsonElement number : numbers) distinct.add(number.getAsInt());
            if (bet == null || distinct.size() != numbers.size() || distinct.stream().anyMatch(n -> n < 1 || n > 90)) {
                return failure(2, "Pick 1 to 5 different numbers from 1 to 90");
            }
            int stake = element.getAsJsonObject().get("stake").getAsInt();
            if (stake < game.get("minStake").getAsInt()) return failure(250, "Stake under the minimum bet");
            JsonObject line = new JsonObject();
            line.add("bn", bet.get("name"));
            line.add("sli", numbers);
            line.add("odd", bet.get("odd"));
            line.addProperty("sa", stake);
            line.add("pl", bet.get("picks"));
            line.addProperty("cdt", drawTime);
            lines.add(line);
            amount += stake;
            maxPayout += (long) stake * bet.get("odd").getAsInt();
        }
        if (lines.size() == 0) return failure(2, "Pick 1 to 5 different numbers from 1 to 90");
        if (amount > user.get("maxBet").getAsDouble()) return failure(251, "Stake over the maximum bet");
        JsonObject refused = moveTill(user, amount, true);
        if (refused != null) return refused;
        book(user, "LOTTO_5_90", amount);
        long now = System.currentTimeMillis();
        JsonObject ticket = new JsonObject();
        JsonObject gameName = new JsonObject();
        gameName.add("name", game.get("name"));
        ticket.add("game", gameName);
        ticket.addProperty("drawId", drawTime / every % 1000000L);
        ticket.addProperty("lineNumber", lines.size());
        ticket.add("lines", lines);
        JsonObject order = new JsonObject();
        order.addProperty("id", ++lastOrderNumber);
        order.addProperty("orderNumber", String.valueOf(lastOrderNumber));
        order.addProperty("requestGuid", requestGuid);
        order.addProperty("barcode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000L, 10000000000000L)));
        order.add("userId", user.get("id"));
        order.addProperty("status", 3);
        order.addProperty("winStatus", 0);
        order.addProperty("orderProd", 12);
        order.addProperty("amount", amount);
        order.addProperty("maxPayout", maxPayout);
        order.add("currencyId", user.getAsJsonObject("currency").get("id"));
        order.add("currencyName", user.getAsJsonObject("currency").get("name"));
        order.addProperty("creationTime", isoDate(now));
        order.addProperty("expiryDate", isoDate(now + 30L * 24 * 3600 * 1000));
        order.add("numberGameTicket", ticket);
        orders.add(order);
        JsonObject reply = success();
        reply.addProperty("requestGuid", requestGuid);
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /**
     * Operator action: places a lotto 5/90 order as the game page does, for the logged-in user
     * userName, under the request guid given: numbers comma separated, one line.
     */
    public static String lotto590Bet(String userName, String requestGuid, String numbers, String stake) {
        synchronized (running) {
            JsonObject body = new JsonObject();
            running.tokens.forEach((token, name) -> {
                if (name.equals(userName)) body.addProperty("token", token);
            });
            body.addProperty("requestGuid", requestGuid);
            JsonObject line = new JsonObject();
            line.add("numbers", new JsonArray());
            for (String number : numbers.split(",")) line.getAsJsonArray("numbers").add(Integer.parseInt(number.trim()));
            line.addProperty("stake", Integer.parseInt(stake));
            body.add("lines", new JsonArray());
            body.getAsJsonArray("lines").add(line);
            Call call = new Call();
            call.body = body;
            JsonObject answer = running.placeNumberGameBet(call);
            return answer.get("isSuccessfull").getAsBoolean() ? "lotto 5/90 order placed, request guid " + requestGuid
                    : "lotto 5/90 order refused: " + answer.getAsJsonObject("result").get("errorDescription").getAsString();
        }
    }

    /**
     * Operator action standing for the device's paper: "true" takes the paper out of the
     * device-SDK printer and the Telpo printer (their stand-ins then answer no paper), "false" puts it back.
     */
    public static String paperOut(String out) {
        com.obmelio.ddiinterface.Ddi.setPaperOut(Boolean.parseBoolean(out));
        com.telpo.tps550.api.printer.ThermalPrinter.setPaperOut(Boolean.parseBoolean(out));
        return Boolean.parseBoolean(out) ? "printers: no paper" : "printers: paper in";
    }

    /** The number game's page: numbers and a stake, placed on this server, then handed to the app. */
    private static void lotto590Page(HttpExchange exchange) throws IOException {
        byte[] page = LOTTO_590_PAGE.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    private static final String LOTTO_590_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>Lotto 5/90</title></head>
            <body>
            <h1>Lotto 5/90</h1>
            <p>Pick 1 to 5 numbers from 1 to 90, separated by commas, and a stake.</p>
            <input id="numbers" placeholder="7,42"> <input id="stake" type="number" value="100">
            <button onclick="place()">Place bet</button> <button onclick="Android.dismissWebview()">Close</button>
            <p id="message"></p>
            <script>
            function place() {
              const requestGuid = crypto.randomUUID();
              const line = {numbers: document.getElementById('numbers').value.split(',').map(Number),
                            stake: Number(document.getElementById('stake').value)};
              fetch('/lotto590/PlaceBet', {method: 'POST', headers: {'Content-Type': 'application/json'},
                  body: JSON.stringify({token: new URLSearchParams(location.search).get('token'), requestGuid, lines: [line]})})
                .then(response => response.json())
                .then(answer => {
                  if (answer.isSuccessfull) Android.getOrderForPlaceBet(requestGuid);
                  else document.getElementById('message').textContent = answer.result.errorDescription;
                });
            }
            </script>
            </body></html>
            """;

    // Money: the customers that a cashier deposits to and pays out to, the transfers between them
    // (a customer's online withdraw request, paid out by code), and a ledger of what was paid that
    // the statements and the account reports sum up.
    private final Map<Long, JsonObject> customers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> transfers = new LinkedHashMap<>();
    private final List<JsonObject> ledger = new ArrayList<>();
    private int lastTransferId = 9000;
    private final List<JsonObject> expenses = new ArrayList<>();

    private void registerMoney() {
        for (JsonElement customer : seed.getAsJsonArray("customers")) {
            customers.put(customer.getAsJsonObject().get("userId").getAsLong(), customer.getAsJsonObject());
        }
        for (JsonElement transfer : seed.getAsJsonArray("transfers")) {
            transfers.put(transfer.getAsJsonObject().get("id").getAsInt(), transfer.getAsJsonObject());
        }
        endpoints.put("/services/epapi/finance/validatewithdrawuser", this::validateCustomer);
        endpoints.put("/services/epapi/finance/createdeposit", this::createDeposit);
        endpoints.put("/services/epapi/finance/gettransfers", this::getTransfers);
        endpoints.put("/services/epapi/finance/updatetransfer", this::updateTransfer);
        endpoints.put("/services/epapi/finance/gettransactions", this::getTransactions);
        endpoints.put("/services/epapi/finance/getreports", this::getReports);
        endpoints.put("/mservices/payment/voucher/api/voucher/amount/values", this::voucherAmounts);
        endpoints.put("/mservices/payment/voucher/api/voucher/createvoucherpos", this::createVoucher);
        endpoints.put("/services/epapi/account/getexpensesitems", this::expenseItems);
        endpoints.put("/services/epapi/account/getexpenses", this::getExpenses);
        endpoints.put("/services/epapi/account/saveexpense", this::saveExpense);
        endpoints.put("/services/epapi/finance/getpaymentmethods", call -> {
            if (user(call) == null) return failure(100, "Invalid user token");
            JsonObject reply = success();
            reply.add("data", seed.getAsJsonArray("paymentMethods").deepCopy());
            return reply;
        });
    }

    /** The app's own date text (dd/MM/yyyy HH:mm:ss) and the ISO text of the server's replies. */
    private static Date appDate(String text) {
        try {
            return text == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date isoParse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Written in the JVM's default time zone with no offset, unlike feedUpdate's UTC text;
     * isoParse reads it back in the same zone.
     */
    private static String isoDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    /** A cashier takes money in (a deposit) or hands it out (a payout) against the till. */
    private JsonObject moveTill(JsonObject user, double amount, boolean takenIn) {
        double balance = user.get("balance").getAsDouble();
        boolean creditMode = user.get("isCreditMode").getAsBoolean();
        // Credit mode spends the cashier's prepaid credit; otherwise the till's balance grows up
        // to the credit limit.
        double next = creditMode == takenIn ? balance - amount : balance + amount;
        if (creditMode && takenIn && next <= 0) return failure(400, "Not enough money");
        if (!creditMode && takenIn && next >= user.get("creditLimit").getAsDouble()) return failure(252, "Over credit limit");
        if (!creditMode && !takenIn && next < 0) return failure(400, "Not enough money");
        user.addProperty("balance", next);
        return null;
    }

    private void book(JsonObject user, String type, double amount) {
        JsonObject entry = new JsonObject();
        entry.addProperty("millis", System.currentTimeMillis());
        entry.addProperty("time", isoDate(System.currentTimeMillis()));
        entry.addProperty("type", type);
        entry.addProperty("amount", amount);
        entry.add("userName", user.get("userName"));
        ledger.add(entry);
    }

    private JsonObject validateCustomer(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        String search = call.body("SearchValue");
        for (JsonObject customer : customers.values()) {
            for (String key : new String[] {"userId", "username", "phone"}) {
                if (customer.has(key) && customer.get(key).getAsString().equalsIgnoreCase(search)) {
                    JsonObject reply = success();
                    JsonArray data = new JsonArray();
                    data.add(customer.deepCopy());
                    reply.add("data", data);
                    return reply;
                }
            }
        }
        return failure(501, "User not found");
    }

    private JsonObject createDeposit(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject customer = customers.get(call.body.get("toUserId").getAsLong());
        if (customer == null) return failure(501, "User not found");
        int amount = call.body.get("amount").getAsInt();
        JsonObject refused = moveTill(user, amount, true);
        if (refused != null) return refused;
        customer.addProperty("balance", customer.get("balance").getAsDouble() + amount);
        book(user, "DEPOSIT", amount);
        JsonObject transfer = storeTransfer(user, "PREPAID_DEPOSIT", amount, "D", customer);
        JsonObject reply = success();
        reply.addProperty("amount", amount);
        reply.addProperty("transferId", transfer.get("id").getAsString());
        reply.add("depositCode", transfer.get("code"));
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /**
     * By withdraw code and customer, by id, the open ones addressed to the user, a customer's, or
     * those requested in a date range; of the given request types only, when the filter names
     * them; newest first with sortDesc, at most take.
     */
    private JsonObject getTransfers(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject filter = call.body.has("filter") ? call.body.getAsJsonObject("filter") : new JsonObject();
        Date from = filter.has("fromDate") ? appDate(filter.get("fromDate").getAsString()) : null;
        Date to = filter.has("toDate") ? appDate(filter.get("toDate").getAsString()) : null;
        JsonArray found = new JsonArray();
        for (JsonObject transfer : transfers.values()) {
            boolean match;
            if (filter.has("transferCode")) {
                match = transfer.get("code").getAsString().equals(filter.get("transferCode").getAsString())
                        && transfer.get("userId").getAsString().equals(filter.get("userId").getAsString());
            } else if (filter.has("transferId")) {
                match = transfer.get("id").getAsInt() == filter.get("transferId").getAsInt();
            } else if (filter.has("openOnly") && filter.get("openOnly").getAsBoolean()) {
                match = isOpenFor(transfer, user);
            } else if (filter.has("userId")) {
                match = transfer.get("userId").getAsString().equals(filter.get("userId").getAsString());
            } else {
                Date requested = isoParse(transfer.get("requestTime").getAsString());
                match = from != null && to != null && !requested.before(from) && !requested.after(to);
            }
            if (match && filter.has("transferRequestTypes")) {
                match = filter.getAsJsonArray("transferRequestTypes").contains(transfer.get("requestCodeAttribute"));
            }
            if (match) found.add(transfer.deepCopy());
        }
        if (found.size() == 0 && filter.has("transferCode")) return failure(1003, "Wrong withdraw code");
        JsonArray listed = new JsonArray();
        int take = call.body.has("take") ? call.body.get("take").getAsInt() : found.size();
        boolean newestFirst = call.body.has("sortDesc") && call.body.get("sortDesc").getAsBoolean();
        for (int i = 0; i < found.size() && i < take; i++) listed.add(found.get(newestFirst ? found.size() - 1 - i : i));
        JsonObject reply = success();
        reply.add("transfers", listed);
        return reply;
    }

    /**
     * Approving a pending withdraw request pays its amount out of the till, approving an open
     * transfer addressed to the user credits the user with it; cancelling closes either.
     */
    private JsonObject updateTransfer(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject transfer = transfers.get(call.body.get("transferId").getAsInt());
        if (transfer == null || !transfer.get("responseCodeAttribute").getAsString().equals("PENDING")) {
            return failure(1003, "Wrong withdraw code");
        }
        String response = call.body("responseCodeAttribute");
        if (response.equals("APPROVED") && isOpenFor(transfer, user)) {
            double amount = transfer.get("requestAmount").getAsDouble();
            user.addProperty("balance", user.get("balance").getAsDouble() + amount);
            book(user, transfer.get("requestCodeAttribute").getAsString(), amount);
        } else if (response.equals("APPROVED")) {
            double amount = transfer.get("requestAmount").getAsDouble();
            JsonObject refused = moveTill(user, amount, false);
            if (refused != null) return refused;
            book(user, transfer.get("requestCodeAttribute").getAsString(), -amount);
        }
        transfer.addProperty("responseCodeAttribute", response);
        JsonObject reply = success();
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    private JsonObject getTransactions(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject filter = call.body.getAsJsonObject("filter");
        Date from = appDate(filter.get("fromDate").getAsString());
        Date to = appDate(filter.get("toDate").getAsString());
        JsonArray rows = new JsonArray();
        for (JsonObject entry : ledger) {
            long millis = entry.get("millis").getAsLong();
            // The app's dates are to the second: the last second is taken whole.
            if (entry.get("userName").equals(user.get("userName")) && millis >= from.getTime() && millis < to.getTime() + 1000) {
                JsonObject row = entry.deepCopy();
                row.remove("millis");
                row.remove("userName");
                rows.add(row);
            }
        }
        JsonObject reply = success();
        reply.add("transactions", rows);
        return reply;
    }

    /** The user's ledger summed per day, per week or per month ("Daily", "Weekly", "Monthly"). */
    private JsonObject getReports(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject filter = call.body.getAsJsonObject("filter");
        Date from = appDate(filter.get("dateFrom").getAsString());
        Date to = appDate(filter.get("dateTo").getAsString());
        String period = filter.get("timePeriod").getAsString();
        // Weekly rows are keyed by week-based year and week number ("YYYY-ww"), where the first
        // day of the week follows the JVM's default locale; each row's date is that of its first
        // ledger entry, not the start of its period.
        String pattern = period.equals("Monthly") ? "yyyy-MM-01'T'00:00:00" : period.equals("Weekly") ? "YYYY-ww" : "yyyy-MM-dd'T'00:00:00";
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject entry : ledger) {
            long millis = entry.get("millis").getAsLong();
            if (!entry.get("userName").equals(user.get("userName")) || millis < from.getTime() || millis >= to.getTime() + 1000) continue;
            JsonObject row = rows.computeIfAbsent(new SimpleDateFormat(pattern).format(new Date(millis)), key -> {
                JsonObject fresh = new JsonObject();
                fresh.addProperty("date", isoDate(millis));
                fresh.addProperty("in", 0.0);
                fresh.addProperty("out", 0.0);
                return fresh;
            });
            double amount = entry.get("amount").getAsDouble();
            String column = amount >= 0 ? "in" : "out";
            row.addProperty(column, row.get(column).getAsDouble() + Math.abs(amount));
        }
        JsonArray reports = new JsonArray();
        rows.values().forEach(reports::add);
        JsonObject reply = success();
        reply.add("reports", reports);
        return reply;
    }

    // Cashbox: the prepaid cards a cashier sells, tops up and pays out by code, the deposits kept
    // as transfers that the deposit dialog finds and reprints, the open transfers addressed to a
    // user, and the mobile-money payments of the payments pages.
    private final Map<String, JsonObject> prepaidCards = new LinkedHashMap<>();
    private long lastPrepaidUserId = 600;

    private void registerCashbox() {
        for (JsonElement card : seed.getAsJsonArray("prepaidUsers")) {
            prepaidCards.put(card.getAsJsonObject().get("prePaidCode").getAsString(), card.getAsJsonObject());
            lastPrepaidUserId = Math.max(lastPrepaidUserId, card.getAsJsonObject().get("userId").getAsLong());
        }
        endpoints.put("/services/epapi/user/getprepaiduser", this::getPrepaidUser);
        endpoints.put("/services/epapi/authentication/registerordepositprepaiduser", this::registerOrDepositPrepaid);
        endpoints.put("/services/epapi/api/dynamic/execute/sport/cashboxprepaidwithdraw", this::prepaidWithdraw);
        endpoints.put("/services/epapi/bet/reprintdeposit", this::reprintDeposit);
        endpoints.put("/services/epapi/finance/createtransfer", this::createTransfer);
    }

    /** A new pending transfer of the user's, to the customer when one is given; its code is prefix + id. */
    private JsonObject storeTransfer(JsonObject user, String type, double amount, String prefix, JsonObject customer) {
        JsonObject transfer = new JsonObject();
        transfer.addProperty("id", ++lastTransferId);
        transfer.addProperty("code", prefix + lastTransferId);
        transfer.addProperty("userId", (customer != null ? customer.get("userId") : user.get("id")).getAsString());
        transfer.add("fromUserId", user.get("id"));
        transfer.addProperty("requestAmount", amount);
        transfer.addProperty("requestCodeAttribute", type);
        transfer.addProperty("requestComments", "");
        transfer.addProperty("mustApprove", false);
        transfer.addProperty("requestTime", isoDate(System.currentTimeMillis()));
        transfer.addProperty("responseCodeAttribute", "PENDING");
        JsonObject from = new JsonObject();
        from.add("firstName", user.get("firstName"));
        JsonObject to = new JsonObject();
        to.add("firstName", (customer != null ? customer : user).get("firstName"));
        transfer.add("fromUser", from);
        transfer.add("toUser", to);
        transfers.put(lastTransferId, transfer);
        return transfer;
    }

    /** A pending transfer addressed to the user, which the user approves or cancels. */
    private static boolean isOpenFor(JsonObject transfer, JsonObject user) {
        return transfer.get("responseCodeAttribute").getAsString().equals("PENDING") && transfer.has("toUserId")
                && transfer.get("toUserId").getAsString().equals(user.get("id").getAsString());
    }

    private JsonArray openTransfersIds(JsonObject user) {
        JsonArray ids = new JsonArray();
        for (JsonObject transfer : transfers.values()) {
            if (isOpenFor(transfer, user)) ids.add(transfer.get("id"));
        }
        return ids;
    }

    private static JsonObject prepaidData(JsonObject card) {
        JsonObject data = new JsonObject();
        data.add("userId", card.get("userId"));
        data.add("pendingBets", card.get("pendingBets"));
        data.add("balanceAmount", card.get("balance"));
        data.add("cardAmount", card.get("cardAmount"));
        return data;
    }

    /**
     * A prepaid card by its code: without a pin its data, or 803 when the card has a pin; with the
     * card's pin its data as a list.
     */
    private JsonObject getPrepaidUser(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject card = prepaidCards.get(call.body("PrePaidCode"));
        String pin = call.body("PinCode");
        String cardPin = card == null || card.get("pinCode").isJsonNull() ? null : card.get("pinCode").getAsString();
        if (card == null || (pin != null && !pin.equals(cardPin))) return failure(800, "Prepaid code not exists");
        if (pin == null && cardPin != null) return failure(803, "Security code required");
        JsonObject reply = success();
        if (pin == null) {
            reply.add("data", prepaidData(card));
        } else {
            JsonArray data = new JsonArray();
            data.add(prepaidData(card));
            reply.add("data", data);
        }
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** Tops up the card of the given phone, or sells a new card; the amount goes into the till. */
    private JsonObject registerOrDepositPrepaid(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        int amount = call.body.get("depositAmount").getAsInt();
        if (amount <= 0) return failure(806, "Amount under the minimum");
        String phone = call.body("Phone");
        JsonObject card = null;
        for (JsonObject known : prepaidCards.values()) {
            if (phone != null && phone.equals(known.get("phone").getAsString())) card = known;
        }
        JsonObject refused = moveTill(user, amount, true);
        if (refused != null) return refused;
        if (card == null) {
            card = new JsonObject();
            card.addProperty("userId", ++lastPrepaidUserId);
            card.addProperty("prePaidCode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000000L, 10000000000000000L)));
            card.add("pinCode", null);
            card.addProperty("phone", phone == null ? "" : phone);
            card.addProperty("balance", 0.0);
            card.addProperty("cardAmount", 0.0);
            card.addProperty("pendingBets", 0);
            prepaidCards.put(card.get("prePaidCode").getAsString(), card);
        }
        card.addProperty("balance", card.get("balance").getAsDouble() + amount);
        card.addProperty("cardAmount", card.get("cardAmount").getAsDouble() + amount);
        book(user, "PREPAID_DEPOSIT", amount);
        JsonObject reply = success();
        reply.add("userId", card.get("userId"));
        reply.add("prePaidCode", card.get("prePaidCode"));
        reply.add("newAmount", card.get("balance"));
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** Pays a card's balance out of the till; the card is then empty, so it is paid once. */
    private JsonObject prepaidWithdraw(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject card = prepaidCards.get(call.body("PrepaidCode"));
        String pin = call.body("PinCode");
        if (card == null) return failure(800, "Prepaid code not exists");
        if (!card.get("pinCode").isJsonNull() && !card.get("pinCode").getAsString().equals(pin)) return failure(803, "Security code required");
        double amount = call.body.get("WithdrawAmount").getAsDouble();
        if (amount <= 0 || amount > card.get("balance").getAsDouble()) return failure(400, "Not enough money");
        JsonObject refused = moveTill(user, amount, false);
        if (refused != null) return refused;
        card.addProperty("balance", card.get("balance").getAsDouble() - amount);
        book(user, "PREPAID_WITHDRAW", -amount);
        JsonObject reply = success();
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** A deposit's receipt printed again: a deposit transfer that this user made. */
    private JsonObject reprintDeposit(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject transfer = call.body.has("transferId") && !call.body.get("transferId").isJsonNull()
                ? transfers.get(call.body.get("transferId").getAsInt()) : null;
        if (transfer == null || !transfer.get("requestCodeAttribute").getAsString().equals("PREPAID_DEPOSIT")
                || !transfer.get("fromUserId").equals(user.get("id"))) {
            return failure(201, "Deposit not found");
        }
        transfer.addProperty("reprints", transfer.has("reprints") ? transfer.get("reprints").getAsInt() + 1 : 1);
        JsonObject reply = success();
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** A mobile-money payment (send or collect) of the user's, kept with the transfers. */
    private JsonObject createTransfer(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        double amount = call.body.get("requestAmount").getAsDouble();
        if (amount <= 0) return failure(806, "Amount under the minimum");
        JsonObject transfer = storeTransfer(user, call.body("requestCodeAttribute"), amount, "P", null);
        transfer.add("phoneNumber", call.body.get("phoneNumber"));
        if (call.body.has("requestComments")) transfer.add("requestComments", call.body.get("requestComments"));
        JsonObject reply = success();
        reply.add("transferId", transfer.get("id"));
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** The voucher values a terminal sells. */
    private JsonObject voucherAmounts(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonObject reply = success();
        reply.add("data", seed.getAsJsonArray("voucherAmounts").deepCopy());
        return reply;
    }

    /** Selling a voucher takes its value into the till, as a deposit does. */
    private JsonObject createVoucher(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        double amount = call.body.get("amount").getAsDouble();
        JsonObject refused = moveTill(user, amount, true);
        if (refused != null) return refused;
        book(user, "VOUCHER", amount);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("voucherCode", UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
        voucher.addProperty("serialNo", String.valueOf(++lastTransferId));
        voucher.addProperty("voucherValue", amount);
        voucher.add("voucherCurrency", user.getAsJsonObject("currency").get("name"));
        voucher.addProperty("createdDate", isoDate(System.currentTimeMillis()));
        voucher.addProperty("expireDate", isoDate(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        JsonArray vouchers = new JsonArray();
        vouchers.add(voucher);
        JsonObject data = new JsonObject();
        data.add("vouchers", vouchers);
        JsonObject reply = success();
        reply.add("data", data);
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    private JsonObject expenseItems(Call call) {
        if (user(call) == null) return failure(100, "Invalid user token");
        JsonObject data = new JsonObject();
        data.add("Items", seed.getAsJsonArray("expenseItems").deepCopy());
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    private JsonObject getExpenses(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonArray mine = new JsonArray();
        for (JsonObject expense : expenses) {
            if (expense.get("userName").equals(user.get("userName"))) mine.add(expense.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("Expenses", mine);
        JsonObject reply = success();
        reply.add("data", data);
        return reply;
    }

    /** A new expense of a catalogue item waits for approval; a pending one can be cancelled. */
    private JsonObject saveExpense(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        String now = isoDate(System.currentTimeMillis());
        if (call.body.has("Id") && !call.body.get("Id").isJsonNull()) {
            for (JsonObject expense : expenses) {
                if (expense.get("Id").getAsLong() == call.body.get("Id").getAsLong()) {
                    expense.addProperty("StatusName", "Cancelled");
                    expense.addProperty("StatusChangedDateTime", now);
                    expense.add("Comment", call.body.get("Comment"));
                    return success();
                }
            }
            return failure(1000, "Expense not found");
        }
        for (JsonElement element : seed.getAsJsonArray("expenseItems")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("Id").getAsLong() == call.body.get("ItemId").getAsLong()) {
                JsonObject expense = new JsonObject();
                expense.addProperty("Id", expenses.size() + 1);
                expense.add("ItemName", item.get("Name"));
                expense.add("CategoryName", item.get("CategoryName"));
                expense.add("Description", call.body.get("Description"));
                expense.add("Units", call.body.has("Units") ? call.body.get("Units") : null);
                expense.add("Amount", call.body.get("Amount"));
                expense.addProperty("StatusName", "Pending");
                expense.addProperty("CreatedDateTime", now);
                expense.addProperty("AssignTime", now);
                expense.addProperty("Comment", "");
                expense.add("userName", user.get("userName"));
                expenses.add(expense);
                return success();
            }
        }
        return failure(1000, "Unknown expense item");
    }

    // Payout, cancel, turbo cashout and reprint of a stored sport ticket. The operator's settle
    // gives an event its final score: the bets on it of the sold tickets win or lose by their odd,
    // and a ticket is lost with one lost bet and won when all its bets are won.
    private void registerPayout() {
        endpoints.put("/services/epapi/bet/dopayout", this::doPayout);
        endpoints.put("/services/epapi/metadata/getcancelreasontypes", call -> {
            if (user(call) == null) return failure(100, "Invalid user token");
            JsonObject reply = success();
            reply.add("cancelReasonTypes", seed.getAsJsonArray("cancelReasonTypes").deepCopy());
            return reply;
        });
        endpoints.put("/services/epapi/bet/cancelorder", this::cancelOrder);
        endpoints.put("/services/epapi/api/settings/getcashoutrules", call -> {
            if (user(call) == null) return failure(100, "Invalid user token");
            JsonObject data = new JsonObject();
            data.add("rules", seed.getAsJsonArray("cashoutRules").deepCopy());
            JsonObject reply = success();
            reply.add("data", data);
            return reply;
        });
        endpoints.put("/services/epapi/api/bet/getturbocashout", this::turboCashout);
        endpoints.put("/services/epapi/api/bet/executeturbocashout", this::executeCashout);
        endpoints.put("/services/epapi/bet/reprintorder", this::reprintOrder);
    }

    /** Operator action: the event's final score, e.g. "2-1"; the event leaves the offer. */
    public static String settle(String eventId, String score) {
        synchronized (running) {
            return running.settleEvent(Long.parseLong(eventId), score);
        }
    }

    private String settleEvent(long eventId, String score) {
        if (!eventChanged.containsKey(eventId)) return "no event " + eventId;
        // The score may use either - or :, so "2-1" and "2:1" both give home 2 and away 1.
        String[] goals = score.split("[-:]");
        int home = Integer.parseInt(goals[0]), away = Integer.parseInt(goals[1]);
        int won = 0, lost = 0;
        for (JsonObject order : orders) {
            // Only sold sport tickets are settled, those with status 3 and orderProd 1 or 2; pool,
            // lotto, instant-win and 5/90 tickets are skipped.
            if (order.get("status").getAsInt() != 3 || order.get("orderProd").getAsInt() > 2) continue;
            boolean pending = false, lose = false;
            double odds = 1;
            for (JsonElement element : order.getAsJsonArray("orderRows").get(0).getAsJsonObject().getAsJsonArray("bets")) {
                JsonObject bet = element.getAsJsonObject();
                JsonObject bt = bet.getAsJsonObject("event").getAsJsonArray("bts").get(0).getAsJsonObject();
                JsonObject odd = bt.getAsJsonArray("odds").get(0).getAsJsonObject();
                int result = bet.getAsJsonObject("event").get("ck").getAsLong() != eventId ? 0
                        : result(odd.get("name").getAsString(), bt.getAsJsonObject("data").get("line"), home, away);
                if (result != 0) {
                    bet.addProperty("winStatus", result);
                    bet.addProperty("betInfo", home + ":" + away + " FT");
                }
                int status = bet.get("winStatus").getAsInt();
                pending |= status == 0;
                lose |= status == 1;
                if (status == 2) odds *= odd.get("price").getAsDouble();
            }
            // A ticket is lost as soon as one bet is lost, even while others are open, and is won
            // once none is open: two won bets at 1.8 and 2.0 on a stake of 100 pay 360, capped at
            // maxPayout.
            if (lose || !pending) {
                order.addProperty("winStatus", lose ? 1 : 2);
                double bonus = order.has("bonusAmount") ? order.get("bonusAmount").getAsDouble() : 0;
                order.addProperty("payout", lose ? 0 : Math.min(round((order.get("amount").getAsDouble() + bonus) * odds), order.get("maxPayout").getAsDouble()));
                if (lose) lost++; else won++;
            }
        }
        for (JsonObject event : events) {
            if (event.get("id").getAsLong() == eventId) {
                event.addProperty("st", 2);
                lastChange = System.currentTimeMillis();
                eventChanged.put(eventId, lastChange);
            }
        }
        return "settled event " + eventId + " " + home + "-" + away + ": " + won + " ticket(s) won, " + lost + " lost";
    }

    /** A bet's status at this score by its odd (1X2, winner, over/under a line): 2 won, 1 lost, 0 another odd, left open. */
    private static int result(String odd, JsonElement line, int home, int away) {
        boolean won;
        switch (odd) {
            case "1": won = home > away; break;
            case "X": won = home == away; break;
            case "2": won = away > home; break;
            case "Over": won = home + away > line.getAsDouble(); break;
            case "Under": won = home + away < line.getAsDouble(); break;
            default: return 0;
        }
        return won ? 2 : 1;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private JsonObject orderById(JsonElement id) {
        for (JsonObject order : orders) {
            if (order.get("id").getAsLong() == id.getAsLong()) return order;
        }
        return null;
    }

    /**
     * The stored ticket as the payout dialog reads it: its payout (the potential one while open),
     * whether it can be paid out (won, sold, in the selling terminal's branch if it names one), cancelled (open,
     * until cancelTicketMinutes after its sale) and reprinted (sold).
     */
    private JsonObject ticket(JsonObject order, Call call) {
        JsonObject ticket = order.deepCopy();
        ticket.remove("reprintedBarcodes");
        int status = order.get("status").getAsInt(), winStatus = order.get("winStatus").getAsInt();
        JsonObject terminal = terminal(call);
        ticket.addProperty("branchAllowToPayout", !order.has("branchId") || terminal != null && terminal.getAsJsonObject("branch").get("id").equals(order.get("branchId")));
        ticket.add("payout", order.has("payout") ? order.get("payout") : order.has("maxPayout") ? order.get("maxPayout") : new JsonPrimitive(0));
        ticket.addProperty("isPayoutPossibile", status == 3 && (winStatus == 2 || winStatus == 3));
        ticket.addProperty("isReprintable", status == 3);
        long sold = isoParse(order.get("creationTime").getAsString()).getTime();
        ticket.addProperty("cancelTimePossibile", status == 3 && winStatus == 0
                ? isoDate(sold + seed.get("cancelTicketMinutes").getAsLong() * 60000L) : null);
        return ticket;
    }

    /** A won ticket is paid out once, from the till, in the branch that sold it. */
    private JsonObject doPayout(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        for (JsonObject order : orders) {
            if (!order.get("barcode").getAsString().equals(call.body("barcode"))) continue;
            JsonObject ticket = ticket(order, call);
            if (!ticket.get("isPayoutPossibile").getAsBoolean() || !ticket.get("branchAllowToPayout").getAsBoolean()) {
                return failure(202, "Order can't be paid out");
            }
            double payout = ticket.get("payout").getAsDouble();
            JsonObject refused = moveTill(user, payout, false);
            if (refused != null) return refused;
            book(user, "PAYOUT", -payout);
            order.addProperty("status", 4);
            JsonObject reply = success();
            reply.add("userInfo", userInfo(user));
            return reply;
        }
        return failure(201, "Order not found");
    }

    /** An open ticket within its cancel time is cancelled with a reason; its stake goes back. */
    private JsonObject cancelOrder(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject order = orderById(call.body.get("orderId"));
        if (order == null) return failure(201, "Order not found");
        JsonElement until = ticket(order, call).get("cancelTimePossibile");
        if (until.isJsonNull() || isoParse(until.getAsString()).before(new Date())) return failure(200, "Order can't be cancelled");
        double stake = order.get("amount").getAsDouble();
        JsonObject refused = moveTill(user, stake, false);
        if (refused != null) return refused;
        book(user, "CANCEL", -stake);
        order.addProperty("status", 6);
        order.addProperty("payout", 0.0);
        order.add("cancelReason", call.body.get("cancelReason"));
        order.add("cancelReasonTypeId", call.body.get("cancelReasonTypeId"));
        JsonObject reply = success();
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** Whether a price keeps within a rule's optional bounds PREFIXMinOddsPerSelection and PREFIXMaxOddsPerSelection. */
    private static boolean within(JsonObject rule, String prefix, double price) {
        JsonElement min = rule.get(prefix + "MinOddsPerSelection"), max = rule.get(prefix + "MaxOddsPerSelection");
        return (min == null || min.isJsonNull() || price >= min.getAsDouble()) && (max == null || max.isJsonNull() || price <= max.getAsDouble());
    }

    /** The settings' tax rate in percent on a product's profit: the first tax of the product, its tier of that profit. */
    private double taxRate(int orderProd, double profit) {
        if (profit < 0) return 0;
        for (JsonElement element : seed.getAsJsonObject("metadata").getAsJsonArray("taxes")) {
            JsonObject tax = element.getAsJsonObject();
            if (tax.get("ProductTypeId").getAsInt() != orderProd) continue;
            for (JsonElement tier : tax.getAsJsonArray("TaxTiers")) {
                double floor = tier.getAsJsonObject().get("TaxProfitFloor").getAsDouble(), ceiling = tier.getAsJsonObject().get("TaxProfitCeiling").getAsDouble();
                // A ceiling of 0 means the tier has no upper bound.
                if (profit >= floor && (profit < ceiling || ceiling == 0)) return tier.getAsJsonObject().get("Rate").getAsDouble();
            }
            return 0;
        }
        return 0;
    }

    /**
     * The turbo cashout offer for an open ticket by the first cashout rule that takes it: the stake
     * times, per selection, its placed over its current price less the fee; none above the
     * settings' odds threshold, while an event, bet type or odd is closed, or outside the rule.
     */
    private JsonObject cashoutOffer(JsonObject order, JsonObject user) {
        if (order.get("status").getAsInt() != 3 || order.get("winStatus").getAsInt() != 0 || order.get("orderProd").getAsInt() > 2) return null;
        JsonArray bets = order.getAsJsonArray("orderRows").get(0).getAsJsonObject().getAsJsonArray("bets");
        double threshold = seed.getAsJsonObject("metadata").getAsJsonArray("cashoutConfiguration").get(0).getAsJsonObject().get("oddsThreshold").getAsDouble();
        double stake = order.get("amount").getAsDouble();
        rules:
        for (JsonElement element : seed.getAsJsonArray("cashoutRules")) {
            JsonObject rule = element.getAsJsonObject();
            if (!rule.getAsJsonArray("currencies").contains(new JsonPrimitive(user.getAsJsonObject("currency").get("id").getAsInt()))
                    || bets.size() < rule.get("minSelections").getAsInt() || bets.size() > rule.get("maxSelections").getAsInt()) continue;
            boolean fixed = rule.get("feeType").getAsInt() == 1;
            double fee = 1 - rule.get("fee").getAsDouble() / 100, odds = 1;
            for (JsonElement bet : bets) {
                JsonObject event = bet.getAsJsonObject().getAsJsonObject("event");
                JsonObject bt = event.getAsJsonArray("bts").get(0).getAsJsonObject();
                JsonObject odd = bt.getAsJsonArray("odds").get(0).getAsJsonObject();
                JsonObject selection = new JsonObject();
                selection.add("eventId", event.get("ck"));
                selection.add("betTypeId", bt.getAsJsonObject("data").get("id"));
                selection.add("oddName", odd.get("name"));
                JsonObject[] found = selected(selection);
                if (found == null || found[0].get("st").getAsInt() > 1 || found[1].get("s").getAsInt() > 1 || found[2].get("s").getAsInt() > 1
                        || !rule.getAsJsonArray("betTypes").contains(found[1].get("id"))) continue rules;
                double placed = odd.get("price").getAsDouble(), current = found[2].get("p").getAsDouble();
                if (!within(rule, "orig", placed) || !within(rule, "cashOut", current)) continue rules;
                // With a percent fee, each selection multiplies in placed / current less the fee:
                // placed 2.0, current 1.6 and a 5 percent fee give 1.1875, so a stake of 100 gives
                // a nakedPayout of 118.75. With a fixed fee (feeType 1), the fee is taken once
                // from the product instead.
                odds *= placed / current * (fixed ? 1 : fee);
            }
            if (odds > threshold) continue;
            double naked = Math.min(round(odds * (fixed ? fee : 1) * stake), rule.get("maxCashOutAmount").getAsDouble());
            double rate = taxRate(order.get("orderProd").getAsInt(), naked - stake);
            // Tax is charged on the profit over the stake: 118.75 at 10 percent gives 18.75 × 0.10
            // = 1.875, rounded to 1.88, for a net of 116.87; a payout below the stake gets a rate
            // of 0.
            double tax = round((naked - stake) * rate / 100);
            JsonObject offer = new JsonObject();
            offer.add("orderId", order.get("id"));
            offer.addProperty("errorCode", 0);
            offer.addProperty("nakedPayout", naked);
            offer.addProperty("tax", Math.max(tax, 0));
            offer.addProperty("taxPercent", rate + "%");
            offer.addProperty("netPayout", round(naked - Math.max(tax, 0)));
            return offer;
        }
        return null;
    }

    private JsonObject turboCashout(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonArray offers = new JsonArray();
        for (JsonElement id : call.body.getAsJsonArray("orderIds")) {
            JsonObject order = orderById(id);
            JsonObject offer = order == null ? null : cashoutOffer(order, user);
            if (offer == null) {
                offer = new JsonObject();
                offer.add("orderId", id);
                offer.addProperty("errorCode", 1504);
            }
            offers.add(offer);
        }
        JsonObject reply = success();
        reply.add("cashoutOffers", offers);
        return reply;
    }

    /** The offer is taken once, at its current value (1505 with the new figures when it moved); the till pays it. */
    private JsonObject executeCashout(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject order = orderById(call.body.get("orderId"));
        JsonObject offer = order == null ? null : cashoutOffer(order, user);
        if (offer == null) return failure(1504, "Order is not eligible for cash out");
        double netPayout = offer.get("netPayout").getAsDouble();
        if (netPayout != call.body.get("netPayout").getAsDouble()) {
            JsonObject reply = failure(1505, "Cash out amount changed");
            for (String key : new String[] {"netPayout", "nakedPayout", "tax", "taxPercent"}) reply.add(key, offer.get(key));
            return reply;
        }
        JsonObject refused = moveTill(user, netPayout, false);
        if (refused != null) return refused;
        book(user, "CASHOUT", -netPayout);
        order.addProperty("status", 4);
        order.addProperty("winStatus", 6);
        order.addProperty("payout", netPayout);
        JsonObject reply = success();
        reply.add("userInfo", userInfo(user));
        return reply;
    }

    /** A sold ticket is reprinted under a new barcode; the old one then answers 203. */
    private JsonObject reprintOrder(Call call) {
        JsonObject user = user(call);
        if (user == null) return failure(100, "Invalid user token");
        JsonObject order = orderById(call.body.get("orderId"));
        if (order == null) return failure(201, "Order not found");
        if (order.get("status").getAsInt() != 3) return failure(200, "Order can't be reprinted");
        if (!order.has("reprintedBarcodes")) order.add("reprintedBarcodes", new JsonArray());
        order.getAsJsonArray("reprintedBarcodes").add(order.get("barcode"));
        order.addProperty("barcode", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000L, 10000000000000L)));
        JsonObject reply = success();
        reply.add("barCode", order.get("barcode"));
        reply.add("userInfo", userInfo(user));
        return reply;
    }
}
