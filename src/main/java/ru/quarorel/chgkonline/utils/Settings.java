/*
 * Persists the app's user, game and preference values in one private SharedPreferences store and
 * exposes them through typed getters and setters on a lazily created singleton. Every public
 * accessor maps to a fixed string key and hands off to a small set of private helpers. Those
 * helpers open the store, then either read with a per-type default or write and commit at once.
 * Account and advert data are stored as Gson JSON strings and parsed back on each read. Static
 * fields hold upload paths and flags in memory only, and a static context, replaceable through
 * getInstance(Context), is used by every read and write.
 */
package ru.quarorel.chgkonline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;

public class Settings {
    /**
     * Name of the single preferences file that every helper opens; changing it makes all
     * previously saved values unreachable.
     */
    private static final String KEY_STORE_NAME = "CHGK";
    /**
     * Taken from the application's context when the class is first loaded. getInstance(Context)
     * overwrites it for all later calls, since every helper reads this one static field.
     */
    private static Context mContext = MainApplication_.getInstance().getApplicationContext();

    /**
     * The string values, not the constant names, are the stored keys, so editing any of them
     * orphans data already saved under the old key. Some of them, such as the anonymous flag and
     * app version keys, are lowercase and must stay exactly as written.
     */
    private static final String MESSAGES = "MESSAGES";
    private static final String VK_TOKEN = "VK_TOKEN";
    private static final String FRIENDS_COUNT = "FRIENDS_COUNT";
    private static final String QUESTIONS_COUNT = "QUESTIONS_COUNT";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String ADV = "ADV";

    private static final String SERVER_TIME = "SERVER_TIME";
    private static final String SERVER_TIME_REAL = "SERVER_TIME_REAL";

    private static final String API_KEY = "API_KEY";
    private static final String AVATAR = "AVATAR";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";

    private static final String TEAM_NAME = "TEAM_NAME";
    private static final String GAME_POSITION = "GAME_POSITION";
    private static final String GAMES_PLAYED = "GAMES_PLAYED";
    private static final String ADV_SEEN = "ADV_SEEN";
    private static final String PRO_PLAYED = "PRO_PLAYED";
    private static final String CAP_PLAYED = "CAP_PLAYED";
    private static final String PRO_START = "PRO_START";
    private static final String CAP_START = "CAP_START";
    private static final String TOURNEY_FINISH = "TOURNEY_FINISH";
    private static final String TOURNEY_PLAYED = "TOURNEY_PLAYED";
    private static final String IS_NAME = "IS_NAME";
    private static final String IS_TIME = "IS_TIME";
    private static final String IS_DIALOG_DEMO = "IS_DIALOG_DEMO";
    private static final String CURRENT_GAME_ID = "CURRENT_GAME_ID";
    private static final String CURRENT_PRO = "CURRENT_PRO";

    private static final String BG_PROFILE = "BG_PROFILE";
    private static final String CURRENT_QUESTION_ID = "CURRENT_QUESTION_ID";
    private static final String CURRENT_QUESTION_QUESTION_ID = "CURRENT_QUESTION_QUESTION_ID";
    private static final String MUSIC = "MUSIC";

    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    private static final String COUNTRY_ID = "COUNTRY_ID";
    private static final String COUNTRY_NAME = "COUNTRY_NAME";

    private static final String ADD_TO_FRIENDS_PUSH = "ADD_TO_FRIENDS_PUSH";
    private static final String TOURNEY_PUSH = "TOURNEY_PUSH";
    private static final String DOB = "DOB";
    private static final String USER_EMAIL = "USER_EMAIL";

    private static final String CITY_CODE = "CITY_CODE";
    private static final String CITY_NAME = "CITY_NAME";

    private static final String SEX = "SEX";
    private static final String FACEBOOK = "FACEBOOK";
    private static final String VK = "VK";
    private static final String VIDEO_SHOW = "VIDEO_SHOW";
    private static final String FEEDBACK_SHOW = "FEEDBACK_SHOW";
    private static final String NO_MORE = "NO_MORE";
    private static final String KNOW = "KNOW";
    private static final String GCM = "GCM";
    private static final String LAST_DIALOG_TIME = "LAST_DIALOG_TIME";
    private static final String IS_ANONYMOUS = "is_anonymous";
    private static final String IS_IN_GAME = "IS_IN_GAME";

    private static final String APP_VERSION = "app_version";
/**
 * temp upload data
 * */
    private static File avatar_profile_temp_file;
    /**
     * Path of an avatar image awaiting upload. setAvatarProfileTemp keeps it paired with the File
     * above, while clearTemp resets only this string.
     */
    private static String avatar_profile_temp = "";

