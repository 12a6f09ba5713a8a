// Stand-in for the quiz game's server: builds the JSON replies of GameServer from its State, with
// the field names the app's Gson models read. Not the real server.
package standin;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.State.Account;
import standin.State.Game;
import standin.State.GameQ;
import standin.State.Question;
import standin.State.Theme;
import standin.State.Tourney;

final class Views {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final State s;

    Views(State s) { this.s = s; }

    static String iso(Instant t) { return ISO.format(t); }

    static String now() { return iso(Instant.now()); }

    static String month(int back) { return YearMonth.now(ZoneOffset.UTC).minusMonths(back).toString(); }

    static String uri(String kind, int id) { return "/api/v2/" + kind + "/" + id + "/"; }

    static int rating(Account a, int themeId) { return a.ratings.getOrDefault(themeId, 0); }

    static JsonObject level(int rating) {
        int n = Math.max(rating, 0) / 100 + 1;
        JsonObject o = new JsonObject();
        o.addProperty("name", String.valueOf(n));
        o.addProperty("min_rating", (n - 1) * 100);
        o.addProperty("max_rating", n * 100);
        return o;
    }

    static <T> JsonArray array(Collection<T> items, java.util.function.Function<T, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    JsonObject sponsor(Integer id) {
        State.Sponsor sp = id == null ? null : s.sponsors.get(id);
        if (sp == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", sp.id);
        o.addProperty("name", sp.name);
        o.addProperty("url", sp.url);
        o.addProperty("image", sp.image);
        o.addProperty("video", sp.video);
        o.addProperty("is_active", sp.active);
        o.addProperty("resource_uri", uri("sponsor", sp.id));
        return o;
    }

    JsonObject adv(State.Adv a) {
        JsonObject o = new JsonObject();
        o.addProperty("type", a.type);
        o.addProperty("placement", a.placement);
        o.addProperty("game_num", a.gameNum);
        o.addProperty("round_num", a.roundNum);
        o.addProperty("status", a.status);
        o.add("sponsor_adv", sponsor(a.sponsorId));
        return o;
    }

    JsonObject theme(Theme t, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("description", t.description);
        o.addProperty("color", t.color);
        o.addProperty("icon", t.icon);
        o.addProperty("is_pro", t.pro);
        o.addProperty("is_vip", t.vip);
        o.addProperty("is_new", t.isNew);
        o.addProperty("is_popular", t.popular);
        o.addProperty("is_thirteenth", false);
        o.addProperty("default", t.def);
        o.addProperty("status", t.status);
        o.addProperty("new_before", t.newBefore);
        o.addProperty("resource_uri", uri("theme", t.id));
        int r = viewer == null ? 0 : rating(viewer, t.id);
        JsonObject acc = new JsonObject();
        acc.addProperty("rating", r);
        acc.add("level", level(r));
        o.add("account", acc);
        o.add("sponsor_adv", sponsor(t.sponsorId));
        return o;
    }

    JsonObject locality(State.Locality l) {
        if (l == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name", l.name);
        o.addProperty("code", String.valueOf(l.id));
        o.addProperty("resource_uri", uri(l.countryId == null ? "country" : "city", l.id));
        if (l.countryId != null) o.add("country", locality(s.countries.get(l.countryId)));
        return o;
    }

    /** The short account form used in lists, games and ratings (model Account). */
    JsonObject accountShort(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("username", a.username);
        o.addProperty("avatar", a.avatar);
        o.addProperty("provider", a.provider);
        o.addProperty("id_soc", a.uid);
        o.addProperty("title", a.teamName);
        o.addProperty("country", a.countryId == null ? null : uri("country", a.countryId));
        o.addProperty("city", a.cityId == null ? null : uri("city", a.cityId));
        o.addProperty("resource_uri", uri("account", a.id));
        return o;
    }

    /** AccountResponse; the e-mail only for the account itself. */
    JsonObject account(Account a, boolean self) {
        JsonObject o = accountShort(a);
        if (self) o.addProperty("email", a.email);
        o.addProperty("dob", a.dob);
        o.addProperty("sex", a.sex);
        o.addProperty("team_name", a.teamName);
        o.addProperty("team_detail", a.teamDetail);
        o.addProperty("is_anonymous", a.anonymous);
        o.add("tourney_groups", strings(a.tourneyGroups));
        if (a.countryId != null) {
            o.addProperty("country_id", String.valueOf(a.countryId));
            o.addProperty("country_name", s.countries.get(a.countryId).name);
        }
        if (a.cityId != null) {
            o.addProperty("city_id", String.valueOf(a.cityId));
            o.addProperty("city_name", s.cities.get(a.cityId).name);
        }
        o.addProperty("push_friends", a.pushFriends);
        o.addProperty("push_tourney", a.pushTourney);
        o.addProperty("soc_friends_vk", a.socVk);
        o.addProperty("soc_friends_facebook", a.socFacebook);
        o.add("ext", ext(a));
        o.addProperty("is_subscription", a.subscription);
        o.addProperty("is_noads", a.noads);
        o.addProperty("subscription_product_id", a.subscriptionProductId);
        o.addProperty("subscription_before", a.subscriptionBefore);
        o.addProperty("is_vip", a.vip);
        o.addProperty("vip_before", a.vipBefore);
        o.addProperty("deposit", a.deposit);
        o.addProperty("game_left", a.gameLeft);
        o.addProperty("game_limit", a.gameLimit);
        // The app (Utils.getTimeToRestoreLong) takes the next restore as game_increment_time plus
        // game_restore_interval in seconds: the interval is sent in seconds and the increment time
        // one interval before the next restore.
        long interval = a.gameRestoreInterval * 60L;
        o.addProperty("game_restore_interval", interval);
        o.addProperty("game_restore_num", a.gameRestoreNum);
        o.addProperty("game_increment_time", a.gameIncrementTime == null ? null
                : iso(Instant.parse(a.gameIncrementTime).minusSeconds(interval)));
        return o;
    }

    private JsonObject ext(Account a) {
        int games = 0, wins = 0, user = 0, author = 0, answered = 0, right = 0, time = 0, ratingSum = 0, ratingMax = 0;
        for (Game g : s.games.values()) {
            if (g.accountId != a.id) continue;
            for (GameQ gq : g.questions) {
                if (!gq.answered) continue;
                answered++;
                time += gq.time;
                if (gq.win) right++;
            }
            if (!g.finished || g.abandoned) continue;
            games++;
            if (g.userScore > g.authorScore) wins++;
            user += g.userScore;
            author += g.authorScore;
            ratingSum += resultRating(g);
            ratingMax = Math.max(ratingMax, resultRating(g));
        }
        int questions = 0, self = 0;
        for (Question q : s.questions.values()) {
            if (q.accountId == null || q.accountId != a.id) continue;
            questions++;
            self += q.lost * 10;
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_game", a.currentGame == null ? null : String.valueOf(a.currentGame));
        o.addProperty("friends_count", s.friendsOf(a.id).size());
        o.addProperty("questions_count", questions);
        o.addProperty("answer_rating", String.valueOf(right));
        o.addProperty("answer_rating_max", String.valueOf(answered));
        o.addProperty("answer_time_avg", String.valueOf(answered == 0 ? 0 : time / answered));
        o.addProperty("author_score_avg", String.valueOf(games == 0 ? 0 : author / games));
        o.addProperty("user_score_avg", String.valueOf(games == 0 ? 0 : user / games));
        o.addProperty("games_count", String.valueOf(games));
        o.addProperty("games_win", String.valueOf(wins));
        o.addProperty("self_questions_rating", String.valueOf(self));
        o.addProperty("game_rating_avg", String.valueOf(games == 0 ? 0 : ratingSum / games));
        o.addProperty("game_rating_max", String.valueOf(ratingMax));
        return o;
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String x : list) a.add(x);
        return a;
    }

    private static boolean isTrue(Question q, int i) {
        for (String ans : q.answers) if (GameServer.normalize(ans).equals(GameServer.normalize(q.variants.get(i)))) return true;
        return false;
    }

    JsonObject hint(Question q, int i, boolean reveal) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.hintId(i));
        o.addProperty("hint", q.variants.get(i));
        if (reveal) o.addProperty("is_true", isTrue(q, i));
        o.addProperty("resource_uri", uri("hint", q.hintId(i)));
        return o;
    }

    /** Question (also MyQuestion.MyQuestionSingle): answers, comment and the true variant only when revealed. */
    JsonObject question(Question q, boolean reveal) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("question", q.text);
        o.addProperty("moderated_question", q.moderated);
        o.addProperty("status", q.status);
        o.addProperty("points", q.lost * 10);
        o.addProperty("author_rating", authorRating(q));
        o.addProperty("user_rating", 0);
        o.addProperty("resource_uri", uri("question", q.id));
        JsonArray hints = new JsonArray();
        for (int i = 0; i < q.variants.size(); i++) hints.add(hint(q, i, reveal));
        o.add("hints", hints);
        JsonArray images = new JsonArray();
        for (State.Image im : q.images) {
            JsonObject io = new JsonObject();
            io.addProperty("id", im.id);
            io.addProperty("kind", im.kind);
            io.addProperty("file", im.file);
            io.addProperty("resource_uri", uri("image", im.id));
            images.add(io);
        }
        o.add("images", images);
        Theme t = s.theme(q.themeId);
        JsonArray themes = new JsonArray();
        if (t != null) themes.add(theme(t, null));
        o.add("theme", themes);
        if (reveal) {
            o.addProperty("comment", q.comment);
            o.add("answers", answers(q));
            JsonArray src = new JsonArray();
            for (int i = 0; i < q.sources.size(); i++) {
                JsonObject so = new JsonObject();
                so.addProperty("value", q.sources.get(i));
                so.addProperty("main", i == 0);
                src.add(so);
            }
            o.add("sources", src);
        }
        return o;
    }

