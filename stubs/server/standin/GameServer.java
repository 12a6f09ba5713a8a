// Stand-in for the quiz game's server (REST API under /api/v2/), plain Java on 127.0.0.1 for tests
// and manual runs. Not the real server: every reply is built from what the app has sent, kept in
// memory, and from its own small question file (questions.json beside this class). Accounts are
// never made VIP or paid by it; only the test hooks below change that state.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.Http.Request;
import standin.State.Account;
import standin.State.Game;
import standin.State.GameQ;
import standin.State.Invite;
import standin.State.Question;
import standin.State.Theme;
import standin.State.Tourney;

public class GameServer {
    /** Questions in one game: the app's wheel has 12 places. */
    public static final int GAME_SIZE = 12;
    /** Points that end a plain game. */
    public static final int WIN_SCORE = 6;

    private static final Gson GSON = new Gson();

    private interface Handler {
        JsonElement run(Request r, Matcher m) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        final boolean open;

        Route(String method, String path, Handler handler, boolean open) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
            this.open = open;
        }
    }

    private final State s = new State();
    private final Views v = new Views(s);
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private int outage;
    private String outagePath;
    private final Http http;
    private final TourneySocket socket;

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private GameServer() throws IOException {
        load();
        // A public tourney running from the start, as on a live server (the home lists it).
        newTourney("Кубок недели", s.theme(1));
        routes();
        http = new Http(this::handle);
        socket = new TourneySocket(this);
    }

    public String url() { return "http://127.0.0.1:" + http.port(); }

    public int port() { return http.port(); }

    /** ws://host:port of the tourney WebSocket, for the system property chgk.ws.endpoint. */
    public String wsEndpoint() { return "ws://127.0.0.1:" + socket.getPort(); }

    public void stop() {
        http.stop();
        socket.close();
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer g = start();
        System.out.println(g.url());
        System.out.println(g.wsEndpoint());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    private synchronized Http.Reply handle(Request r) {
        requests.add(r.method + " " + r.target);
        if (outage != 0 && (outagePath == null || r.path.startsWith(outagePath))) {
            if (outage < 0) return null;
            return Http.Reply.json(outage, detail("Outage"));
        }
        if (r.path.startsWith("media/")) {
            byte[] b = s.media.get(r.path);
            return b == null ? Http.Reply.json(404, detail("Not found")) : new Http.Reply(200, "application/octet-stream", b);
        }
        r.me = auth(r.headers.get("authorization"));
        for (Route rt : routes) {
            if (!rt.method.equals(r.method)) continue;
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches()) continue;
            if (!rt.open && r.me == null) return Http.Reply.json(401, detail("Unauthorized"));
            try {
                return Http.Reply.json(200, GSON.toJson(rt.handler.run(r, m)));
            } catch (Http.Error e) {
                return Http.Reply.json(e.status, detail(e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                return Http.Reply.json(500, detail(String.valueOf(e)));
            }
        }
        System.err.println("standin: no route for " + r.method + " " + r.target);
        return Http.Reply.json(404, detail("No route"));
    }

    private Account auth(String header) {
        if (header == null || !header.startsWith("ApiKey ")) return null;
        // Only the text after the last colon is checked as the key, and the user name in the
        // "ApiKey name:key" form is ignored. Tastypie's ApiKeyAuthentication instead looks the
        // user up by that name and checks the key against that user.
        String key = header.substring(header.lastIndexOf(':') + 1).trim();
        for (Account a : s.accounts.values()) if (key.equals(a.apiKey)) return a;
        return null;
    }

    private static String detail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return GSON.toJson(o);
    }

    private void on(String method, String path, Handler h) { routes.add(new Route(method, path, h, false)); }

    private void open(String method, String path, Handler h) { routes.add(new Route(method, path, h, true)); }

    private static int id(Matcher m) { return Integer.parseInt(m.group(1)); }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return o;
    }

    private static JsonObject result(JsonElement result) {
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** A Tastypie-style page: offset and limit from the query (limit 20 by default, 0 for all). */
    private static JsonObject page(List<JsonObject> items, Request r) {
        // A negative offset is clamped to 0 here, and a negative limit returns every item, as 0
        // does. Tastypie's paginator rejects either with a 400 Bad Request.
        int offset = Math.max(r.qi("offset", 0), 0), limit = r.qi("limit", 20);
        int end = limit <= 0 ? items.size() : Math.min(items.size(), offset + limit);
        JsonArray objects = new JsonArray();
        for (int i = offset; i < end; i++) objects.add(items.get(i));
        // The meta holds only limit, offset and total_count. Tastypie's paginator also adds next
        // and previous page URIs, which this stub leaves out.
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", items.size());
        JsonObject o = ok();
        o.add("meta", meta);
        o.add("objects", objects);
        return o;
    }

    private int next(String kind) { return counters.merge(kind, 1, Integer::sum); }

    private static <T> T found(T t) {
        if (t == null) throw new Http.Error(404, "Not found");
        return t;
    }

    private Account account(Matcher m) { return found(s.accounts.get(id(m))); }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The trailing number of an id or resource URI ("5", "/api/v2/city/5/"), or null. */
    static Integer idOf(String value) {
        if (value == null) return null;
        Matcher m = Pattern.compile("(\\d+)/?$").matcher(value.trim());
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    static String normalize(String answer) {
        return answer == null ? "" : answer.trim().toLowerCase(Locale.ROOT).replace('ё', 'е').replaceAll("\\s+", " ");
    }

    // ---------------------------------------------------------------------------------------------
    // Routes (paths arrive normalized: no "api/v2/" prefix, no slash at either end)

    private void routes() {
        // start-up
        open("GET", "adv", (r, m) -> {
            JsonObject o = ok();
            o.add("objects", Views.array(s.advs, v::adv));
            return o;
        });
        open("GET", "sponsor_banner", (r, m) -> {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            JsonObject sp = v.sponsor(idOf(r.q("sponsor_adv")));
            if (sp != null) a.add(sp);
            o.add("objects", a);
            return o;
        });
        open("POST", "account/login_anonymous", (r, m) -> {
            Account a = newAccount(null, null, null);
            a.fcmId = r.part("fcm_id");
            return login(a);
        });
        on("POST", "account/upload_avatar", (r, m) -> {
            Http.Part p = r.parts().get("avatar");
            if (p == null) return fail(1, "No avatar");
            r.me.avatars.add(p.data);
            r.me.avatar = "/media/avatar/" + r.me.id + "_" + r.me.avatars.size() + ".jpg";
            s.media.put(r.me.avatar.substring(1), p.data);
            JsonObject res = new JsonObject();
            res.addProperty("avatar_src", r.me.avatar);
            return result(res);
        });
        on("GET", "account/server_time", (r, m) -> result(GSON.toJsonTree(Views.now())));
        on("GET", "account/(\\d+)", (r, m) -> {
            Account a = account(m);
            restoreGames(a);
            return v.account(a, a == r.me);
        });
        on("PATCH", "account/(\\d+)", (r, m) -> updateAccount(r, account(m)));
        on("GET", "game/(\\d+)", (r, m) -> v.game(found(s.game(id(m)))));
        on("DELETE", "game/(\\d+)", (r, m) -> {
            Game g = found(s.game(id(m)));
            if (g.accountId != r.me.id) throw new Http.Error(404, "Not found");
            abandon(g);
            return ok();
        });

        // accounts
        open("POST", "account/register", (r, m) -> {
            JsonObject b = r.json();
            if (byEmail(str(b, "email")) != null) return fail(1, "E-mail already registered");
            return login(newAccount(str(b, "username"), str(b, "email"), str(b, "password")));
        });
        open("POST", "account/login", (r, m) -> {
            JsonObject b = r.json();
            Account a = byEmail(str(b, "email"));
            if (a == null || a.password == null || !a.password.equals(str(b, "password"))) return fail(2, "Wrong e-mail or password");
            return login(a);
        });
        open("POST", "account/login_social", (r, m) -> {
            String provider = r.part("provider"), uid = r.part("uid");
            if (provider == null || uid == null) return fail(6, "No social account");
            for (Account a : s.accounts.values()) if (provider.equals(a.provider) && uid.equals(a.uid)) return login(a);
            // A first social log-in from an anonymous session (its ApiKey sent) joins that account.
            Account a = r.me != null && r.me.anonymous ? r.me : newAccount(r.part("name"), r.part("email"), null);
            if (a == r.me) {
                if (r.part("name") != null) a.username = r.part("name");
                a.email = r.part("email");
                a.anonymous = false;
            }
            a.provider = provider;
            a.uid = uid;
            return login(a);
        });
        open("POST", "account/recovery_pass_request", (r, m) -> {
            Account a = byEmail(str(r.json(), "email"));
            if (a == null) return fail(1, "Unknown e-mail");
            JsonObject res = new JsonObject();
            res.addProperty("user_id", String.valueOf(a.id));
            return result(res);
        });
        on("GET", "account/logout", (r, m) -> ok());
        on("POST", "account/geo", (r, m) -> {
            JsonObject b = r.json();
            r.me.latitude = str(b, "latitude");
            r.me.longitude = str(b, "longitude");
            return ok();
        });
        on("POST", "account/device_register", (r, m) -> {
            r.me.fcmId = str(r.json(), "fcm_id");
            return ok();
        });
        open("POST", "account/rate_feedback", (r, m) -> note("rate_feedback", r));
        on("POST", "account/social_invite", (r, m) -> note("social_invite", r));
        on("GET", "account/friends", (r, m) -> accounts(s.friendsOf(r.me.id), r));
        on("GET", "account/friend/invites", (r, m) -> accounts(requests(null, r.me.id), r));
        on("GET", "account/friend/awaiting", (r, m) -> accounts(requests(r.me.id, null), r));
        on("PUT", "account/friend/(\\d+)/(invite|accept|reject)", (r, m) -> friend(r.me, account(m), m.group(2)));
        on("DELETE", "account/friend/(\\d+)/delete", (r, m) -> friend(r.me, account(m), "delete"));
        on("GET", "account/search", (r, m) -> {
            String q = normalize(r.q("q"));
            List<Account> out = new ArrayList<>();
            for (Account a : s.accounts.values()) {
                if (a != r.me && (normalize(a.username).contains(q) || q.equals(normalize(a.email)))) out.add(a);
            }
            return accounts(out, r);
        });

        // localities
        open("GET", "country/search", (r, m) -> localities(s.countries.values(), r.q("q"), null, r));
        open("GET", "city/search", (r, m) -> localities(s.cities.values(), r.q("q"), idOf(r.q("country")), r));
        open("GET", "country/(\\d+)", (r, m) -> v.locality(found(s.countries.get(id(m)))));
        open("GET", "city/(\\d+)", (r, m) -> v.locality(found(s.cities.get(id(m)))));

        // themes
        on("GET", "theme", (r, m) -> {
            Account of = r.q("account_id") == null ? null : s.accounts.get(idOf(r.q("account_id")));
            List<Theme> out = new ArrayList<>();
            for (Theme t : s.themes.values()) {
                if (r.q("is_pro") != null && t.pro != Boolean.parseBoolean(r.q("is_pro"))) continue;
                if (r.q("status") != null && !String.valueOf(t.status).equals(r.q("status"))) continue;
                if (of != null && !of.ratings.containsKey(t.id)) continue;
                out.add(t);
            }
            return themes(out, r);
        });
        on("GET", "theme/all", (r, m) -> themes(s.themes.values(), r));
        on("GET", "theme/my", (r, m) -> {
            List<Theme> out = new ArrayList<>();
            for (Theme t : s.themes.values()) if (r.me.ratings.containsKey(t.id)) out.add(t);
            return themes(out, r);
        });
        on("GET", "theme/friends", (r, m) -> {
            List<Theme> out = new ArrayList<>();
            for (Theme t : s.themes.values()) {
                for (Account f : s.friendsOf(r.me.id)) {
                    if (f.ratings.containsKey(t.id)) {
                        out.add(t);
                        break;
                    }
                }
            }
            return themes(out, r);
        });
        on("GET", "theme/(\\d+)", (r, m) -> v.theme(found(s.theme(id(m))), r.me));

        // games
        on("PUT", "game/new", (r, m) -> {
            JsonObject b = r.json();
            int tourney = b.has("tourney") ? b.get("tourney").getAsInt() : 0;
            return tourney > 0 ? newTourneyGame(r.me, tourney) : newGame(r.me, b.has("theme") ? b.get("theme").getAsInt() : 0);
        });
        on("GET", "game", (r, m) -> r.q("tourney") != null ? tourneyResults(r) : gamesList(r));
        on("GET", "gamequestions", (r, m) -> {
            Game g = found(s.game(r.qi("game", 0)));
            JsonObject o = ok();
            JsonArray a = new JsonArray();
            for (GameQ gq : g.questions) a.add(v.gameQ(g, gq, true));
            o.add("objects", a);
            return o;
        });
        on("GET", "question/(\\d+)/start_answer", (r, m) -> {
            GameQ gq = myGameQ(r.me, r.qi("gqid", 0));
            if (gq == null || gq.q.id != id(m)) return fail(4, "No such question in your game");
            gq.startedAt = Views.now();
            return ok();
        });
        on("GET", "question/(\\d+)/check", (r, m) -> checkAnswer(r, id(m)));
        open("GET", "dislike_reason", (r, m) -> {
            JsonObject o = new JsonObject();
            o.add("objects", s.dislikeReasons);
            return o;
        });
        on("POST", "question/(\\d+)/dislike", (r, m) -> {
            JsonObject d = r.json();
            d.addProperty("account", r.me.id);
            d.addProperty("question", found(s.questions.get(id(m))).id);
            s.dislikes.add(d);
            return ok();
        });
        on("PUT", "question/(\\d+)/dislike_cancel", (r, m) -> {
            int q = id(m);
            s.dislikes.removeIf(d -> d.get("account").getAsInt() == r.me.id && d.get("question").getAsInt() == q);
            return ok();
        });
        on("PUT", "question/(\\d+)/(like|unlike)", (r, m) -> {
            found(s.questions.get(id(m))).likes += m.group(2).equals("like") ? 1 : -1;
            return ok();
        });

        // questions by players
        on("GET", "question", (r, m) -> {
            Integer of = idOf(r.q("account"));
            List<String> statuses = r.q("status__in") == null ? null : Arrays.asList(r.q("status__in").split(","));
            List<Question> out = new ArrayList<>();
            for (Question q : s.questions.values()) {
                if (q.accountId == null || !q.accountId.equals(of)) continue;
                if (statuses != null && !statuses.contains(String.valueOf(q.status))) continue;
                out.add(q);
            }
            out.sort(Comparator.comparing((Question q) -> q.updatedAt).reversed());
            List<JsonObject> items = new ArrayList<>();
            for (Question q : out) items.add(v.myQuestion(q));
            return page(items, r);
        });
        on("GET", "question/(\\d+)", (r, m) -> v.question(found(s.questions.get(id(m))), true));
        on("POST", "question/update", (r, m) -> saveQuestion(r.me, r.json()));
        on("POST", "question/(\\d+)/(uploadimage|uploadvideo)", (r, m) -> {
            Question q = myQuestion(r.me, id(m));
            Http.Part p = r.parts().get("file");
            if (p == null) return fail(1, "No file");
            State.Image im = new State.Image();
            im.id = next("image");
            im.kind = r.part("type") == null ? 0 : Integer.parseInt(r.part("type").trim());
            im.bytes = p.data;
            im.file = "/media/question/" + q.id + "_" + im.id + (m.group(2).equals("uploadvideo") ? ".mp4" : ".jpg");
            s.media.put(im.file.substring(1), p.data);
            (m.group(2).equals("uploadvideo") ? q.videos : q.images).add(im);
            return ok();
        });
        on("DELETE", "question/(\\d+)/delete", (r, m) -> {
            s.questions.remove(myQuestion(r.me, id(m)).id);
            return ok();
        });

        // ratings, achievements, events
        on("GET", "rating", (r, m) -> rating(r, false));
        on("GET", "rating/account_place", (r, m) -> rating(r, true));
        on("GET", "achievement/last", (r, m) -> achievements(found(s.accounts.get(idOf(r.q("account"))))));
        // the feed: the player's own events and those of the friends (a row opens that player's profile)
        on("GET", "event", (r, m) -> {
            List<JsonObject> out = new ArrayList<>();
            for (int i = s.events.size() - 1; i >= 0; i--) {
                int of = s.events.get(i).accountId;
                if (of == r.me.id || s.areFriends(of, r.me.id)) out.add(v.event(s.events.get(i)));
            }
            return page(out, r);
        });

        // tourneys
        on("GET", "tourney_invite", (r, m) -> invites(r));
        on("PATCH", "tourney_invite/(\\d+)", (r, m) -> answerInvite(r.me, found(s.invites.get(id(m))), r.json()));
        on("POST", "tourney_invite/promo", (r, m) -> promoInvite(r.me, str(r.json(), "promocode")));
        on("PUT", "tourney/create", (r, m) -> createTourney(r.me, r.json()));
        on("GET", "tourney", (r, m) -> {
            Integer of = idOf(r.q("games__account"));
            List<JsonObject> out = new ArrayList<>();
            for (Tourney t : s.tourneys.values()) if (gameIn(t, of) != null) out.add(v.tourney(t, r.me));
            return page(out, r);
        });
        on("GET", "tourney/(\\d+)", (r, m) -> {
            Tourney t = found(s.tourneys.get(id(m)));
            socket.fetched(t.id, r.me.id);
            return v.tourney(t, r.me);
        });
        on("GET", "tourney/(\\d+)/check_status", (r, m) -> {
            Tourney t = found(s.tourneys.get(id(m)));
            JsonObject res = new JsonObject();
            res.addProperty("game_round", t.gameRound);
            res.addProperty("game_status", t.gameStatus);
            res.addProperty("game_status_time", t.gameStatusTime);
            return result(res);
        });
        on("GET", "tourney/(\\d+)/account_place", (r, m) -> {
            List<Game> list = tourneyTable(found(s.tourneys.get(id(m))), r);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).accountId != r.me.id) continue;
                JsonObject o = ok();
                o.addProperty("list_index", String.valueOf(i));
                o.addProperty("result", String.valueOf(i + 1));
                return o;
            }
            return fail(1, "No game in this tourney");
        });
        on("GET", "tourneygroupitem(/search)?", (r, m) -> {
            String q = r.q("q") == null ? "" : normalize(r.q("q"));
            List<JsonObject> out = new ArrayList<>();
            for (State.GroupItem g : s.groupItems.values()) {
                if (g.groupId.equals(r.q("group")) && normalize(g.title).contains(q)) out.add(v.groupItem(g));
            }
            return page(out, r);
        });

        // store and promo codes
        open("GET", "product", (r, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : s.products) {
                String platform = str(p.getAsJsonObject(), "platform");
                if (r.q("platform") == null || platform == null || platform.equals(r.q("platform"))) out.add(p);
            }
            JsonObject o = ok();
            o.add("objects", out);
            return o;
        });
        on("GET", "order/add", (r, m) -> order(r));
        on("POST", "gift-card/get", (r, m) -> {
            State.Promo p = s.promos.get(String.valueOf(str(r.json(), "code")).trim().toUpperCase(Locale.ROOT));
            return p == null || !p.active ? fail(1, "Unknown code") : promoResult(p);
        });
        on("POST", "gift-order/activate", (r, m) -> {
            State.Promo p = s.promos.get(String.valueOf(str(r.json(), "code")).trim().toUpperCase(Locale.ROOT));
            if (p == null || !p.active) return fail(1, "Unknown code");
            p.active = false;
            r.me.gameLeft += p.games;
            return promoResult(p);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    private Account newAccount(String username, String email, String password) {
        Account a = new Account();
        a.id = next("account");
        a.apiKey = UUID.randomUUID().toString().replace("-", "");
        a.username = username == null || username.isEmpty() ? "Игрок " + a.id : username;
        a.email = email;
        a.password = password;
        a.anonymous = email == null && password == null;
        s.accounts.put(a.id, a);
        return a;
    }

    private static JsonObject login(Account a) {
        JsonObject res = new JsonObject();
        res.addProperty("user_id", String.valueOf(a.id));
        res.addProperty("username", a.username);
        res.addProperty("email", a.email);
        res.addProperty("avatar_src", a.avatar);
        res.addProperty("api_key", a.apiKey);
        return result(res);
    }

    private Account byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (Account a : s.accounts.values()) if (email.trim().equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private JsonObject updateAccount(Request r, Account a) {
        if (a != r.me) throw new Http.Error(403, "Not your account");
        JsonObject b = r.json();
        if (b.has("email") || b.has("password")) {
            Account other = byEmail(str(b, "email"));
            if (other != null && other != a) return fail(1, "E-mail already registered");
            if (str(b, "email") != null) a.email = str(b, "email");
            if (str(b, "password") != null) a.password = str(b, "password");
            a.anonymous = a.email == null;
        }
        if (str(b, "username") != null) a.username = str(b, "username");
        if (b.has("city")) a.cityId = idOf(str(b, "city"));
        if (b.has("country")) a.countryId = idOf(str(b, "country"));
        if (b.has("dob")) a.dob = str(b, "dob");
        if (b.has("sex")) a.sex = b.get("sex").getAsInt();
        if (b.has("soc_friends_vk")) a.socVk = b.get("soc_friends_vk").getAsBoolean();
        if (b.has("soc_friends_facebook")) a.socFacebook = b.get("soc_friends_facebook").getAsBoolean();
        if (b.has("push_tourney")) a.pushTourney = b.get("push_tourney").getAsBoolean();
        if (b.has("push_friends")) a.pushFriends = b.get("push_friends").getAsBoolean();
        if (b.has("team_name")) a.teamName = str(b, "team_name");
        if (b.has("team_detail")) a.teamDetail = str(b, "team_detail");
        if (b.has("tourney_groups")) {
            a.tourneyGroups = new ArrayList<>();
            for (JsonElement g : b.getAsJsonArray("tourney_groups")) a.tourneyGroups.add(g.getAsString());
        }
        return login(a);
    }

    /** Gives back games by the account's restore interval (minutes), up to its limit. */
    private static void restoreGames(Account a) {
        if (a.gameRestoreInterval <= 0 || a.gameIncrementTime == null) return;
        Instant next = Instant.parse(a.gameIncrementTime);
        while (a.gameLeft < a.gameLimit && !Instant.now().isBefore(next)) {
            a.gameLeft = Math.min(a.gameLimit, a.gameLeft + a.gameRestoreNum);
            next = next.plus(Duration.ofMinutes(a.gameRestoreInterval));
        }
        a.gameIncrementTime = a.gameLeft >= a.gameLimit ? null : Views.iso(next);
    }

    private JsonObject accounts(List<Account> list, Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (Account a : list) items.add(v.accountShort(a));
        return page(items, r);
    }

    /** Accounts with a pending friend request from (or to) the given one. */
    private List<Account> requests(Integer from, Integer to) {
        List<Account> out = new ArrayList<>();
        for (String req : s.friendRequests) {
            String[] p = req.split(">");
            if (from != null && p[0].equals(String.valueOf(from))) out.add(s.accounts.get(Integer.valueOf(p[1])));
            if (to != null && p[1].equals(String.valueOf(to))) out.add(s.accounts.get(Integer.valueOf(p[0])));
        }
        return out;
    }

    private JsonObject friend(Account me, Account other, String action) {
        String pair = Math.min(me.id, other.id) + ":" + Math.max(me.id, other.id);
        switch (action) {
            case "invite":
                if (me == other || s.areFriends(me.id, other.id)) return fail(2, "Already friends");
                if (s.friendRequests.contains(other.id + ">" + me.id)) return friend(me, other, "accept");
                if (!s.friendRequests.contains(me.id + ">" + other.id)) s.friendRequests.add(me.id + ">" + other.id);
                return ok();
            case "accept":
                if (!s.friendRequests.remove(other.id + ">" + me.id)) return fail(1, "No friend request");
                s.friends.add(pair);
                event(other.id, "EventType.FRIEND_ACCEPT_USER", null, friendData(me));
                return ok();
            case "reject":
                s.friendRequests.remove(other.id + ">" + me.id);
                return ok();
            default:
                if (!s.friends.remove(pair)) return fail(1, "Not friends");
                event(other.id, "EventType.FRIEND_DELETE_USER", null, friendData(me));
                return ok();
        }
    }

    private static JsonObject friendData(Account a) {
        JsonObject friend = new JsonObject();
        friend.addProperty("username", a.username);
        JsonObject data = new JsonObject();
        data.add("friend", friend);
        return data;
    }

    private JsonObject note(String kind, Request r) {
        JsonObject n = r.json();
        n.addProperty("kind", kind);
        if (r.me != null) n.addProperty("account", r.me.id);
        s.feedback.add(n);
        return ok();
    }

    private JsonObject localities(java.util.Collection<State.Locality> all, String q, Integer country, Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (State.Locality l : all) {
            if (!normalize(l.name).contains(normalize(q))) continue;
            if (country != null && !country.equals(l.countryId)) continue;
            out.add(v.locality(l));
        }
        return page(out, r);
    }

    private JsonObject themes(java.util.Collection<Theme> list, Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (Theme t : list) items.add(v.theme(t, r.me));
        return page(items, r);
    }

    // ---------------------------------------------------------------------------------------------
    // Games

    private JsonObject newGame(Account me, int themeId) {
        Theme t = s.theme(themeId);
        if (t == null || t.status != 1) return fail(3, "No such theme");
        if (t.vip && !me.vip) return fail(16, "The theme needs VIP");
        restoreGames(me);
        if (!me.vip && me.gameLeft <= 0) return fail(11, "No games left");
        // questions the player has not met yet come first; the rest only fill up the game
        List<Question> fresh = new ArrayList<>(), seen = new ArrayList<>();
        for (Question q : s.questions.values()) {
            if (q.themeId != t.id || !q.accepted() || Integer.valueOf(me.id).equals(q.accountId)) continue;
            (played(me, q) ? seen : fresh).add(q);
        }
        if (fresh.size() + seen.size() < GAME_SIZE) return fail(3, "Not enough questions");
        Random random = new Random(counters.getOrDefault("game", 0) + 1);
        Collections.shuffle(fresh, random);
        Collections.shuffle(seen, random);
        fresh.addAll(seen);
        Game g = createGame(me, t, null, fresh.subList(0, GAME_SIZE));
        g.showQuestionsDialog = g.questions.stream().anyMatch(gq -> seen.contains(gq.q));
        if (!me.vip) {
            me.gameLeft--;
            if (me.gameIncrementTime == null && me.gameRestoreInterval > 0) {
                me.gameIncrementTime = Views.iso(Instant.now().plus(Duration.ofMinutes(me.gameRestoreInterval)));
            }
        }
        return v.game(g);
    }

    private JsonObject newTourneyGame(Account me, int tourneyId) {
        Tourney t = s.tourneys.get(tourneyId);
        if (t == null) return fail(6, "No such tourney");
        Game mine = gameIn(t, me.id);
        if (mine != null) return v.game(mine);
        if (finished(t)) return fail(7, "The tourney is over");
        Invite inv = invite(t, me);
        boolean accepted = inv != null && inv.status == 3;
        if (t.vip && !me.vip) return fail(16, "The tourney needs VIP");
        if (!accepted && (!t.isPublic || ((t.paid || t.masterclass) && t.price > 0))) return fail(6, "Not in this tourney");
        if (t.places > 0 && s.games.values().stream().filter(g -> Integer.valueOf(t.id).equals(g.tourneyId)).count() >= t.places) {
            return fail(14, "No places left");
        }
        if (t.questions.size() < GAME_SIZE) return fail(3, "Not enough questions");
        return v.game(createGame(me, s.theme(t.themeId), t, t.questions));
    }

    private Game createGame(Account me, Theme t, Tourney tourney, List<Question> questions) {
        if (me.currentGame != null && s.game(me.currentGame) != null) abandon(s.game(me.currentGame));
        Game g = new Game();
        g.id = next("game");
        g.accountId = me.id;
        g.themeId = t.id;
        g.tourneyId = tourney == null ? null : tourney.id;
        g.createdAt = Views.now();
        g.startRating = Views.rating(me, t.id);
        for (Question q : questions) {
            GameQ gq = new GameQ();
            gq.id = next("gamequestion");
            gq.syncOrder = g.questions.size();
            gq.q = q;
            gq.createdAt = g.createdAt;
            g.questions.add(gq);
        }
        s.games.put(g.id, g);
        me.currentGame = g.id;
        return g;
    }

    private boolean played(Account a, Question q) {
        for (Game g : s.games.values()) {
            if (g.accountId != a.id) continue;
            for (GameQ gq : g.questions) if (gq.q == q && gq.answered) return true;
        }
        return false;
    }

    private GameQ myGameQ(Account me, int gameQuestionId) {
        for (Game g : s.games.values()) {
            if (g.accountId != me.id) continue;
            for (GameQ gq : g.questions) if (gq.id == gameQuestionId) return gq;
        }
        return null;
    }

    private void abandon(Game g) {
        g.finished = true;
        g.abandoned = true;
        Account a = s.accounts.get(g.accountId);
        if (Integer.valueOf(g.id).equals(a.currentGame)) a.currentGame = null;
    }

    private JsonObject checkAnswer(Request r, int questionId) {
        Game g = s.game(r.qi("game", 0));
        if (g == null || g.accountId != r.me.id) return fail(1, "No such game");
        if (g.finished) return fail(5, "The game is over");
        GameQ gq = null;
        for (GameQ x : g.questions) if (x.q.id == questionId) gq = x;
        if (gq == null || gq.answered) return fail(4, "The question is already answered");
        Tourney t = g.tourneyId == null ? null : s.tourneys.get(g.tourneyId);
        int time = r.qi("time", 61);
        boolean win = false;
        if (r.query.containsKey("hint")) {
            gq.hint = r.qi("hint", 0);
            gq.answer = ""; // hint 0 (no variant chosen, as on a time-out) leaves the answer empty
            for (int i = 0; i < gq.q.variants.size(); i++) {
                if (gq.q.hintId(i) != gq.hint) continue;
                gq.answer = gq.q.variants.get(i);
                win = matches(gq.q, gq.answer);
            }
        } else {
            gq.answer = r.q("q");
            win = matches(gq.q, gq.answer);
        }
        // 61 means the time ran out; only time-control tourneys still take the text then
        if (time >= 61 && (t == null || !t.timeControl)) win = false;
        gq.round = (int) g.questions.stream().filter(x -> x.answered).count() + 1;
        gq.answered = true;
        gq.win = win;
        gq.time = time;
        if (win) {
            g.userScore++;
        } else {
            g.authorScore++;
            gq.q.lost++;
        }
        JsonArray achievements = new JsonArray();
        boolean all = g.questions.stream().allMatch(x -> x.answered);
        boolean toSix = t == null || !(t.sport || t.sync);
        if (all || (toSix && (g.userScore >= WIN_SCORE || g.authorScore >= WIN_SCORE))) finish(g, achievements);
        if (t != null) socket.answered(t.id);
        JsonObject o = ok();
        o.add("question", v.question(gq.q, true));
        o.add("game_question", v.gameQ(g, gq, false));
        JsonObject game = v.gameObj(g);
        game.add("achievements", achievements);
        o.add("game", game);
        return o;
    }

    private static boolean matches(Question q, String answer) {
        String a = normalize(answer);
        if (a.isEmpty()) return false;
        for (String x : q.answers) if (normalize(x).equals(a)) return true;
        return false;
    }

    private void finish(Game g, JsonArray achievements) {
        g.finished = true;
        Account a = s.accounts.get(g.accountId);
        if (Integer.valueOf(g.id).equals(a.currentGame)) a.currentGame = null;
        int before = Views.rating(a, g.themeId), gained = Views.resultRating(g);
        String bucketBefore = bucket(rank(a, g.themeId));
        a.ratings.put(g.themeId, before + gained);
        a.monthRatings.merge(g.themeId + ":" + Views.month(0), gained, Integer::sum);
        int levelBefore = before / 100 + 1, levelAfter = (before + gained) / 100 + 1;
        if (levelAfter > levelBefore) {
            JsonObject level = new JsonObject();
            level.addProperty("id", levelAfter);
            level.addProperty("name", levelAfter);
            level.addProperty("min_rating", (levelAfter - 1) * 100);
            level.addProperty("max_rating", levelAfter * 100);
            JsonObject data = new JsonObject();
            data.add("level", level);
            event(a.id, "EventType.LEVELUP", g.themeId, data);
        }
        String bucketAfter = bucket(rank(a, g.themeId));
        if (bucketAfter != null && (bucketBefore == null || order(bucketAfter) < order(bucketBefore))) {
            achievements.add(achievement(a, g.themeId, bucketAfter));
            event(a.id, "EventType." + bucketAfter, g.themeId, new JsonObject());
        }
    }

    private JsonObject gamesList(Request r) {
        Integer of = idOf(r.q("account"));
        boolean noTourney = "true".equals(r.q("tourney__isnull"));
        List<JsonObject> out = new ArrayList<>();
        List<Game> list = new ArrayList<>(s.games.values());
        Collections.reverse(list);
        for (Game g : list) {
            if ((of != null && g.accountId != of) || (noTourney && g.tourneyId != null)) continue;
            out.add(v.gameListItem(g));
        }
        return page(out, r);
    }

    // ---------------------------------------------------------------------------------------------
    // Ratings and achievements

    /** Accounts with a rating in the theme (all themes for null), best first by the given field. */
    private List<Account> ranked(Integer themeId, String field) {
        List<Account> out = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            if (themeId == null ? !a.ratings.isEmpty() : a.ratings.containsKey(themeId)) out.add(a);
        }
        out.sort(Comparator.comparingInt((Account a) -> -Views.ratingValue(a, themeId, field)).thenComparingInt(a -> a.id));
        return out;
    }

    private int rank(Account a, int themeId) {
        List<Account> list = ranked(themeId, "rating");
        int i = list.indexOf(a);
        return i < 0 || Views.rating(a, themeId) <= 0 ? 0 : i + 1;
    }

    private static String bucket(int rank) {
        return rank <= 0 ? null : rank == 1 ? "TOP1" : rank == 2 ? "TOP2" : rank == 3 ? "TOP3" : rank <= 10 ? "TOP10" : null;
    }

    private static int order(String bucket) { return Integer.parseInt(bucket.substring(3)); }

    private JsonObject achievement(Account a, int themeId, String bucket) {
        JsonObject o = new JsonObject();
        o.addProperty("id", themeId + "-" + a.id);
        o.addProperty("type", "AchievementType." + bucket);
        o.addProperty("rating_type", "RatingType.ALL");
        o.addProperty("theme", Views.uri("theme", themeId));
        String at = null;
        for (Game g : s.games.values()) if (g.accountId == a.id && g.themeId == themeId && g.finished) at = g.createdAt;
        o.addProperty("created_at", at == null ? Views.now() : at);
        return o;
    }

    private JsonArray achievements(Account a) {
        JsonArray out = new JsonArray();
        for (Integer themeId : a.ratings.keySet()) {
            String b = bucket(rank(a, themeId));
            if (b != null) out.add(achievement(a, themeId, b));
        }
        return out;
    }

    private JsonObject rating(Request r, boolean place) {
        Integer themeId = idOf(r.q("theme"));
        String field = r.q("order_by") == null ? "rating" : r.q("order_by").replace("-", "");
        Integer country = idOf(r.q("account__country")), city = idOf(r.q("account__city")), only = idOf(r.q("account"));
        boolean friends = r.q("friends") != null;
        List<Account> list = new ArrayList<>();
        for (Account a : ranked(themeId, field)) {
            if (country != null && !country.equals(a.countryId)) continue;
            if (city != null && !city.equals(a.cityId)) continue;
            if (friends && a != r.me && !s.areFriends(a.id, r.me.id)) continue;
            list.add(a);
        }
        if (place) {
            JsonObject o = ok();
            int i = list.indexOf(r.me);
            o.addProperty("result", i < 0 ? list.size() + 1 : i + 1);
            o.add("objects", new JsonArray());
            return o;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (only == null || only == list.get(i).id) rows.add(v.ranking(list.get(i), themeId, i + 1));
        }
        return page(rows, r);
    }

    // ---------------------------------------------------------------------------------------------
    // Questions by players

    private Question myQuestion(Account me, int id) {
        Question q = found(s.questions.get(id));
        if (!Integer.valueOf(me.id).equals(q.accountId)) throw new Http.Error(403, "Not your question");
        return q;
    }

    private JsonObject saveQuestion(Account me, JsonObject b) {
        int pk = b.has("pk") && !b.get("pk").isJsonNull() ? b.get("pk").getAsInt() : 0;
        Question q;
        if (pk > 0) {
            q = myQuestion(me, pk);
        } else {
            q = new Question();
            q.id = 10000 + next("question");
            q.accountId = me.id;
            q.authorName = me.username;
            q.authorCity = me.cityId == null ? null : s.cities.get(me.cityId).name;
            s.questions.put(q.id, q);
        }
        Integer theme = idOf(str(b, "theme"));
        q.themeId = theme == null ? 0 : theme;
        q.text = str(b, "question");
        q.comment = str(b, "comment");
        q.status = b.has("status") ? b.get("status").getAsInt() : 0;
        q.answers = new ArrayList<>();
        q.variants = new ArrayList<>();
        q.sources = new ArrayList<>();
        for (JsonElement e : array(b, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("main") && a.get("main").getAsBoolean()) q.answers.add(0, str(a, "answer"));
            else q.answers.add(str(a, "answer"));
        }
        for (JsonElement e : array(b, "hints")) q.variants.add(str(e.getAsJsonObject(), "hint"));
        for (JsonElement e : array(b, "sources")) q.sources.add(str(e.getAsJsonObject(), "value"));
        q.updatedAt = Views.now();
        return result(GSON.toJsonTree(String.valueOf(q.id)));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Tourneys

    private static boolean finished(Tourney t) {
        return t.gameStatus == 10 || (t.dateBefore != null && Instant.parse(t.dateBefore).isBefore(Instant.now()));
    }

    private Game gameIn(Tourney t, Integer accountId) {
        for (Game g : s.games.values()) if (Integer.valueOf(t.id).equals(g.tourneyId) && accountId != null && g.accountId == accountId) return g;
        return null;
    }

    private Invite invite(Tourney t, Account a) {
        for (Invite i : s.invites.values()) if (i.tourneyId == t.id && i.accountId == a.id) return i;
        return null;
    }

    private Invite addInvite(Tourney t, Account a, int status) {
        Invite i = new Invite();
        i.id = next("invite");
        i.tourneyId = t.id;
        i.accountId = a.id;
        i.status = status;
        s.invites.put(i.id, i);
        if (t.creatorId == null || t.creatorId != a.id) {
            JsonObject data = new JsonObject();
            data.addProperty("tourney", t.id);
            event(a.id, "EventType.START_TOURNEY", t.themeId, data);
        }
        return i;
    }

    private JsonObject invites(Request r) {
        for (Tourney t : s.tourneys.values()) if (t.isPublic && !finished(t) && invite(t, r.me) == null) addInvite(t, r.me, 0);
        List<String> statuses = r.q("status__in") == null ? null : Arrays.asList(r.q("status__in").split(","));
        List<JsonObject> out = new ArrayList<>();
        for (Invite i : s.invites.values()) {
            Tourney t = s.tourneys.get(i.tourneyId);
            if (i.accountId != r.me.id) continue;
            if (r.q("tourney__is_promo") != null && t.promo != Boolean.parseBoolean(r.q("tourney__is_promo"))) continue;
            if (statuses != null && !statuses.contains(String.valueOf(i.status))) continue;
            out.add(v.invite(i, r.me));
        }
        return page(out, r);
    }

    private JsonObject answerInvite(Account me, Invite i, JsonObject b) {
        if (i.accountId != me.id) throw new Http.Error(404, "Not found");
        Tourney t = s.tourneys.get(i.tourneyId);
        int status = b.has("status") ? b.get("status").getAsInt() : i.status;
        if (status == 3 && i.status != 3) {
            if (finished(t)) return fail(3, "The tourney is over");
            if (t.vip && !me.vip) return fail(5, "The tourney needs VIP");
            if ((t.paid || t.masterclass) && t.price > 0) {
                if (me.deposit < t.price) return fail(5, "The tourney is not paid");
                me.deposit -= t.price;
            }
            JsonObject data = new JsonObject();
            data.add("tourney", v.tourney(t, me));
            event(me.id, "EventType.INTOURNEY", t.themeId, data);
        }
        i.status = status;
        return ok();
    }

    private JsonObject promoInvite(Account me, String code) {
        Tourney t = null;
        for (Tourney x : s.tourneys.values()) if (x.promocode != null && code != null && x.promocode.equalsIgnoreCase(code.trim())) t = x;
        if (t == null) return fail(2, "No tourney with this code");
        if (finished(t)) return fail(3, "The tourney is over");
        Invite i = invite(t, me);
        JsonObject o = i != null ? fail(4, "Already in this tourney") : ok();
        if (i == null) i = addInvite(t, me, 0);
        JsonArray objects = new JsonArray();
        objects.add(v.invite(i, me));
        o.add("objects", objects);
        return o;
    }

    private JsonObject createTourney(Account me, JsonObject b) {
        Theme theme = s.theme(b.has("theme") ? b.get("theme").getAsInt() : 0);
        if (theme == null) return notMade(3, "No such theme");
        if (theme.vip && !me.vip) return notMade(16, "The theme needs VIP");
        if (!me.vip && me.gameLeft <= 0) return notMade(11, "No games left");
        Tourney t = newTourney("Турнир: " + me.username, theme);
        t.creatorId = me.id;
        t.isPublic = false;
        addInvite(t, me, 3);
        for (JsonElement u : array(b, "users")) {
            Account a = s.accounts.get(u.getAsInt());
            if (a != null && a != me) addInvite(t, a, 0);
        }
        JsonObject o = ok();
        o.addProperty("id", t.id);
        o.add("account", v.account(me, true));
        return o;
    }

    /** A refused creation carries id -1, which the app reads as "no tourney made". */
    private static JsonObject notMade(int code, String message) {
        JsonObject o = fail(code, message);
        o.addProperty("id", -1);
        return o;
    }

    private Tourney newTourney(String name, Theme theme) {
        Tourney t = new Tourney();
        t.id = next("tourney");
        t.name = name;
        t.themeId = theme.id;
        t.createdAt = Views.now();
        t.dateStart = t.createdAt;
        t.dateBefore = Views.isoIn(Duration.ofDays(1).toMillis());
        t.isPublic = true;
        List<Question> pool = new ArrayList<>();
        for (Question q : s.questions.values()) if (q.themeId == theme.id && q.accepted()) pool.add(q);
        Collections.shuffle(pool, new Random(t.id));
        t.questions.addAll(pool.subList(0, Math.min(GAME_SIZE, pool.size())));
        s.tourneys.put(t.id, t);
        return t;
    }

    /** The tourney's games, filtered as the query asks (country, city, friends), best first. */
    private List<Game> tourneyTable(Tourney t, Request r) {
        Integer country = idOf(r.q("country")), city = idOf(r.q("city"));
        boolean friends = r.q("friends") != null;
        List<Game> list = new ArrayList<>();
        for (Game g : s.games.values()) {
            if (!Integer.valueOf(t.id).equals(g.tourneyId)) continue;
            Account a = s.accounts.get(g.accountId);
            if (country != null && !country.equals(a.countryId)) continue;
            if (city != null && !city.equals(a.cityId)) continue;
            if (friends && a != r.me && !s.areFriends(a.id, r.me.id)) continue;
            list.add(g);
        }
        list.sort(Comparator.comparingInt((Game g) -> -Views.resultRating(g))
                .thenComparingInt(g -> g.questions.stream().mapToInt(x -> x.time).sum()));
        return list;
    }

    private JsonObject tourneyResults(Request r) {
        List<Game> list = tourneyTable(found(s.tourneys.get(idOf(r.q("tourney")))), r);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = v.game(list.get(i));
            o.addProperty("place", i + 1);
            out.add(o);
        }
        return page(out, r);
    }

    // ---------------------------------------------------------------------------------------------
    // Store

    private JsonObject order(Request r) {
        String bundle = r.q("bundle"), timestamp = r.q("timestamp");
        String expected = md5(String.valueOf(r.me.email) + r.me.id + bundle + "YOUR_ORDER_SALT" + timestamp);
        if (!expected.equalsIgnoreCase(String.valueOf(r.q("signature")))) return fail(1, "Bad signature");
        JsonObject n = new JsonObject();
        n.addProperty("kind", "order");
        n.addProperty("account", r.me.id);
        n.addProperty("bundle", bundle);
        s.feedback.add(n);
        if ("OneGame".equals(bundle)) r.me.gameLeft++;
        return ok();
    }

    private static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject promoResult(State.Promo p) {
        JsonObject res = new JsonObject();
        res.addProperty("name", p.name);
        res.addProperty("is_active", p.active);
        return result(res);
    }

    // ---------------------------------------------------------------------------------------------
    // Events

    private void event(int accountId, String type, Integer themeId, JsonObject data) {
        State.Event e = new State.Event();
        e.id = next("event");
        e.accountId = accountId;
        e.type = type;
        e.themeId = themeId;
        e.createdAt = Views.now();
        e.data = data;
        s.events.add(e);
    }

    // ---------------------------------------------------------------------------------------------
    // The server's own data: questions.json beside this class

    private void load() throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("questions.json")) {
            if (in == null) throw new IOException("questions.json not found beside GameServer");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("themes")) {
                JsonObject o = e.getAsJsonObject();
                Theme t = new Theme();
                t.id = o.get("id").getAsInt();
                t.name = str(o, "name");
                t.description = str(o, "description");
                t.color = str(o, "color");
                t.icon = str(o, "icon");
                t.pro = o.has("is_pro") && o.get("is_pro").getAsBoolean();
                t.vip = o.has("is_vip") && o.get("is_vip").getAsBoolean();
                t.isNew = o.has("is_new") && o.get("is_new").getAsBoolean();
                t.popular = o.has("is_popular") && o.get("is_popular").getAsBoolean();
                t.def = o.has("default") && o.get("default").getAsBoolean();
                s.themes.put(t.id, t);
                for (JsonElement qe : o.getAsJsonArray("questions")) {
                    JsonObject qo = qe.getAsJsonObject();
                    Question q = new Question();
                    q.id = t.id * 100 + t.questions.size() + 1;
                    q.themeId = t.id;
                    q.text = str(qo, "question");
                    q.comment = str(qo, "comment");
                    q.authorName = str(qo, "author");
                    q.authorCity = str(qo, "city");
                    q.updatedAt = Views.now();
                    for (JsonElement x : array(qo, "answers")) q.answers.add(x.getAsString());
                    for (JsonElement x : array(qo, "variants")) q.variants.add(x.getAsString());
                    for (JsonElement x : array(qo, "sources")) q.sources.add(x.getAsString());
                    t.questions.add(q);
                    s.questions.put(q.id, q);
                }
            }
            for (JsonElement e : root.getAsJsonArray("countries")) {
                State.Locality l = GSON.fromJson(e, State.Locality.class);
                s.countries.put(l.id, l);
            }
            for (JsonElement e : root.getAsJsonArray("cities")) {
                State.Locality l = new State.Locality();
                l.id = e.getAsJsonObject().get("id").getAsInt();
                l.name = str(e.getAsJsonObject(), "name");
                l.countryId = e.getAsJsonObject().get("country").getAsInt();
                s.cities.put(l.id, l);
            }
            s.products = root.getAsJsonArray("products");
            for (JsonElement p : s.products) {
                p.getAsJsonObject().addProperty("resource_uri", Views.uri("product", p.getAsJsonObject().get("id").getAsInt()));
            }
            s.dislikeReasons = root.getAsJsonArray("dislike_reasons");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Read-only accessors for tests (the objects are the live state; read them, change them through the hooks)

    /** The whole state, for checks the accessors below do not cover. */
    public synchronized State state() { return s; }

    public synchronized List<Account> accounts() { return new ArrayList<>(s.accounts.values()); }

    public synchronized Account account(int id) { return s.accounts.get(id); }

    /** The account created or logged in last (the one the app uses after start-up). */
    public synchronized Account lastAccount() {
        Account last = null;
        for (Account a : s.accounts.values()) last = a;
        return last;
    }

    /** The account with this API key (Settings.getApiKey() of the app), or null. */
    public synchronized Account accountByKey(String apiKey) {
        for (Account a : s.accounts.values()) if (a.apiKey.equals(apiKey)) return a;
        return null;
    }

    public synchronized List<Game> gamesOf(int accountId) {
        List<Game> out = new ArrayList<>();
        for (Game g : s.games.values()) if (g.accountId == accountId) out.add(g);
        return out;
    }

    public synchronized Game game(int id) { return s.game(id); }

    public synchronized Question question(int id) { return s.questions.get(id); }

    /** Questions sent by the account through the app. */
    public synchronized List<Question> questionsOf(int accountId) {
        List<Question> out = new ArrayList<>();
        for (Question q : s.questions.values()) if (Integer.valueOf(accountId).equals(q.accountId)) out.add(q);
        return out;
    }

    public synchronized Tourney tourney(int id) { return s.tourneys.get(id); }

    public synchronized List<Invite> invitesOf(int accountId) {
        List<Invite> out = new ArrayList<>();
        for (Invite i : s.invites.values()) if (i.accountId == accountId) out.add(i);
        return out;
    }

    public synchronized List<State.Event> eventsOf(int accountId) {
        List<State.Event> out = new ArrayList<>();
        for (State.Event e : s.events) if (e.accountId == accountId) out.add(e);
        return out;
    }

    /** Every request line received, "METHOD target" as sent. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    // ---------------------------------------------------------------------------------------------
    // Test hooks: the state only a test may change

    /**
     * An outage on the same address: 0 ends it, -1 closes every connection without a reply (the
     * server is down), any other value answers every request with that HTTP status (e.g. 500).
     */
    public synchronized void setOutage(int status) { setOutage(status, null); }

    /** The same for the requests whose path (without "api/v2/") starts with {@code path} only. */
    public synchronized void setOutage(int status, String path) {
        outage = status;
        outagePath = path;
    }

    public synchronized void setVip(int accountId, boolean vip) {
        Account a = s.accounts.get(accountId);
        a.vip = vip;
        a.vipBefore = vip ? Views.isoIn(Duration.ofDays(30).toMillis()) : null;
    }

    public synchronized void setSubscription(int accountId, boolean on, int productId) {
        Account a = s.accounts.get(accountId);
        a.subscription = on;
        a.subscriptionProductId = on ? productId : 0;
        a.subscriptionBefore = on ? Views.isoIn(Duration.ofDays(30).toMillis()) : null;
    }

    public synchronized void setNoAds(int accountId, boolean noads) { s.accounts.get(accountId).noads = noads; }

    public synchronized void setDeposit(int accountId, int deposit) { s.accounts.get(accountId).deposit = deposit; }

    /** Games left and the limit; with left below the limit the next restore is one interval away. */
    public synchronized void setGamesLeft(int accountId, int left, int limit) {
        Account a = s.accounts.get(accountId);
        a.gameLeft = left;
        a.gameLimit = limit;
        a.gameIncrementTime = left < limit && a.gameRestoreInterval > 0
                ? Views.isoIn(Duration.ofMinutes(a.gameRestoreInterval).toMillis()) : null;
    }

    /** Restore interval in minutes (0: no restore) and games given back each interval. */
    public synchronized void setGameRestore(int accountId, int intervalMinutes, int num) {
        Account a = s.accounts.get(accountId);
        a.gameRestoreInterval = intervalMinutes;
        a.gameRestoreNum = num;
    }

    public synchronized void setRating(int accountId, int themeId, int rating) {
        Account a = s.accounts.get(accountId);
        a.ratings.put(themeId, rating);
        a.monthRatings.put(themeId + ":" + Views.month(0), rating);
    }

    /** Another registered player (for friends, search, ratings, tourneys). */
    public synchronized Account addPlayer(String username, String email, String password) {
        return newAccount(username, email, password);
    }

    public synchronized void makeFriends(int a, int b) {
        String pair = Math.min(a, b) + ":" + Math.max(a, b);
        if (!s.friends.contains(pair)) s.friends.add(pair);
    }

    public synchronized void requestFriend(int from, int to) {
        if (!s.friendRequests.contains(from + ">" + to)) s.friendRequests.add(from + ">" + to);
    }

    /**
     * An unfinished game for the account, set as its current game (ext.current_game), with the
     * first {@code answered} questions already answered, alternately right and wrong. Returns its id.
     */
    public synchronized int startGame(int accountId, int themeId, int answered) {
        Account a = s.accounts.get(accountId);
        List<Question> qs = new ArrayList<>(s.theme(themeId).questions);
        Game g = createGame(a, s.theme(themeId), null, qs.subList(0, Math.min(GAME_SIZE, qs.size())));
        for (int i = 0; i < answered && i < g.questions.size(); i++) {
            GameQ gq = g.questions.get(i);
            gq.answered = true;
            gq.round = i + 1;
            gq.win = i % 2 == 0;
            gq.time = 10;
            gq.answer = gq.win ? gq.q.answers.get(0) : "";
            if (gq.win) g.userScore++;
            else g.authorScore++;
        }
        return g.id;
    }

    /** Moderation of a player's question (MyQuestion statuses; 1 or 3 = accepted, then used in games; 2 = rejected). */
    public synchronized void setQuestionStatus(int questionId, int status) { s.questions.get(questionId).status = status; }

    /**
     * A public tourney on the theme (12 of its questions, open for a day from now). Change its
     * flags, dates, price, promocode and so on through the returned object; not its theme.
     */
    public synchronized Tourney addTourney(String name, int themeId) { return newTourney(name, s.theme(themeId)); }

    public synchronized Invite invite(int tourneyId, int accountId) {
        return addInvite(s.tourneys.get(tourneyId), s.accounts.get(accountId), 0);
    }

    public synchronized State.GroupItem addGroupItem(String groupId, String title, String city) {
        State.GroupItem g = new State.GroupItem();
        g.id = next("groupitem");
        g.groupId = groupId;
        g.title = title;
        g.city = city;
        s.groupItems.put(g.id, g);
        return g;
    }

    /** A gift code; activating it adds {@code games} games to the account. */
    public synchronized State.Promo addPromoCode(String code, String name, int games) {
        State.Promo p = new State.Promo();
        p.code = code.toUpperCase(Locale.ROOT);
        p.name = name;
        p.games = games;
        s.promos.put(p.code, p);
        return p;
    }

    public synchronized State.Sponsor addSponsor(String name, String url, String image, String video) {
        State.Sponsor sp = new State.Sponsor();
        sp.id = next("sponsor");
        sp.name = name;
        sp.url = url;
        sp.image = image;
        sp.video = video;
        s.sponsors.put(sp.id, sp);
        return sp;
    }

    /** An ad placement for GET adv/ (type chgk, mrgs or supersonic; placement as in CHGKAdv). */
    public synchronized State.Adv addAdv(String type, String placement, int gameNum, int roundNum, Integer sponsorId) {
        State.Adv a = new State.Adv();
        a.type = type;
        a.placement = placement;
        a.gameNum = gameNum;
        a.roundNum = roundNum;
        a.sponsorId = sponsorId;
        s.advs.add(a);
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // Seam for the tourney WebSocket (TourneySocket, messages 10-14)

    /** The tourney as the app reads it (GET tourney/{id}/), seen by the given account (or null). */
    public synchronized JsonObject tourneyJson(int tourneyId, Integer accountId) {
        return v.tourney(s.tourneys.get(tourneyId), accountId == null ? null : s.accounts.get(accountId));
    }

    /** The tourney's questions in round order (round r plays index r - 1). */
    public synchronized List<Question> tourneyQuestions(int tourneyId) {
        return new ArrayList<>(s.tourneys.get(tourneyId).questions);
    }

    /**
     * Moves the tourney to a round and status (GameStatus: 0 not started, 1 next round, 2 time to
     * answer, 3 all answered, 4 answer shown, 10 finished), as check_status/ and the tourney reply
     * then report. Returns the WebSocket message body {type, game_round, game_status} for the type.
     */
    public synchronized JsonObject setTourneyState(int tourneyId, int round, int status, int type) {
        Tourney t = s.tourneys.get(tourneyId);
        t.gameRound = round;
        t.gameStatus = status;
        t.gameStatusTime = Views.now();
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("game_round", round);
        o.addProperty("game_status", status);
        return o;
    }

    /**
     * A live tourney's round is over: a player still playing (TourneySocket.over) who sent no
     * answer for it (or an earlier round) loses it as on the app's time-out (empty answer, time
     * 61); after the last round the tourney's games finish, so that its results and ratings stand.
     */
    synchronized void closeTourneyRound(int tourneyId, int round) {
        for (Game g : s.games.values()) {
            if (!Integer.valueOf(tourneyId).equals(g.tourneyId) || g.finished) continue;
            for (int i = 0; i < round && i < g.questions.size() && !TourneySocket.over(g); i++) {
                GameQ gq = g.questions.get(i);
                if (gq.answered) continue;
                gq.answered = true;
                gq.round = i + 1;
                gq.answer = "";
                gq.time = 61;
                g.authorScore++;
                gq.q.lost++;
            }
            if (round >= g.questions.size()) finish(g, new JsonArray());
        }
    }

    /** Starts a live (is_server) tourney now: pushes 10. Returns the message, or null if it had started. */
    public synchronized JsonObject startTourney(int tourneyId) { return socket.start(tourneyId); }

    /**
     * The live tourney's next step, pushed at once: 10 start, 11 question, 12 answer, 13 next round
     * (game_status 10 after the last). Returns the message, or null once finished.
     */
    public synchronized JsonObject advanceTourney(int tourneyId) { return socket.advance(tourneyId); }

    /** Pushes 14 (reload) with the tourney's current round and status. */
    public synchronized JsonObject reloadTourney(int tourneyId) { return socket.reload(tourneyId); }

    /**
     * Delay of the tourney's automatic steps once its players are ready (2000 ms at first); a
     * negative value turns them off, so that only the hooks above move a tourney.
     */
    public synchronized void setTourneyStep(long millis) { socket.setStep(millis); }
}