    public static Bitmap mShareLa;

    /**
     * Pending media paths, held only in memory. A non-empty value in any of these four makes
     * hasDataToUpload return true, and clearTemp empties them.
     */
    public static String temp_answer_image = "";
    public static String temp_answer_video = "";

    public static String temp_qvesion_image = "";
    public static String temp_qvesion_video = "";
    /**
     * Process-wide flags kept in memory rather than in the store, so they start as false again
     * whenever the process restarts.
     */
    public static boolean groupAdd = false;
    public static boolean isDialogShow = false;

    /**
     * Lazily created shared instance. It carries no per-instance state, so every read goes through
     * the static mContext and the one preferences file.
     */
    private static Settings mInstance;

    /**
     * Serialises the account with pretty printing, so the stored JSON spans several lines;
     * getAccount reads it back with a default Gson, which accepts that layout.
     */
    public void setAccount(AccountResponse account) {
        Gson gsonWriter = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        String games = gsonWriter.toJson(account);
        setString(ACCOUNT, games);
    }

    /**
     * Saves the whole advert list as one JSON array string, replacing any list stored before.
     */
    public void setAdv(ArrayList<CHGKAdv> advs) {
        Gson gsonWriter = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        String advResponse = gsonWriter.toJson(advs);
        setString(ADV, advResponse);
    }

    /**
     * Parses the stored JSON on every call, so each call builds a new object. Any exception during
     * parsing is swallowed and yields null, so callers must check for null.
     */
    public AccountResponse getAccount() {
        AccountResponse account;
        try {
            account = new Gson().fromJson(getString(ACCOUNT), AccountResponse.class);
        } catch (Exception e) {
            account = null;
        }
        return account;
    }