    private static JsonArray answers(Question q) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < q.answers.size(); i++) {
            JsonObject ao = new JsonObject();
            ao.addProperty("answer", q.answers.get(i));
            ao.addProperty("main", i == 0);
            a.add(ao);
        }
        return a;
    }

    /** MyQuestion as listed to its author: the theme as URI strings. */
    JsonObject myQuestion(Question q) {
        JsonObject o = question(q, true);
        JsonArray themes = new JsonArray();
        if (s.theme(q.themeId) != null) themes.add(uri("theme", q.themeId));
        o.add("theme", themes);
        o.addProperty("updated_at", q.updatedAt);
        o.addProperty("author_rating_month", String.valueOf(authorRating(q)));
        o.addProperty("like_count", String.valueOf(q.likes));
        return o;
    }

    int authorRating(Question q) {
        if (q.accountId == null) return 0;
        int r = 0;
        for (Question x : s.questions.values()) if (q.accountId.equals(x.accountId)) r += x.lost * 10;
        return r;
    }

    /** GameQuestion / GameQuestionHistory; with questionUri the GameQuestionReload form (question as a URI). */
    JsonObject gameQ(Game g, GameQ gq, boolean questionUri) {
        boolean reveal = gq.answered || g.finished;
        Question q = gq.q;
        JsonObject o = new JsonObject();
        o.addProperty("id", gq.id);
        o.addProperty("sync_order", String.valueOf(gq.syncOrder));
        if (questionUri) o.addProperty("question", uri("question", q.id));
        else o.add("question", question(q, reveal));
        o.addProperty("is_answered", gq.answered);
        o.addProperty("is_win", gq.win);
        o.addProperty("answer", gq.answer);
        o.addProperty("answer_time", gq.time);
        o.addProperty("created_at", gq.createdAt);
        o.addProperty("user_score", gq.win ? 1 : 0);
        o.addProperty("author_score", gq.answered && !gq.win ? 1 : 0);
        o.addProperty("user_rating", gq.win ? 10 : 0);
        o.addProperty("question_rating", q.lost * 10);
        o.addProperty("author_rating", authorRating(q));
        JsonObject author = new JsonObject();
        author.addProperty("id", q.accountId != null ? q.accountId : q.id);
        author.addProperty("name", q.authorName);
        author.addProperty("city", q.authorCity);
        o.add("author", author);
        if (q.accountId != null && s.accounts.containsKey(q.accountId)) o.add("account", accountShort(s.accounts.get(q.accountId)));
        if (gq.hint != null && gq.hint > 0) {
            for (int i = 0; i < q.variants.size(); i++) if (q.hintId(i) == gq.hint) o.add("hint", hint(q, i, true));
        }
        o.add("theme", theme(s.theme(g.themeId), s.accounts.get(g.accountId)));
        return o;
    }

    static int resultRating(Game g) {
        return 10 * g.userScore + (g.finished && !g.abandoned && g.userScore > g.authorScore ? 50 : 0);
    }

    /** The Game object of CheckAnswerResponse (and of GameResponse.game). */
    JsonObject gameObj(Game g) {
        JsonObject o = new JsonObject();
        int result = resultRating(g), rating = g.startRating + result;
        o.addProperty("id", g.id);
        o.addProperty("user_score", g.userScore);
        o.addProperty("author_score", g.authorScore);
        // the parts (for the game, the score and the win) add up to what finish grants
        o.addProperty("game_rating", 0);
        o.addProperty("win_rating", result - 10 * g.userScore);
        o.addProperty("result_rating", 10 * g.userScore);
        o.addProperty("series_win_rating", 0);
        o.addProperty("first_game_rating", 0);
        o.addProperty("trating", g.tourneyId == null ? 0 : result);
        o.addProperty("start_rating", g.startRating);
        o.addProperty("rating", rating);
        o.add("start_level", level(g.startRating));
        o.add("level", level(rating));
        Theme t = s.theme(g.themeId);
        o.addProperty("is_pro", t.pro);
        o.add("theme", theme(t, s.accounts.get(g.accountId)));
        o.add("achievements", new JsonArray());
        return o;
    }

    /** GameResponse, which is also read as GameResponseHistory. */
    JsonObject game(Game g) {
        JsonObject o = gameObj(g);
        o.remove("achievements");
        o.remove("is_pro");
        Tourney t = g.tourneyId == null ? null : s.tourneys.get(g.tourneyId);
        Account a = s.accounts.get(g.accountId);
        JsonArray qs = new JsonArray();
        // a finished game lists its questions in the order they were played (the results number their rounds so);
        // one still played keeps its order, as the app finds its question there by position
        List<GameQ> listed = new ArrayList<>(g.questions);
        if (g.finished) listed.sort(Comparator.comparingInt(x -> x.answered ? x.round : Integer.MAX_VALUE));
        for (GameQ gq : listed) qs.add(gameQ(g, gq, false));
        o.add("game_questions", qs);
        o.addProperty("tourney", t == null ? null : uri("tourney", t.id));
        o.addProperty("is_server", t != null && t.server);
        o.addProperty("is_sport", t != null && t.sport);
        o.addProperty("is_sync", t != null && t.sync);
        o.addProperty("show_adv", t != null && t.showAdv);
        o.addProperty("show_questions_dialog", g.showQuestionsDialog);
        o.addProperty("reload", false);
        o.addProperty("answer_delay", 0);
        o.addProperty("account", uri("account", g.accountId));
        o.addProperty("team_name", a.teamName);
        o.addProperty("team_detail", a.teamDetail);
        o.addProperty("resource_uri", uri("game", g.id));
        o.addProperty("created_at", g.createdAt);
        o.add("achievements", new JsonArray());
        o.add("game", gameObj(g));
        return o;
    }

    /** GameQuestionList (the history list). */
    JsonObject gameListItem(Game g) {
        Tourney t = g.tourneyId == null ? null : s.tourneys.get(g.tourneyId);
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("user_score", g.userScore);
        o.addProperty("author_score", g.authorScore);
        o.addProperty("created_at", g.createdAt);
        o.addProperty("tourney", t == null ? null : uri("tourney", t.id));
        o.addProperty("is_server", t != null && t.server);
        o.addProperty("is_sync", t != null && t.sync);
        o.addProperty("is_sport", t != null && t.sport);
        o.addProperty("is_pro", s.theme(g.themeId).pro);
        o.add("theme", theme(s.theme(g.themeId), s.accounts.get(g.accountId)));
        o.addProperty("resource_uri", uri("game", g.id));
        return o;
    }

    JsonObject tourney(Tourney t, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("description", t.description);
        o.addProperty("description_button", t.descriptionButton);
        o.addProperty("price", t.price);
        o.addProperty("is_public", t.isPublic);
        o.addProperty("is_sport", t.sport);
        o.addProperty("is_time_control", t.timeControl);
        o.addProperty("is_sync", t.sync);
        o.addProperty("is_server", t.server);
        o.addProperty("team_required", t.teamRequired);
        o.addProperty("is_paid", t.paid);
        o.addProperty("is_promo", t.promo);
        o.addProperty("is_masterclass", t.masterclass);
        o.addProperty("is_vip", t.vip);
        o.addProperty("show_adv", t.showAdv);
        o.addProperty("promocode", t.promocode);
        o.addProperty("group_id", t.groupId);
        o.addProperty("game_status", t.gameStatus);
        o.addProperty("game_round", t.gameRound);
        o.addProperty("register_time", t.registerTime);
        o.addProperty("from_tourney_rating", t.fromTourneyRating);
        o.addProperty("masterclass_image", t.masterclassImage);
        o.addProperty("audio_stream_url", t.audioStreamUrl);
        o.addProperty("date_start", t.dateStart);
        o.addProperty("date_before", t.dateBefore);
        o.addProperty("created_at", t.createdAt);
        o.addProperty("editor_updated_at", t.createdAt);
        o.addProperty("resource_uri", uri("tourney", t.id));
        o.add("theme", theme(s.theme(t.themeId), viewer));
        List<String> games = new ArrayList<>();
        for (Game g : s.games.values()) if (Integer.valueOf(t.id).equals(g.tourneyId)) games.add(uri("game", g.id));
        o.add("games", strings(games));
        if (t.sponsorId != null) {
            o.addProperty("sponsor", uri("sponsor", t.sponsorId));
            o.add("sponsor_adv", sponsor(t.sponsorId));
        }
        // The app reads the organizer of every tourney; the server's own tourneys name the editors.
        if (t.creatorId != null) o.add("account", accountShort(s.accounts.get(t.creatorId)));
        else {
            JsonObject editors = new JsonObject();
            editors.addProperty("id", 0);
            editors.addProperty("username", "Редакция");
            o.add("account", editors);
        }
        return o;
    }

    JsonObject invite(State.Invite i, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("status", i.status);
        o.addProperty("account", uri("account", i.accountId));
        o.addProperty("resource_uri", uri("tourney_invite", i.id));
        o.add("tourney", tourney(s.tourneys.get(i.tourneyId), viewer));
        return o;
    }

    JsonObject event(State.Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("type", e.type);
        o.addProperty("description", "");
        o.addProperty("created_at", e.createdAt);
        o.addProperty("resource_uri", uri("event", e.id));
        Account a = s.accounts.get(e.accountId);
        if (e.themeId != null) o.add("theme", theme(s.theme(e.themeId), a));
        o.add("data", e.data);
        o.add("account", accountShort(a));
        return o;
    }

    JsonObject groupItem(State.GroupItem g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(g.id));
        o.addProperty("group_id", g.groupId);
        o.addProperty("title", g.title);
        o.addProperty("city", g.city);
        o.addProperty("resource_uri", uri("tourneygroupitem", g.id));
        return o;
    }

    /** A GetRankingResponse row. */
    JsonObject ranking(Account a, Integer themeId, int rownum) {
        JsonObject o = new JsonObject();
        o.addProperty("rownum", String.valueOf(rownum));
        o.addProperty("rating", String.valueOf(ratingValue(a, themeId, "rating")));
        o.addProperty("rating_month", String.valueOf(ratingValue(a, themeId, "rating_month")));
        o.addProperty("rating_month1", String.valueOf(ratingValue(a, themeId, "rating_month1")));
        o.addProperty("rating_month2", String.valueOf(ratingValue(a, themeId, "rating_month2")));
        o.add("account", accountShort(a));
        o.add("level", level(ratingValue(a, themeId, "rating")));
        return o;
    }

    /** A rating field of an account in one theme, or over all themes when themeId is null. */
    static int ratingValue(Account a, Integer themeId, String field) {
        int back = field.equals("rating_month") ? 0 : field.equals("rating_month1") ? 1 : field.equals("rating_month2") ? 2 : -1;
        int sum = 0;
        if (back < 0) {
            for (java.util.Map.Entry<Integer, Integer> e : a.ratings.entrySet()) if (themeId == null || themeId.equals(e.getKey())) sum += e.getValue();
        } else {
            for (java.util.Map.Entry<String, Integer> e : a.monthRatings.entrySet()) {
                String[] k = e.getKey().split(":");
                if (k[1].equals(month(back)) && (themeId == null || k[0].equals(String.valueOf(themeId)))) sum += e.getValue();
            }
        }
        return sum;
    }

    static String isoIn(long millisFromNow) { return iso(Instant.now().plusMillis(millisFromNow)); }
}
