// Stand-in for the quiz game's server: the in-memory state of the loopback stand-in (GameServer).
// Not the real server. Public fields so that tests can read (and, through GameServer's hooks, set) it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class State {

    public static class Account {
        public int id;
        public String apiKey;
        public String username, email, password, avatar;
        public boolean anonymous = true;
        public String provider, uid;                 // social log-in
        public String dob, teamName, teamDetail, fcmId, latitude, longitude;
        public int sex;
        public Integer countryId, cityId;
        public boolean pushFriends = true, pushTourney = true, socVk, socFacebook;
        public List<String> tourneyGroups = new ArrayList<>();
        // purchases and limits: changed only by the test hooks (and games played)
        public boolean vip, subscription, noads;
        public String vipBefore, subscriptionBefore, gameIncrementTime;
        public int subscriptionProductId, deposit;
        public int gameLeft = 10, gameLimit = 10, gameRestoreInterval = 60, gameRestoreNum = 1;
        public Integer currentGame;
        public final Map<Integer, Integer> ratings = new HashMap<>();       // theme id -> rating
        public final Map<String, Integer> monthRatings = new HashMap<>();   // "theme:yyyy-MM" -> rating won that month
        public final List<byte[]> avatars = new ArrayList<>();              // uploaded avatar files
    }

    public static class Theme {
        public int id, status = 1;
        public String name, description, color, icon, newBefore;
        public boolean pro, vip, isNew, popular, def;
        public Integer sponsorId;
        public final List<Question> questions = new ArrayList<>();
    }

    public static class Question {
        public int id, themeId, status = 1, likes;    // MyQuestion status as FragmentMyQuestions files it
        public String text, moderated, comment, authorName, authorCity, updatedAt;
        public Integer accountId;                        // set for questions sent by players
        public List<String> answers = new ArrayList<>(); // the first one is the main answer
        public List<String> variants = new ArrayList<>();// answer variants (captain themes)
        public List<String> sources = new ArrayList<>();
        public final List<Image> images = new ArrayList<>();
        public final List<Image> videos = new ArrayList<>();  // kept, not listed: the app reads no videos
        public int lost;                                  // times a player failed it (author won)

        /** 1 and 3 are accepted (played in games), 2 rejected, as FragmentMyQuestions files them. */
        public boolean accepted() { return status == 1 || status == 3; }

        /** Id of variant i; 0 is kept for "no variant chosen". */
        public int hintId(int i) { return id * 10 + i + 1; }
    }

    public static class Image {
        public int id, kind;
        public String file;
        public byte[] bytes;
    }

    public static class Game {
        public int id, accountId, themeId, userScore, authorScore, startRating;
        public Integer tourneyId;
        public boolean finished, abandoned, showQuestionsDialog;
        public String createdAt;
        public final List<GameQ> questions = new ArrayList<>();
    }

    public static class GameQ {
        public int id, syncOrder, time, round; // round: the one it was answered in (0 until then)
        public Question q;
        public boolean answered, win;
        public String answer, createdAt, startedAt;
        public Integer hint;
    }

    public static class Tourney {
        public int id, themeId, price, gameStatus, gameRound, registerTime, places, fromTourneyRating;
        public String name, description, descriptionButton, promocode, groupId, audioStreamUrl, masterclassImage;
        public String dateStart, dateBefore, createdAt, gameStatusTime;
        public Integer creatorId, sponsorId;
        public boolean isPublic, server, sync, sport, timeControl, teamRequired, paid, promo, masterclass, vip, showAdv;
        public final List<Question> questions = new ArrayList<>();
    }

    public static class Invite {
        public int id, accountId, tourneyId, status;   // 0 new, 2 rejected, 3 accepted
    }

    public static class Event {
        public int id, accountId;
        public Integer themeId;
        public String type, createdAt;
        public JsonObject data = new JsonObject();
    }

    public static class GroupItem {
        public int id;
        public String groupId, title, city;
    }

    public static class Sponsor {
        public int id;
        public String name, url, image, video;
        public boolean active = true;
    }

    public static class Adv {
        public String type, placement;
        public int gameNum, roundNum, status = 1;
        public Integer sponsorId;
    }

    public static class Locality {
        public int id;
        public String name;
        public Integer countryId;                     // cities only
    }

    public static class Promo {
        public String code, name;
        public boolean active = true;
        public int games;                              // games added on activation
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Theme> themes = new LinkedHashMap<>();
    public final Map<Integer, Question> questions = new LinkedHashMap<>();
    public final Map<Integer, Game> games = new LinkedHashMap<>();
    public final Map<Integer, Tourney> tourneys = new LinkedHashMap<>();
    public final Map<Integer, Invite> invites = new LinkedHashMap<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<Integer, GroupItem> groupItems = new LinkedHashMap<>();
    public final Map<Integer, Sponsor> sponsors = new LinkedHashMap<>();
    public final List<Adv> advs = new ArrayList<>();
    public final Map<Integer, Locality> countries = new LinkedHashMap<>();
    public final Map<Integer, Locality> cities = new LinkedHashMap<>();
    public final Map<String, Promo> promos = new LinkedHashMap<>();
    public final Map<String, byte[]> media = new HashMap<>();           // path -> uploaded file
    public final List<String> friends = new ArrayList<>();              // "a:b" with a < b
    public final List<String> friendRequests = new ArrayList<>();       // "from>to"
    public final List<JsonObject> dislikes = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();          // rate_feedback, social_invite, orders
    public JsonArray products = new JsonArray(), dislikeReasons = new JsonArray();
    int nextId = 1;

    int newId() { return nextId++; }

    public boolean areFriends(int a, int b) {
        return friends.contains(Math.min(a, b) + ":" + Math.max(a, b));
    }

    public List<Account> friendsOf(int id) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) if (a.id != id && areFriends(id, a.id)) out.add(a);
        return out;
    }

    public Game game(int id) { return games.get(id); }

    public Theme theme(int id) { return themes.get(id); }
}