    public ArrayList<CHGKAdv> getAdv() {
        ArrayList<CHGKAdv> adv;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CHGKAdv objects rather than untyped maps; a parse failure yields null as in
            // getAccount.
            adv = new Gson().fromJson(getString(ADV), new TypeToken<ArrayList<CHGKAdv>>(){}.getType());
        } catch (Exception e) {
            adv = null;
        }
        return adv;
    }

    public static String getAvatarProfileTemp() {
        return avatar_profile_temp;
    }

    public static File getAvatarProfileTempFile() {
        return avatar_profile_temp_file;
    }

    /**
     * Builds a File from the same path so both getters stay consistent; the file is neither read
     * nor checked here.
     */
    public static void setAvatarProfileTemp(String avatar_profile_temp) {
        Settings.avatar_profile_temp = avatar_profile_temp;
        Settings.avatar_profile_temp_file = new File(avatar_profile_temp);
    }

    /**
     * Replaces the shared context on every call, even when the instance already exists, so the
     * context passed last is the one all accessors use. Creation happens under the class lock, so
     * concurrent first calls still produce one instance.
     */
    public static Settings getInstance(Context context) {
        synchronized (Settings.class) {
            mContext = context;
            if (mInstance == null) {
                mInstance = new Settings();
            }
        }
        return mInstance;
    }

    /**
     * Same lazy creation without touching mContext, so it relies on the context set at class load
     * or by an earlier getInstance(Context).
     */
    public static Settings getInstance() {
        synchronized (Settings.class) {
            if (mInstance == null) {
                mInstance = new Settings();
            }
        }
        return mInstance;
    }

    /**
     * Empties the in-memory upload strings but leaves avatar_profile_temp_file and everything in
     * the preferences store untouched.
     */
    public static void clearTemp() {
        Settings.avatar_profile_temp = "";

        Settings.temp_answer_image = "";
        Settings.temp_answer_video = "";

        Settings.temp_qvesion_image = "";
        Settings.temp_qvesion_video = "";
    }

    /**
     * True when any answer or question media path is pending; the avatar path is not part of this
     * check.
     */
    public static boolean hasDataToUpload() {
        return !temp_answer_image.isEmpty()
                || !temp_qvesion_image.isEmpty()
                || !temp_answer_video.isEmpty()
                || !temp_qvesion_video.isEmpty();
    }

    /**
     * Joins the stored email and API key. With email a@b and key k the header is "ApiKey a@b:k";
     * before either is saved both read as empty and the result is "ApiKey :".
     */
    public String getAuthHeader() {
        return "ApiKey " + getUserEmail() + ":" + getApiKey();
    }

    public String getAutoInfo() {
        return "_AUTH_";
    }

    /**
     * Builds a query-string fragment that starts with an ampersand, so it only fits after existing
     * parameters; values are concatenated without URL encoding.
     */
    public String getAutoInfoSocket() {
        return "&username=" + getUserEmail() + "&api_key=" + getApiKey();
    }

    /**
     * A city is shown only together with a country. Country X with city Y gives "X, Y", country X
     * alone gives "X", and a city without a country gives an empty string.
     */
    public String getLocationName() {
        String locationName = "";
        String countryName = getCountryName();
        String cityName = getCityName();

        if (!countryName.isEmpty() && !cityName.isEmpty())
            locationName = countryName + ", " + cityName;
        else if (!countryName.isEmpty())
            locationName = countryName;
        return locationName;
    }

    /**
     * Performs three separate commits. The game position becomes 0, which differs from the -1 that
     * getGamePosition returns when the key was never written.
     */
    public void clearGame() {
        setCurrentQuestionId(0);
        setCurrentGameId(0);
        setGamePosition(0);
    }

    /**
     * Wipes every stored key synchronously, then writes the video flag back as true. After a
     * clear, getVideo therefore returns true while the other false-default flags read false.
     */
    public void clearSettings() {
        mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Settings.getInstance(mContext).setVideo(true);
    }

    /**
     * Persists the choice first, then drives the Player. Turning music on resumes the main song if
     * it is already playing, otherwise it starts one of two opening songs; turning it off pauses
     * playback.
     */
    public void setMusic(boolean musicOn) {
        setBoolean(MUSIC, musicOn);

        if(musicOn) {
            if (Player.getInstance(mContext).isPlayngMainSong()) {
                Player.getInstance(mContext).resume();
            } else {
                // nextInt(2) returns 0 or 1, giving each start song roughly even odds.
                Player.Song startSong = new Random().nextInt(2) == 0 ?
                        Player.Song.START_SONG_1 : Player.Song.START_SONG_2;
                Player.getInstance(mContext).playSong(startSong);
            }
        } else {
            Player.getInstance(mContext).pause();
        }
    }

    public String getGcm() {
        return getString(GCM);
    }

    public void setGcm(String gcm) {
        setString(GCM, gcm);
    }

    public long getServerTime() {
        return getLong(SERVER_TIME);
    }

    public long getServerTimeReal() {
        return getLong(SERVER_TIME_REAL);
    }

    /**
     * Stores the offset of the local clock from the server clock in milliseconds. If local time is
     * 10,000 and the server string parses to 7,000, then 3,000 is saved. The string must be in a
     * form Joda's DateTime constructor accepts, or it throws IllegalArgumentException.
     */
    public void setServerTime(String dateTime) {
        DateTime dtServer = new DateTime(dateTime);
        long time = DateTime.now().getMillis() - dtServer.getMillis();
        setLong(SERVER_TIME, time);
    }

    /**
     * Stores the server's absolute timestamp in epoch milliseconds rather than an offset, so the
     * saved value depends only on the string passed.
     */
    public void setServerTimeReal(String dateTime) {
        DateTime dtServer = new DateTime(dateTime);
        long time = dtServer.getMillis();
        setLong(SERVER_TIME_REAL, time);
    }

    public DateTime getDateTimeServer() {
        long serverTime = DateTime.now().getMillis() - getServerTime();
        return new DateTime(DateTime.now().getMillis());
    }

    public void setAppVersion(int version) {
        setInt(APP_VERSION, version);
    }

    public int getAppVersion() {
        return getInt(APP_VERSION);
    }

    /**
     * Defaults to true, so music counts as on until the user turns it off.
     */
    public boolean getMusic() {
        return getBooleanTrue(MUSIC);
    }

    /**
     * Both push preferences default to false until they are explicitly set.
     */
    public boolean getAddToFriendsPush() {
        return getBoolean(ADD_TO_FRIENDS_PUSH);
    }

    public void setAddToFrinedsPush(boolean addToFriendsPush) {
        setBoolean(ADD_TO_FRIENDS_PUSH, addToFriendsPush);
    }

    public boolean getTournamentPush() {
        return getBoolean(TOURNEY_PUSH);
    }

    public void setTounamentPush(boolean tournamentPush) {
        setBoolean(TOURNEY_PUSH, tournamentPush);
    }

    public long getDOB() {
        return getLong(DOB);
    }

    public void setDOB(long dob) {
        setLong(DOB, dob);
    }

    public long getVIPDialogTime() {
        return getLong(LAST_DIALOG_TIME);
    }

    public void setVIPDialogTime(long lastTime) {
        setLong(LAST_DIALOG_TIME, lastTime);
    }

    public int getSex() {
        return getInt(SEX);
    }

    public void setSex(int sex) {
        setInt(SEX, sex);
    }

    public int getFriendsCount() {
        return getInt(FRIENDS_COUNT);
    }

    public void setFriendsCount(int friendsCount) {
        setInt(FRIENDS_COUNT, friendsCount);
    }

    public int getQuestionCount() {
        return getInt(QUESTIONS_COUNT);
    }

    public void setQuestionCount(int questionCount) {
        setInt(QUESTIONS_COUNT, questionCount);
    }

    public String getCountryId() {
        return getString(COUNTRY_ID);
    }

    public void setCountryId(String countryId) {
        setString(COUNTRY_ID, countryId);
    }

    public String getCountryCode() {
        return getString(COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        setString(COUNTRY_CODE, countryCode);
    }

    public String getCountryName() {
        return getString(COUNTRY_NAME);
    }

    public void setCountryName(String countryName) {
        setString(COUNTRY_NAME, countryName);
    }

    public String getCityCode() {
        return getString(CITY_CODE);
    }

    public void setCityCode(String cityCode) {
        setString(CITY_CODE, cityCode);
    }

    public String getCityName() {
        return getString(CITY_NAME);
    }

    public void setCityName(String cityName) {
        setString(CITY_NAME, cityName);
    }

    public boolean getIsAnonymous() {
        return getBoolean(IS_ANONYMOUS);
    }

    public void setIsAnonymous(boolean isAnonymous) {
        setBoolean(IS_ANONYMOUS, isAnonymous);
    }

    public boolean getIsDemo() {
        return getBoolean(IS_DIALOG_DEMO);
    }

    public void setIsDemo(boolean isDialogDemo) {
        setBoolean(IS_DIALOG_DEMO, isDialogDemo);
    }

    public boolean getIsTime() {
        return getBoolean(IS_TIME);
    }

    public void setIsTime(boolean isDialogTime) {
        setBoolean(IS_TIME, isDialogTime);
    }

    public boolean isProPlayed() {
        return getBoolean(PRO_PLAYED);
    }

    public void setProPlayed(boolean proPlayed) {
        setBoolean(PRO_PLAYED, proPlayed);
    }

    public boolean isProStart() {
        return getBoolean(PRO_START);
    }

    public void setProStart(boolean proStart) {
        setBoolean(PRO_START, proStart);
    }

    public boolean isCapPlayed() {
        return getBoolean(CAP_PLAYED);
    }

    public void setCapPlayed(boolean capPlayed) {
        setBoolean(CAP_PLAYED, capPlayed);
    }

    public boolean isCapStart() {
        return getBoolean(CAP_START);
    }

    public void setCapStart(boolean capStart) {
        setBoolean(CAP_START, capStart);
    }

    public boolean isFirstTourneyFinish() {
        return getBoolean(TOURNEY_FINISH);
    }

    public void setFirstTourneyFinish(boolean finish) {
        setBoolean(TOURNEY_FINISH, finish);
    }

    public boolean isTourneyPlayed() {
        return getBoolean(TOURNEY_PLAYED);
    }

    public void setTourneyPlayed(boolean played) {
        setBoolean(TOURNEY_PLAYED, played);
    }

    public boolean getIsName() {
        return getBoolean(IS_NAME);
    }

    public void setIsName(boolean isName) {
        setBoolean(IS_NAME, isName);
    }

    public String getUserName() {
        return getString(USER_NAME);
    }

    public void setUserName(String userName) {
        setString(USER_NAME, userName);
    }

    public String getTeamName() {
        return getString(TEAM_NAME);
    }

    public void setTeamName(String teamName) {
        setString(TEAM_NAME, teamName);
    }

    public int getBgProfile() {
        return getInt(BG_PROFILE);
    }

    public void setBgProfile(int bg_profile) {
        setInt(BG_PROFILE, bg_profile);
    }

    public String getUserEmail() {
        return getString(USER_EMAIL);
    }

    public void setUserEmail(String userEmail) {
        setString(USER_EMAIL, userEmail);
    }

    public String getUserId() {
        return getString(USER_ID);
    }

    public void setUserId(String userId) {
        setString(USER_ID, userId);
    }

    public String getAvatar() {
        return getString(AVATAR);
    }

    public void setAvatar(String avatar) {
        setString(AVATAR, avatar);
    }

    public String getApiKey() {
        return getString(API_KEY);
    }

    public void setApiKey(String apiKey) {
        setString(API_KEY, apiKey);
    }

    /**
     * Returns -1 when the key was never written, letting callers tell an unset position from
     * position 0.
     */
    public int getGamePosition() {
        return getIntMinusOne(GAME_POSITION);
    }

    public void setGamePosition(int gamePosition) {
        setInt(GAME_POSITION, gamePosition);
    }

    public int getCurrentGameId() {
        return getInt(CURRENT_GAME_ID);
    }

    public void setCurrentGameId(int gameId) {
        setInt(CURRENT_GAME_ID, gameId);
    }

    public int getGamesPlayed() {
        return getInt(GAMES_PLAYED);
    }

    /**
     * Logs a finishGame event on every call, before the count is written, even if the value is
     * unchanged.
     */
    public void setGamesPlayed(int gamesPlayed) {
        Utils.logEvent("finishGame");
        setInt(GAMES_PLAYED, gamesPlayed);
    }

    public int getADVSeen() {
        return getInt(ADV_SEEN);
    }

    public void setADVSeen(int adv_seen) {
        setInt(ADV_SEEN, adv_seen);
    }

    public boolean getCurrentPro() {
        return getBoolean(CURRENT_PRO);
    }

    public void setCurrentPro(boolean curPro) {
        setBoolean(CURRENT_PRO, curPro);
    }

    public int getCurrentQuestionId() {
        return getInt(CURRENT_QUESTION_ID);
    }

    public void setCurrentQuestionId(int questionId) {
        setInt(CURRENT_QUESTION_ID, questionId);
    }

    public int getCurrentQuestionQuestionId() {
        return getInt(CURRENT_QUESTION_QUESTION_ID);
    }

    public void setCurrentQuestionQuestionId(int questionId) {
        setInt(CURRENT_QUESTION_QUESTION_ID, questionId);
    }

    /**
     * Facebook and VK flags default to true until they are explicitly set.
     */
    public boolean getFACEBOOK() {
        return getBooleanTrue(FACEBOOK);
    }

    public void setFACEBOOK(boolean facebook) {
        setBoolean(FACEBOOK, facebook);
    }

    public boolean getVK() {
        return getBooleanTrue(VK);
    }

    public void setVK(boolean vk) {
        setBoolean(VK, vk);
    }

    public boolean getVideo() {
        return getBoolean(VIDEO_SHOW);
    }

    /**
     * clearSettings calls this to restore true right after wiping the store.
     */
    public void setVideo(boolean video) {
        setBoolean(VIDEO_SHOW, video);
    }

    public boolean getKnow() {
        return getBoolean(KNOW);
    }

    public void setKnow(boolean know) {
        setBoolean(KNOW, know);
    }

    public boolean getFeedback() {
        return getBoolean(FEEDBACK_SHOW);
    }

    public void setFeedback(boolean feedback) {
        setBoolean(FEEDBACK_SHOW, feedback);
    }

    public boolean getNoMore() {
        return getBoolean(NO_MORE);
    }

    public void setNoMore(boolean noMore) {
        setBoolean(NO_MORE, noMore);
    }

    /**
     * Kept as one raw string; any structure inside it is up to the caller.
     */
    public String getMESSAGES() {
        return getString(MESSAGES);
    }

    public void setMESSAGES(String messages) {
        setString(MESSAGES, messages);
    }

    public String getVkToken() {
        return getString(VK_TOKEN);
    }

    public void setVkToken(String vkToken) {
        setString(VK_TOKEN, vkToken);
    }

    public boolean getISINGAME() {
        return getBoolean(IS_IN_GAME);
    }

    public void setISINGAME(boolean in_game) {
        setBoolean(IS_IN_GAME, in_game);
    }

    /**
     * Each setter opens the store and commits synchronously, blocking until the write reaches
     * disk. The boolean result of commit is ignored, so a failed write goes unnoticed.
     */
    private void setString(String key, String value) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void setInt(String key, int value) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void setLong(String key, long value) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as an empty string, which is why callers such as getLocationName test
     * isEmpty rather than null.
     */
    private String getString(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Unset integer keys read as 0, so an unset game or question id cannot be told apart from a
     * stored 0.
     */
    private int getInt(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    /**
     * Variant with a -1 default; in this class only the game position uses it.
     */
    private int getIntMinusOne(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, -1);
    }

    /**
     * Unset long keys, including both server time values, the date of birth and the dialog time,
     * read as 0.
     */
    private long getLong(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    /**
     * Default false, used by most flags here.
     */
    private boolean getBoolean(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    /**
     * Default true, used by the music, Facebook and VK flags.
     */
    private boolean getBooleanTrue(String key) {
        SharedPreferences settings = mContext.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, true);
    }
}
