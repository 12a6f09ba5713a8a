/*
 * Wraps the app's server calls behind one lazily created singleton that holds a Retrofit service
 * taken from TransportHolder. Each public method calls the service synchronously and often makes
 * follow-up requests to fill in linked objects such as country, city, theme, tourney or sponsor.
 * It also prefixes relative avatar paths with the server base address before returning the result.
 * Almost every failure is routed through onUnauthorized, which reports it to Crashlytics and, on
 * HTTP 401, wipes Settings and restarts the app at the splash screen; the method then returns
 * null, -1 or a stub response. The game in play is kept in mCurrentGame: newGame, newTourney,
 * getGame and checkAnswer write it, and reloadGame, getTourney and needRestartTourney read it. Two
 * pools of raw avatar resource ids supply placeholder pictures for question authors.
 */
package ru.quarorel.chgkonline.server;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.vk.api.sdk.VK;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.Splash_;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.GameQuestionHistory;
import ru.quarorel.chgkonline.model.GameQuestionReload;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.model.Product;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRegisterRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRequest;
import ru.quarorel.chgkonline.server.model.request.AceptToTounamentRequest;
import ru.quarorel.chgkonline.server.model.request.CheckAnswerRequest;
import ru.quarorel.chgkonline.server.model.request.CreateTourney;
import ru.quarorel.chgkonline.server.model.request.DislikeRequest;
import ru.quarorel.chgkonline.server.model.request.GCMRequest;
import ru.quarorel.chgkonline.server.model.request.InviteSocial;
import ru.quarorel.chgkonline.server.model.request.InviteTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.LocationRequest;
import ru.quarorel.chgkonline.server.model.request.LoginRequest;
import ru.quarorel.chgkonline.server.model.request.NewGameRequest;
import ru.quarorel.chgkonline.server.model.request.NewTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.PromoRequest;
import ru.quarorel.chgkonline.server.model.request.PromoTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionCreateRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionLikeRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionUpdateRequest;
import ru.quarorel.chgkonline.server.model.request.Raiting;
import ru.quarorel.chgkonline.server.model.request.RateRequest;
import ru.quarorel.chgkonline.server.model.request.RecoveryRequest;
import ru.quarorel.chgkonline.server.model.request.RegisterRequest;
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.AdvResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.CheckAnswerResponse;
import ru.quarorel.chgkonline.server.model.response.CheckStatus;
import ru.quarorel.chgkonline.server.model.response.GameQuestionsResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;
import ru.quarorel.chgkonline.server.model.response.GetEventsResponse;
import ru.quarorel.chgkonline.server.model.response.GetFriendsResponse;
import ru.quarorel.chgkonline.server.model.response.GetGamesResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;
import ru.quarorel.chgkonline.server.model.response.GetProductsResponse;
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;
import ru.quarorel.chgkonline.server.model.response.GetSponsorResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyHistoryResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;
import ru.quarorel.chgkonline.server.model.response.PromoResponse;
import ru.quarorel.chgkonline.server.model.response.PushAddToFriendsRequest;
import ru.quarorel.chgkonline.server.model.response.QuestionUpdateResponse;
import ru.quarorel.chgkonline.server.model.response.RecoveryResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.server.model.response.TimeResponse;
import ru.quarorel.chgkonline.server.model.response.TourneyCreateResponse;
import ru.quarorel.chgkonline.server.model.response.TourneyPlace;
import ru.quarorel.chgkonline.server.model.response.TourneyResoults;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;
import ru.quarorel.chgkonline.server.model.response.UserQuestionsResponse;
import ru.quarorel.chgkonline.utils.Settings;

public class RequestManager {

    /**
     * Pool for games that are not synchronous; getAvatarForAutor removes a random entry per call
     * and initAvatars refills it.
     */
    ArrayList<Integer> avatarsForUsers = new ArrayList<>();
    /**
     * Ordered pool for synchronous games; getAvatarForAutorSync takes entries from the front and
     * initAvatarsSync refills it in the same order.
     */
    ArrayList<Integer> avatarsForUsersSync = new ArrayList<>();
    private static RequestManager mInstance;

    /**
     * Obtained once in the constructor, so every request made through this singleton shares the
     * same service configuration.
     */
    private final Transport.TransportService mService;

    /**
     * Last game loaded by newGame, newTourney, getGame or the reload path of checkAnswer.
     * deleteGame, clearGame and a failing newGame or newTourney reset it to null, and methods that
     * read it assume it is set.
     */
    private GameResponse mCurrentGame = null;

    private RequestManager() {
        mService = TransportHolder.getServiceInstance();
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still build a single
     * instance; later calls return the same object.
     */
    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (mInstance == null) {
                mInstance = new RequestManager();
            }
        }
        return mInstance;
    }

    /**
     * A 401 becomes a response with success false instead of going through onUnauthorized, so a
     * rejected registration never clears Settings or restarts at the splash screen. Any other
     * failure is printed and yields null.
     */
    public RegisterResponse register(RegisterRequest request) {
        try {
            return mService.registerUser(request);
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                if (response != null && response.getStatus() == 401) {
                    RegisterResponse registerResponse = new RegisterResponse();
                    registerResponse.success = false;
                    return registerResponse;
                }
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure goes through onUnauthorized, so a 401 here also clears Settings and broadcasts
     * the logout; callers only get null and cannot tell the failure kinds apart.
     */
    public LoginResponse login(LoginRequest request) {
        try {
            return mService.login(request);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public LoginResponse loginSocial(SocialLoginRequest request) {
        try {
            // The social fields are sent as separate multipart parts, together with the platform
            // name, the device SDK level and the same fixed number that every login variant in
            // this class sends.
            return mService.loginSocialMultipart(request.provider,
                    request.uid,
                    request.access_token,
                    request.name,
                    request.avatar_url,
                    request.email, "android", Build.VERSION.SDK_INT, 265);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends exactly the same parts as loginSocial, including platform, SDK level and fixed number;
     * the two methods differ only in name.
     */
    public LoginResponse loginSocialAnonimus(SocialLoginRequest request) {
        try {
            return mService.loginSocialMultipart(request.provider, request.uid, request.access_token, request.name, request.avatar_url, request.email, "android", Build.VERSION.SDK_INT, 265);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first part is sent as an empty string, followed by the same platform, SDK level and
     * fixed number as the social logins. The reply type is RegisterResponse, not LoginResponse.
     */
    public RegisterResponse loginAnonymous() {
        try {
            return mService.loginAnonymousMultipart("", "android", Build.VERSION.SDK_INT, 265);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public RecoveryResponse recoveryPass(RecoveryRequest request) {
        try {
            return mService.recoveryPass(request);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Before loading the account, this refreshes the stored server time and the cached adverts.
     * Both helpers catch their own failures and return null, so neither can stop the account load.
     * Country and city arrive as references and are each resolved with one extra request, keeping
     * only the name.
     */
    public AccountResponse getAccount(String id, String auto) {
        try {
            getTime(auto);
            getAdv();

            AccountResponse response = mService.getAccount(id, auto);

            // A null reference skips the lookup, leaving country_name or city_name unset; a
            // failing lookup throws and turns the whole result into null.
            if (response.country != null) {
                response.country_name = mService.getCountry(response.country, auto).name;
            }
            if (response.city != null) {
                response.city_name = mService.getCity(response.city, auto).name;
            }


            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getAccount, this skips the adverts and fetches server time only after the account has
     * loaded. A 401 yields a stub with success false and error_code -1 and bypasses
     * onUnauthorized, so a login screen can react without Settings being wiped.
     */
    public AccountResponse getAccountLogin(String id, String auto) {
        try {
            AccountResponse response = mService.getAccount(id, auto);

            if (response.country != null) {
                response.country_name = mService.getCountry(response.country, auto).name;
            }
            if (response.city != null) {
                response.city_name = mService.getCity(response.city, auto).name;
            }

            getTime(auto);
            return response;
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                if (response != null && response.getStatus() == 401) {
                    AccountResponse accountResponse = new AccountResponse();
                    accountResponse.success = false;
                    accountResponse.error_code = -1;
                    return accountResponse;
                }
            }
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse updateAccount(String id, AccountUpdateRequest request, String auto) {
        try {
            // The reply is discarded; reaching the next line only means no exception was thrown,
            // and that is reported as success true.
            mService.updateAccount(id, request, auto);
            BaseResponse response = new BaseResponse();
            response.success = true;
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If the server answers with success false, the method stops before touching Settings.
     * Otherwise the new email is stored locally and the account is reloaded with the auth info
     * kept in Settings rather than with the auto argument. A 401 maps to success false without
     * onUnauthorized.
     */
    public AccountResponse updateAccount(String id, AccountUpdateRegisterRequest request, String auto) {
        try {
            RegisterResponse response = mService.updateAccount(id, request, auto);
            if (response != null && !response.success) {
                AccountResponse accountResponse = new AccountResponse();
                accountResponse.success = false;
                return accountResponse;
            }

            // Runs only after the server accepted the update, so the locally stored email changes
            // only together with the server's copy.
            Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setUserEmail(request.email);
            return mService.getAccount(id, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                if (response != null && response.getStatus() == 401) {
                    AccountResponse accountResponse = new AccountResponse();
                    accountResponse.success = false;
                    return accountResponse;
                }
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the freshly reloaded account rather than the update reply; the reload reads the auth
     * info from Settings, as the register variant does.
     */
    public AccountResponse updateAccount(String id, AccountUpdateNameRequest request, String auto) {
        try {
            mService.updateAccount(id, request, auto);


            return mService.getAccount(id, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse updateAccountGroup(String id, AccountUpdateGroupRequest request, String auto) {
        try {
            mService.updateAccountGroup(id, request, auto);
            BaseResponse response = new BaseResponse();
            response.success = true;
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * After the rename, the account is fetched again and saved through saveAccountInfo, so locally
     * stored account data already shows the new group name when success is reported.
     */
    public BaseResponse updateAccountGroupName(String id, AccountUpdateGroupNameRequest request, String auto) {
        try {
            mService.updateAccountGroupName(id, request, auto);
            AccountResponse account = mService.getAccount(id, auto);
            account.saveAccountInfo(MainApplication_.getInstance().getApplicationContext());
            BaseResponse response = new BaseResponse();
            response.success = true;
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the picture and recompresses it in memory as JPEG at quality 70. The result is
     * written to a temporary file whose name appends compress.jpg to the full original path, so
     * photo.png becomes photo.pngcompress.jpg. That file is uploaded and then deleted; the
     * original file is never touched.
     */
    public UploadAvatarResponse uploadAvatar(String path, String auto) {
        try {
            // decodeFile returns null for an unreadable image; the following compress call then
            // throws, and the method ends in the outer catch with null.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            InputStream in = new ByteArrayInputStream(os.toByteArray());
            OutputStream outputStream = new FileOutputStream(new File(path + "compress.jpg"));
            // Copies the compressed bytes in 4096-byte chunks. A write error is only printed, and
            // the upload below still runs with whatever reached the file.
            try {
                byte data[] = new byte[4096];
                int count;
                while ((count = in.read(data)) != -1)
                    outputStream.write(data, 0, count);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            in.close();


            File file = new File(path + "compress.jpg");
            TypedFile typedFile = new TypedFile("application/octet-stream", file);

            UploadAvatarResponse response = mService.updateAvatar(typedFile, auto);

            // Reached only when updateAvatar returned; if the upload throws, the temporary file
            // stays on disk.
            file.delete();

            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public void logout(String auto) {
        try {
            mService.logout(auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
        }
    }

    public SearchLocalityResponse searchCity(String query, String auto) {
        try {
            return mService.searchCity(query, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public SearchLocalityResponse searchCountry(String query) {
        try {
            return mService.searchCountry(query);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends an update whose body carries only push_tourney. As with the other partial updates,
     * success true means only that no exception occurred.
     */
    public BaseResponse aceptTournamentPush(String id, boolean push_tourney, String auto) {
        try {
            AceptToTounamentRequest request = new AceptToTounamentRequest();
            request.push_tourney = push_tourney;
            mService.updateAccount(id, request, auto);

            BaseResponse response = new BaseResponse();
            response.success = true;
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as aceptTournamentPush, but the body carries only push_friends.
     */
    public BaseResponse addToFriendsPush(String id, boolean push_friends, String auto) {
        try {
            PushAddToFriendsRequest request = new PushAddToFriendsRequest();
            request.push_friends = push_friends;
            mService.updateAccount(id, request, auto);

            BaseResponse response = new BaseResponse();
            response.success = true;
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For each theme with a sponsor reference, the full sponsor list is fetched, one request per
     * sponsored theme. If getSponsorInfo fails it returns null, reading objects then throws, and
     * the whole method returns null.
     */
    public ThemesResponse getMyThemes(String auto) {
        try {
            ThemesResponse themesResponse = mService.getMyThemes(auto);
            for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                if (item.sponsor_adv != null) {
                    item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same enrichment as the one-argument version; the service receives a page size of 20, a fixed
     * "1" and the exclude flag.
     */
    public ThemesResponse getMyThemes(String auto, boolean exclude) {
        try {
            ThemesResponse themesResponse = mService.getMyThemes("20", auto, "1", exclude);
            for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                if (item.sponsor_adv != null) {
                    item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends status 3. A null reply body is replaced by a success response, so callers can always
     * read success on a non-null result.
     */
    public BaseResponse acceptTourney(String tourney, String auto) {
        try {
            InviteTourneyRequest request = new InviteTourneyRequest();
            request.status = 3;

            BaseResponse response = mService.tourneyInvite(request, tourney, auto);
            if (response == null) {
                response = new BaseResponse();
                response.success = true;
            }
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends status 2 and ignores the reply. The returned BaseResponse has success left at its
     * field default.
     */
    public BaseResponse rejectTourney(String tourney, String auto) {
        try {
            InviteTourneyRequest request = new InviteTourneyRequest();
            request.status = 2;

            mService.tourneyInvite(request, tourney, auto);
            BaseResponse response = new BaseResponse();
            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filter strings are appended to the query and so start with '&'; this one restricts themes by
     * account_id.
     */
    public ThemesResponse getThemes(int id, String auto) {
        try {
            ThemesResponse themesResponse = mService.getThemes("&account_id=" + String.valueOf(id), auto);

            for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                if (item.sponsor_adv != null) {
                    item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The themeID argument is sent as the "&account=" filter. Each achievement's city, country and
     * theme are resolved with separate requests, costing up to three per item, and the list is
     * then sorted in place by the comparator below.
     */
    public ArrayList<Achievement> getAchievement(int themeID, String auto) {
        try {


            ArrayList<Achievement> achievements = mService.getAchievement(auto, "&account=" + String.valueOf(themeID));
            for (Achievement achievement : achievements) {
                if (achievement.city != null) {
                    achievement.city_obj = mService.getCity(achievement.city, auto);
                }
                if (achievement.country != null) {
                    achievement.country_obj = mService.getCountry(achievement.country, auto);
                }

                if (achievement.theme != null) {
                    achievement.theme_obj = mService.getThemeObg(achievement.theme, auto);

                }
            }

            // Order by place type first, then by location scope, then by creation date
            Collections.sort(achievements, new Comparator<Achievement>() {
                @Override
                public int compare(Achievement o1, Achievement o2) {
                    // Placement rank is TOP1 4, TOP2 3, TOP3 2, TOP10 1, and 0 for any other type.
                    // Returning o2C - o1C puts higher ranks first: TOP1 against TOP10 gives 1 - 4
                    // = -3, so TOP1 sorts ahead.
                    if (!o1.type.equals(o2.type)) {
                        int o1C = 0;
                        int o2C = 0;

                        switch (o1.type) {
                            case "AchievementType.TOP1":
                                o1C = 4;
                                break;

                            case "AchievementType.TOP2":
                                o1C = 3;
                                break;

                            case "AchievementType.TOP3":
                                o1C = 2;
                                break;

                            case "AchievementType.TOP10":
                                o1C = 1;
                                break;
                        }

                        switch (o2.type) {
                            case "AchievementType.TOP1":
                                o2C = 4;
                                break;

                            case "AchievementType.TOP2":
                                o2C = 3;
                                break;

                            case "AchievementType.TOP3":
                                o2C = 2;
                                break;

                            case "AchievementType.TOP10":
                                o2C = 1;
                                break;
                        }

                        return o2C - o1C;
                    } else if (o1.city_obj != null || o1.country_obj != null || o2.city_obj != null || o2.country_obj != null) {
                        int o1Location = 0;
                        int o2Location = 0;
                        int o1Country = 0;
                        int o2Country = 0;
                        int o1City = 0;
                        int o2City = 0;


                        if (o1.city_obj != null) {
                            o1City = 1;
                        }
                        if (o2.city_obj != null) {
                            o2City = 1;
                        }
                        if (o1.country_obj != null) {
                            o1Country = 2;
                        }
                        if (o2.country_obj != null) {
                            o2Country = 2;
                        }
                        if (o1.city_obj == null && o1.country_obj == null) {
                            o1Location = 3;
                        }
                        if (o2.city_obj == null && o2.country_obj == null) {
                            o2Location = 3;
                        }

                        int o1F = o1City + o1Country + o1Location;
                        int o2F = o2City + o2Country + o2Location;

                        // Equal location scores fall back to created_at, oldest first.
                        if (o1F == o2F) {
                            DateTime dtO1 = new DateTime(o1.created_at);
                            DateTime dtO2 = new DateTime(o2.created_at);
                            return Long.compare(dtO1.getMillis(), dtO2.getMillis());
                        } else {
                            return o1F - o2F;
                        }
                    } else {
                        // Same type and no location on either side, so creation time alone
                        // decides, oldest first.
                        DateTime dtO1 = new DateTime(o1.created_at);
                        DateTime dtO2 = new DateTime(o2.created_at);
                        return Long.compare(dtO1.getMillis(), dtO2.getMillis());
                    }

                }
            });


            return achievements;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    public ThemesResponse.ItemTheme getTheme(int id, String auto) {
        try {
            return mService.getTheme(String.valueOf(id), auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same sponsor enrichment as getMyThemes, one getSponsorInfo request per sponsored theme.
     */
    public ThemesResponse getOnlyMyThemes(String auto) {
        try {
            ThemesResponse themesResponse = mService.getOnlyMyThemes(auto);
            for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                if (item.sponsor_adv != null) {
                    item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for a first page of 20 and, if meta.total_count is larger, repeats the request with
     * total_count as the limit so every theme arrives in one list. For example, total_count 45
     * leads to getOnlyMyThemes(45, 0). This variant sends no auth argument.
     */
    public ThemesResponse getAllMyThemes() {
        try {
            // This empty response is replaced by the first service call and is never returned as
            // it is.
            ThemesResponse themesResponse = new ThemesResponse();
            themesResponse.objects = new ArrayList<>();

            themesResponse = mService.getOnlyMyThemes(20, 0);

            if (themesResponse == null) {
                return null;
            } else if (themesResponse.success) {
                if (themesResponse.meta != null) {
                    int limit = 20;
                    int total_count = themesResponse.meta.total_count;
                    if (limit < total_count) {
                        themesResponse = mService.getOnlyMyThemes(themesResponse.meta.total_count, 0);
                    }
                }
            }
            // objects can be null on an unsuccessful reply, so the sponsor loop is guarded here,
            // unlike in the other theme methods.
            if (themesResponse.objects != null) {
                for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                    if (item.sponsor_adv != null) {
                        item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                    }
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same sponsor enrichment as getMyThemes, applied to the friends' themes.
     */
    public ThemesResponse getFriendsThemes(String auto) {
        try {
            ThemesResponse themesResponse = mService.getFriendsThemes(auto);
            for (ThemesResponse.ItemTheme item : themesResponse.objects) {

                if (item.sponsor_adv != null) {
                    item.sponsor_obj = getSponsorInfo(item.sponsor_adv.id).objects;
                }
            }

            return themesResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public QuestionUpdateResponse addQuestion(QuestionCreateRequest request, String auto) {
        try {
            return mService.addQuestion(request, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Goes through the same addQuestion service method as addQuestion, passing the update request
     * object.
     */
    public QuestionUpdateResponse updateQuestion(QuestionUpdateRequest request, String auto) {
        try {
            return mService.addQuestion(request, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The source file is deleted after a successful upload, so the caller must not need it
     * afterwards; if the upload throws, the file remains.
     */
    public BaseResponse uploadQuestionImage(String path, String questionId, int postion, String auto) {
        try {
            File file = new File(path);
            TypedFile typedFile = new TypedFile("application/octet-stream", file);

            BaseResponse response = mService.uploadQuestionImage(typedFile, questionId, postion, auto);

            file.delete();

            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike uploadQuestionImage, this leaves the video file on disk after the upload.
     */
    public BaseResponse uploadQuestionVideo(String path, String questionId, int postion, String auto) {
        try {
            File file = new File(path);
            TypedFile typedFile = new TypedFile("application/octet-stream", file);

            BaseResponse response = mService.uploadQuestionVideo(typedFile, questionId, postion, auto);

            return response;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public ThemesResponse getAllThemes(String auto) {
        try {
            // Requests up to 1000 themes in one page and sends no auth info with the call.
            return mService.getAllThemes("1000");
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse deleteGame(String id, String auto) {
        try {
            // Cleared before the request is sent, so the stored game is gone even when the
            // deletion fails.
            mCurrentGame = null;
            return mService.deleteGame(id, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse deleteQuestion(String id, String auto) {
        try {
            return mService.deleteQuestion(id, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the random pool with 19 raw resource ids, from ava1 to ava20 without ava6, and
     * discards whatever entries were left.
     */
    private void initAvatars() {
        Integer[] pExpressions = {
                R.raw.ava1,
                R.raw.ava2,
                R.raw.ava3,
                R.raw.ava4,
                R.raw.ava5,
                R.raw.ava7,
                R.raw.ava8,
                R.raw.ava9,
                R.raw.ava10,
                R.raw.ava11,
                R.raw.ava12,
                R.raw.ava13,
                R.raw.ava14,
                R.raw.ava15,
                R.raw.ava16,
                R.raw.ava17,
                R.raw.ava18,
                R.raw.ava19,
                R.raw.ava20
        };

        avatarsForUsers = new ArrayList<>(Arrays.asList(pExpressions));
    }

    /**
     * Replaces the ordered pool with ava1 through ava20 in order, so the next
     * getAvatarForAutorSync call starts again from ava1.
     */
    public void initAvatarsSync() {
        Integer[] pExpressions = {
                R.raw.ava1,
                R.raw.ava2,
                R.raw.ava3,
                R.raw.ava4,
                R.raw.ava5,
                R.raw.ava6,
                R.raw.ava7,
                R.raw.ava8,
                R.raw.ava9,
                R.raw.ava10,
                R.raw.ava11,
                R.raw.ava12,
                R.raw.ava13,
                R.raw.ava14,
                R.raw.ava15,
                R.raw.ava16,
                R.raw.ava17,
                R.raw.ava18,
                R.raw.ava19,
                R.raw.ava20
        };

        avatarsForUsersSync = new ArrayList<>(Arrays.asList(pExpressions));
    }

    /**
     * Both avatar pools are refilled around the request, so each new game starts its placeholder
     * sequences afresh. Error code 3 or success false returns the server reply without enrichment.
     * Otherwise each question's account or author is prepared for display, the per-question hint
     * flag is stored, and a linked tourney is loaded. Any exception clears mCurrentGame.
     */
    public GameResponse newGame(String auto, int theme) {
        try {
            initAvatars();
            NewGameRequest request = new NewGameRequest();
            request.theme = theme;

            mCurrentGame = mService.newGame(request, auto);
            initAvatarsSync();

            if (3 == mCurrentGame.error_code) {
                return mCurrentGame;
            }

            if (!mCurrentGame.success) {
                return mCurrentGame;
            }


            for (GameQuestion item : mCurrentGame.game_questions) {
                // A question with an account gets a full avatar URL plus a placeholder resource
                // from the pool matching the game mode. A question without an account gets its
                // author's avatar set directly to a resource id.
                if (item.account != null) {
                    if (item.account.avatar != null) {
                        // Avatar paths arrive relative, and prefixing the server base address
                        // makes them loadable as absolute URLs.
                        item.account.avatar = "https://app.trivia.example" + item.account.avatar;
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }
                    } else {
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                    if (item.account.country != null) {
                        // Country and city are resolved per question, so a game with many
                        // accounted questions costs up to two extra requests for each one.
                        item.account.country_obj = mService.getCountry(item.account.country, auto);
                    }
                    if (item.account.city != null) {
                        item.account.city_obj = mService.getCity(item.account.city, auto);
                    }

                } else {
                    if (mCurrentGame.is_sync) {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutorSync();
                        }
                    } else {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                }

                // Called for every question, so the stored flag ends up reflecting only the last
                // question in the list.
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setCurrentPro(item.question.hints != null && !item.question.hints.isEmpty());
            }

            // For a tourney game, the tourney is loaded and its time-control flag stored; for
            // other games the stored flag keeps its previous value.
            if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
                mCurrentGame.tourney_obj = mService.getTourney(mCurrentGame.tourney, auto);
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext())
                        .setIsTime(mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_time_control);
            }
            return mCurrentGame;
        } catch (Exception e) {
            onUnauthorized(e);
            mCurrentGame = null;
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same flow as newGame for a tourney entry, except that error codes 3, 6, 7 and 14
     * also return early. The ordered pool is refilled only after those checks pass.
     */
    public GameResponse newTourney(String auto, int id, int theme) {
        try {
            initAvatars();

            NewTourneyRequest newTourneyRequest = new NewTourneyRequest();
            newTourneyRequest.tourney = id;
            newTourneyRequest.theme = theme;
            mCurrentGame = mService.newTourney(newTourneyRequest, auto);

            if (3 == mCurrentGame.error_code) {
                return mCurrentGame;
            } else if (6 == mCurrentGame.error_code) {
                return mCurrentGame;
            } else if (7 == mCurrentGame.error_code) {
                return mCurrentGame;
            } else if (14 == mCurrentGame.error_code) {
                return mCurrentGame;
            }

            if (!mCurrentGame.success) {
                return mCurrentGame;
            }

            initAvatarsSync();

            for (GameQuestion item : mCurrentGame.game_questions) {

                if (item.account != null) {
                    if (item.account.avatar != null) {
                        item.account.avatar = "https://app.trivia.example" + item.account.avatar;
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }

                    } else {
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                    if (item.account.country != null) {
                        item.account.country_obj = mService.getCountry(item.account.country, auto);
                    }
                    if (item.account.city != null) {
                        item.account.city_obj = mService.getCity(item.account.city, auto);
                    }
                } else {

                    // This random draw is always overwritten by the branch below, but it still
                    // removes one entry from the random pool.
                    if (item.author != null) {
                        item.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                    }
                    if (mCurrentGame.is_sync) {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutorSync();
                        }
                    } else {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                }

                Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setCurrentPro(item.question.hints != null && !item.question.hints.isEmpty());
            }

            if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
                mCurrentGame.tourney_obj = mService.getTourney(mCurrentGame.tourney, auto);
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext())
                        .setIsTime(mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_time_control);
            }
            return mCurrentGame;
        } catch (Exception e) {
            onUnauthorized(e);
            mCurrentGame = null;
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The id argument is passed where other methods pass auto, to getGame, getCountry, getCity and
     * getTourney, and limit becomes the first service argument. checkAnswer calls this with the
     * stored auth info and the game id in that order. Error code 3 returns early and, unlike
     * newGame, success is not checked.
     */
    public GameResponse getGame(String id, int limit) {
        try {
            mCurrentGame = mService.getGame("" + limit, id);

            if (3 == mCurrentGame.error_code) {
                return mCurrentGame;
            }

            initAvatarsSync();

            for (GameQuestion item : mCurrentGame.game_questions) {

                if (item.account != null) {
                    if (item.account.avatar != null) {
                        item.account.avatar = "https://app.trivia.example" + item.account.avatar;
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }

                    } else {
                        if (mCurrentGame.is_sync) {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutorSync();
                        } else {
                            item.account.plaseholder = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                    if (item.account.country != null) {
                        item.account.country_obj = mService.getCountry(item.account.country, id);
                    }
                    if (item.account.city != null) {
                        item.account.city_obj = mService.getCity(item.account.city, id);
                    }
                } else {

                    if (mCurrentGame.is_sync) {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutorSync();
                        }
                    } else {
                        if (item.author != null) {
                            item.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                        }
                    }
                }

                Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setCurrentPro(item.question.hints != null && !item.question.hints.isEmpty());
            }

            if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
                mCurrentGame.tourney_obj = mService.getTourney(mCurrentGame.tourney, id);
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext())
                        .setIsTime(mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_time_control);

            }
            return mCurrentGame;
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                // A 404 becomes a stub whose error_code is 404 and skips onUnauthorized, so a
                // vanished game does not log the user out.
                if (response != null && response.getStatus() == 404) {
                    GameResponse gameResponse = new GameResponse();
                    gameResponse.error_code = response.getStatus();
                    return gameResponse;
                }
            }
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GameResponseHistory getGameHistoryWithQuestions(GameResponseHistory gameHistory, String autoInfo) {
        try {

            String filter = "&game=" + gameHistory.id;
            GameQuestionsResponse gameQuestionsResponse = mService.getQuestionsReload(autoInfo, filter);

            ArrayList<GameQuestion> gameQuestions = new ArrayList<>();
            for (int i = 0; i < gameQuestionsResponse.objects.size(); i++) {
                GameQuestionReload gameQuestionReload = gameQuestionsResponse.objects.get(i);
                GameQuestion gameQuestion = new GameQuestion();
                gameQuestionReload.toGameQuestion(gameQuestion);
                gameQuestions.add(gameQuestion);
            }

            return gameHistory;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Requires a game already in mCurrentGame; without one, the first access throws and the method
     * returns null. limit goes into the "&game=" filter and id into the auth position. Each
     * reloaded question is copied onto the stored question with the same id, so the returned
     * object is mCurrentGame itself, updated in place.
     */
    public GameResponse reloadGame(String id, int limit) {
        try {
            GameResponse response = mCurrentGame;

            initAvatarsSync();
            String filter = "&game=" + limit;
            GameQuestionsResponse gameQuestionsResponse = mService.getQuestionsReload(id, filter);
            for (int i = 0; i < gameQuestionsResponse.objects.size(); i++) {
                GameQuestionReload gameQuestionReload = gameQuestionsResponse.objects.get(i);
                // Matches by id with a nested scan; stored questions the server did not return
                // keep their old state.
                for (int j = 0; j < mCurrentGame.game_questions.size(); j++) {
                    if (gameQuestionReload.id == mCurrentGame.game_questions.get(j).id) {
                        gameQuestionReload.toGameQuestion(mCurrentGame.game_questions.get(j));
                    }
                }

            }

            // The tourney is reloaded with id in the auth position, and its time-control flag is
            // stored again.
            if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
                response.tourney_obj = mService.getTourney(mCurrentGame.tourney, id);
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext())
                        .setIsTime(response.tourney_obj != null && response.tourney_obj.is_time_control);


            }            return response;
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                // As in getGame, a 404 is returned as a stub carrying error_code 404 instead of
                // going through onUnauthorized.
                if (response != null && response.getStatus() == 404) {
                    GameResponse gameResponse = new GameResponse();
                    gameResponse.error_code = response.getStatus();
                    return gameResponse;
                }
            }
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Refreshes and returns the current game's tourney. It returns null when the game has no
     * tourney, and also when mCurrentGame is null, because that access throws into the catch.
     */
    public Tourney getTourney(String auto) {
        try {
            if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
                mCurrentGame.tourney_obj = mService.getTourney(mCurrentGame.tourney, auto);

                return mCurrentGame.tourney_obj;
            }
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * The optional filter is appended as given and must start with '&'. For each result row, the
     * owning account is fetched, its avatar prefixed and its country and city resolved, costing up
     * to three requests per row.
     */
    public TourneyResoults getTourneyResoults(String id, String auto, String filter) {
        try {
            TourneyResoults results = mService.getTourneyResoults(auto, "&tourney=" + id + (TextUtils.isEmpty(filter) ? "" : filter));
            for (GameResponseHistory gameHistory : results.objects) {
                Account account = mService.getAccountDetails(gameHistory.account, auto);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, auto);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, auto);
                    }
                }
                gameHistory.account_obj = account;
            }

            return results;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches a single row (limit 1) at the given offset. The offset arrives as text with ".0"
     * removed, so "5.0" becomes "5" and a number formatted from a double still works in the query.
     */
    public TourneyResoults getTourneyResoults(String id, String auto, String offset, String filter) {
        try {
            TourneyResoults results = mService.getTourneyResoults(auto, "&tourney=" + id + "&offset=" + offset.replace(".0", "") + "&limit=1" + (TextUtils.isEmpty(filter) ? "" : filter));
            for (GameResponseHistory gameHistory : results.objects) {
                Account account = mService.getAccountDetails(gameHistory.account, auto);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, auto);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, auto);
                    }
                }
                gameHistory.account_obj = account;
            }

            return results;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * As in getGame, id sits in the auth position and limit is the first service argument. Author
     * avatars are drawn from the random pool, which only getAvatarForAutor's own size check
     * refills here.
     */
    public GameResponseHistory getGameHistory(String id, int limit) {
        try {
            GameResponseHistory gameHistory = mService.getGameHistory(limit + "", id);
            for (GameQuestionHistory question : gameHistory.game_questions) {
                if (question.account != null) {

                    // Applied to every question that has an account, including one whose avatar is
                    // null, which then becomes the base address followed by "null".
                    question.account.avatar = "https://app.trivia.example" + question.account.avatar;

                    if (question.account.country != null) {
                        question.account.country_obj = mService.getCountry(question.account.country, id);
                    }
                    if (question.account.city != null) {
                        question.account.city_obj = mService.getCity(question.account.city, id);
                    }
                }

                if (question.author != null) {
                    question.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                }
            }

            return gameHistory;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The url is used as a service path after "/admin" is removed from it. The game's account, a
     * linked tourney and each question's account are then resolved with extra requests.
     */
    public GameResponseHistory getGameHistory(String url, String auto) {
        try {
            url = url.replace("/admin", "");
            GameResponseHistory gameHistory = mService.getGameDetailsNew(url, auto);

            gameHistory.account_obj = mService.getAccountDetails(gameHistory.account, auto);
            if (gameHistory.account_obj != null) {

                gameHistory.account_obj.avatar = "https://app.trivia.example" + gameHistory.account_obj.avatar;
                if (gameHistory.account_obj.country != null) {
                    gameHistory.account_obj.country_obj = mService.getCountry(gameHistory.account_obj.country, auto);
                }
                if (gameHistory.account_obj.city != null) {
                    gameHistory.account_obj.city_obj = mService.getCity(gameHistory.account_obj.city, auto);
                }
            }
            if (!TextUtils.isEmpty(gameHistory.tourney)) {
                gameHistory.tourney_obj = mService.getTourney(gameHistory.tourney, auto);
            }

            for (GameQuestionHistory question : gameHistory.game_questions) {
                if (question.account != null) {

                    question.account.avatar = "https://app.trivia.example" + question.account.avatar;

                    if (question.account.country != null) {
                        question.account.country_obj = mService.getCountry(question.account.country, auto);
                    }
                    if (question.account.city != null) {
                        question.account.city_obj = mService.getCity(question.account.city, auto);
                    }
                }

                if (question.author != null) {
                    question.author.avatar = RequestManager.getInstance().getAvatarForAutor();
                }
            }

            return gameHistory;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    public Tourney getTourney(String id, String auto) {
        try {
            return mService.getTourney(id, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When hint is not -1, it is sent in place of q, so a hint answer and a typed answer share one
     * endpoint. Error code 4 or 5 in a tourney game reloads the game and builds a local response
     * for the question at the stored game position, marked reloaded and successful. Error 4 or 5
     * outside a tourney returns the server reply unchanged. Any other reply has its achievements'
     * city, country and theme resolved.
     */
    public CheckAnswerResponse checkAnswer(CheckAnswerRequest request) {
        try {
            CheckAnswerResponse checkAnswerResponse;

            if (request.hint != -1) {
                checkAnswerResponse = mService.checkAnswer(request.hint, request.time, request.game, "" + request.id);

                if (checkAnswerResponse.error_code == 4 || checkAnswerResponse.error_code == 5) {
                    if (mCurrentGame != null && mCurrentGame.tourney_obj != null) {
                        // getGame replaces mCurrentGame itself and returns it; if it returns null,
                        // the next line throws and the whole method returns null.
                        mCurrentGame = RequestManager.getInstance().getGame(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo(), mCurrentGame.id);
                        checkAnswerResponse = new CheckAnswerResponse();
                        // The question index comes from the position stored in Settings, so it
                        // must stay within the reloaded game's question list.
                        checkAnswerResponse.game_question = mCurrentGame.game_questions.get(Settings.getInstance().getGamePosition());
                        checkAnswerResponse.game = mCurrentGame.game;
                        checkAnswerResponse.reloaded = true;
                        checkAnswerResponse.success = true;
                    }
                } else {
                    if (checkAnswerResponse.game.achievements != null && !checkAnswerResponse.game.achievements.isEmpty()) {
                        for (Achievement a : checkAnswerResponse.game.achievements) {
                            if (a.city != null) {
                                a.city_obj = mService.getCity(a.city, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }
                            if (a.country != null) {
                                a.country_obj = mService.getCountry(a.country, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }

                            if (a.theme != null) {
                                a.theme_obj = mService.getThemeObg(a.theme, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }
                        }
                    }
                }
            } else {
                // Same flow as the hint branch, but the answer text q is sent as the first
                // argument.
                checkAnswerResponse = mService.checkAnswer(request.q, request.time, request.game, "" + request.id);

                if (checkAnswerResponse.error_code == 4 || checkAnswerResponse.error_code == 5) {
                    if (mCurrentGame != null && mCurrentGame.tourney_obj != null) {
                        mCurrentGame = RequestManager.getInstance().getGame(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo(), mCurrentGame.id);
                        checkAnswerResponse = new CheckAnswerResponse();
                        checkAnswerResponse.game_question = mCurrentGame.game_questions.get(Settings.getInstance().getGamePosition());
                        checkAnswerResponse.game = mCurrentGame.game;
                        checkAnswerResponse.reloaded = true;
                        checkAnswerResponse.success = true;
                    }
                } else {
                    if (checkAnswerResponse.game.achievements != null && !checkAnswerResponse.game.achievements.isEmpty()) {
                        for (Achievement a : checkAnswerResponse.game.achievements) {
                            if (a.city != null) {
                                a.city_obj = mService.getCity(a.city, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }
                            if (a.country != null) {
                                a.country_obj = mService.getCountry(a.country, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }

                            if (a.theme != null) {
                                a.theme_obj = mService.getThemeObg(a.theme, Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                            }
                        }
                    }
                }
            }
            return checkAnswerResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters by account only. Every question's theme is fetched through its resource_uri, one
     * request each, keeping the first theme of the reply.
     */
    public UserQuestionsResponse getQuestions(String auto, String id, String status) {
        try {
            UserQuestionsResponse userQuestionsResponse = mService.getQuestions(auto, "&account=" + id);


            for (MyQuestion question : userQuestionsResponse.objects) {
                question.theme_obj = mService.getQuestionObject(question.resource_uri, auto).theme.get(0);
            }

            return userQuestionsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the status filter from the varargs: statuses 1 and 2 give "&status__in=1,2&limit=20",
     * and no statuses leave only "&limit=20". The theme lookup is skipped for questions whose
     * theme list is null or empty.
     */
    public UserQuestionsResponse getQuestions(String auto, String id, int... statuses) {
        try {
            String status = "";
            for (int i : statuses) {
                if (status.isEmpty()) {
                    status = "&status__in=" + i;
                } else {
                    status += "," + i;
                }
            }
            status += "&limit=20";
            UserQuestionsResponse userQuestionsResponse = mService.getQuestions(auto, "&account=" + id + status);


            for (MyQuestion question : userQuestionsResponse.objects) {
                if (question.theme != null && !question.theme.isEmpty()) {
                    question.theme_obj = mService.getQuestionObject(question.resource_uri, auto).theme.get(0);
                }
            }

            return userQuestionsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same filter as the varargs version plus "&offset=" + offset, for paging through 20 questions
     * at a time.
     */
    public UserQuestionsResponse getQuestions(String auto, String id, int offset, int... statuses) {
        try {
            String status = "";
            for (int i : statuses) {
                if (status.isEmpty()) {
                    status = "&status__in=" + i;
                } else {
                    status += "," + i;
                }
            }

            status += "&limit=20";
            UserQuestionsResponse userQuestionsResponse = mService.getQuestions(auto, "&account=" + id + status + "&offset=" + offset);


            for (MyQuestion question : userQuestionsResponse.objects) {
                if (question.theme != null && !question.theme.isEmpty()) {
                    question.theme_obj = mService.getQuestionObject(question.resource_uri, auto).theme.get(0);
                }
            }

            return userQuestionsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    public BaseResponse startTimer(String game, String gameQuestion, String auto) {
        try {
            // The game question id travels as an extra "&gqid=" filter string rather than as a
            // separate argument.
            return mService.startTimer(game, auto, "&gqid=" + gameQuestion);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both like and unlike send an empty QuestionLikeRequest body; the question is identified only
     * by the id argument.
     */
    public BaseResponse questionLike(String id, String auto) {
        try {
            return mService.questionLike(new QuestionLikeRequest(), auto, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse questionUnlike(String id, String auto) {
        try {
            return mService.questionUnlike(new QuestionLikeRequest(), auto, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The push token is stored in the request's fcm_id field before registering.
     */
    public BaseResponse registerPush(String token, String auto) {
        try {
            GCMRequest request = new GCMRequest();
            request.fcm_id = token;
            return mService.pushRegister(request, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetDislikeReason getDislikeReasons() {
        try {
            return mService.getDislikeReasons();
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse dislike(int reason, String auto, String text) {
        try {
            DislikeRequest request = new DislikeRequest();
            request.reason = reason;
            request.comment = text;
            return mService.dislike(request, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends an empty DislikeRequest, with neither a reason nor a comment set.
     */
    public BaseResponse cancelDislike(String auto) {
        try {
            DislikeRequest request = new DislikeRequest();

            return mService.dislikeCancel(request, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both promo methods send only the code and no auth argument.
     */
    public PromoResponse checkPromo(String code) {
        try {
            PromoRequest promoRequest = new PromoRequest();
            promoRequest.code = code;
            return mService.checkPromo(promoRequest);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public PromoResponse activatePromo(String code) {
        try {
            PromoRequest promoRequest = new PromoRequest();
            promoRequest.code = code;
            return mService.activatePromo(promoRequest);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The limit is appended to the auth string itself, so up to 1000 invites come in one call.
     * Each account gets its avatar prefixed and its country and city resolved.
     */
    public GetFriendsResponse getFriendsInvites(String autoInfo) {
        try {
            GetFriendsResponse getFriendsResponse = mService.getFriendsInvites(autoInfo + "&limit=1000");
            for (int i = 0; i < getFriendsResponse.objects.size(); i++) {
                Account account = getFriendsResponse.objects.get(i);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getFriendsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetFriendsResponse getSearch(String query, String autoInfo) {
        try {
            // The query is concatenated into the "&q=" filter exactly as given.
            GetFriendsResponse getFriendsResponse = mService.search(autoInfo, "&q=" + query);
            for (int i = 0; i < getFriendsResponse.objects.size(); i++) {
                Account account = getFriendsResponse.objects.get(i);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getFriendsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetFriendsResponse getSearch(String query, String autoInfo, int offset) {
        try {
            // Same as the two-argument search with "&offset=" added, so pages continue from the
            // given position.
            GetFriendsResponse getFriendsResponse = mService.search(autoInfo, "&q=" + query + "&offset=" + offset);
            for (int i = 0; i < getFriendsResponse.objects.size(); i++) {
                Account account = getFriendsResponse.objects.get(i);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getFriendsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Stores the number of friends returned in Settings before enriching them. Because of the 1000
     * limit, the stored count never exceeds 1000.
     */
    public GetFriendsResponse getFriends(String autoInfo) {
        try {
            GetFriendsResponse getFriendsResponse = mService.getFriends(autoInfo + "&limit=1000");
            Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setFriendsCount(getFriendsResponse.objects.size());
            for (int i = 0; i < getFriendsResponse.objects.size(); i++) {
                Account account = getFriendsResponse.objects.get(i);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }

            }
            return getFriendsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same enrichment as getFriends for pending requests, without updating the stored friends
     * count.
     */
    public GetFriendsResponse getFriendsAwaiting(String autoInfo) {
        try {


            GetFriendsResponse getFriendsResponse = mService.getFriendsAwaiting(autoInfo + "&limit=1000");
            for (int i = 0; i < getFriendsResponse.objects.size(); i++) {
                Account account = getFriendsResponse.objects.get(i);

                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getFriendsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Invite, accept and reject all send an empty QuestionLikeRequest body and identify the other
     * account by id.
     */
    public BaseResponse friendInvite(String id, String autoInfo) {
        try {
            return mService.inviteFriend(new QuestionLikeRequest(), autoInfo, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A social invite identifies the friend by provider and uid rather than by an account id.
     */
    public BaseResponse friendInviteSocial(String uid, String autoInfo, String provider) {
        try {
            InviteSocial inviteSocial = new InviteSocial();
            inviteSocial.uid = uid;
            inviteSocial.provider = provider;
            return mService.inviteFriendSocial(inviteSocial, autoInfo);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse friendAccept(String id, String autoInfo) {
        try {
            return mService.acceptFriend(new QuestionLikeRequest(), autoInfo, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the server's result twice, through setServerTime and setServerTimeReal; getAccount
     * and getAccountLogin call this to refresh both values.
     */
    public TimeResponse getTime(String autoInfo) {
        try {
            TimeResponse timeResponse = mService.getServerTime(autoInfo);
            Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setServerTime(timeResponse.result);
            Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).setServerTimeReal(timeResponse.result);
            return timeResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse friendReject(String id, String autoInfo) {
        try {
            return mService.rejectFriend(new QuestionLikeRequest(), autoInfo, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public BaseResponse friendDelete(String id, String autoInfo) {
        try {
            return mService.deleteFriend(autoInfo, id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Latitude and longitude are sent as decimal strings built with String.valueOf, with no auth
     * argument.
     */
    public BaseResponse updateLocation(Location currentLocation) {
        try {
            LocationRequest request = new LocationRequest();
            request.latitude = String.valueOf(currentLocation.getLatitude());
            request.longitude = String.valueOf(currentLocation.getLongitude());
            return mService.updateLocation(request);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetGamesResponse getGames(String autoInfo, String id) {
        try {
            // Requests the account's games newest first and only those with no tourney attached.
            return mService.getGames(autoInfo, "&account=" + id + "&order_by=-created_at&tourney__isnull=true");
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetGamesResponse getGames(String autoInfo, String id, int offset) {
        try {
            return mService.getGames(autoInfo, "&account=" + id + "&order_by=-created_at&tourney__isnull=true", "&offset=" + offset);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public TourneyCreateResponse createTourney(CreateTourney createTourney, String autoInfo) {
        try {
            return mService.createTourney(createTourney, autoInfo);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Type 0 asks for the world rating. Any other type takes its filter from Raiting.getFilter and
     * appends "1" for type 3 or the theme number otherwise; type 2 with theme 5 sends the type-2
     * filter followed by "5". Each ranked account then gets a full avatar URL and resolved country
     * and city.
     */
    public GetRankingResponse getRaiting(String themeString, int type, int theme, String account_order, String autoInfo) {
        try {
            GetRankingResponse getRankingResponse = null;
            if (type == 0) {
                String themeFilter = "&theme=" + themeString;
                String order = "&order_by=" + account_order;
                getRankingResponse = mService.getRatingWorld(themeFilter, order, autoInfo);
            } else {
                String filter = Raiting.getFilter(type);

                if (type == 3) {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + "1", order, autoInfo);
                } else {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + theme, order, autoInfo);
                }


            }

            for (int i = 0; i < getRankingResponse.objects.size(); i++) {
                Account account = getRankingResponse.objects.get(i).account;
                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getRankingResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paged variant of getRaiting that asks for three rows starting at offset, with the same
     * filters and enrichment.
     */
    public GetRankingResponse getRaiting(String themeString, int type, int theme, String account_order, String autoInfo, int offset) {
        try {
            GetRankingResponse getRankingResponse = null;
            if (type == 0) {
                String themeFilter = "&theme=" + themeString;
                String order = "&order_by=" + account_order;
                getRankingResponse = mService.getRatingWorld(themeFilter, order, autoInfo, "&limit=" + 3 + "&offset=" + offset);
            } else {
                String filter = Raiting.getFilter(type);

                if (type == 3) {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + "1", order, autoInfo, "&limit=" + 3 + "&offset=" + offset);
                } else {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + theme, order, autoInfo, "&limit=" + 3 + "&offset=" + offset);
                }


            }

            for (int i = 0; i < getRankingResponse.objects.size(); i++) {
                Account account = getRankingResponse.objects.get(i).account;
                if (account != null) {
                    account.avatar = "https://app.trivia.example" + account.avatar;
                    if (account.country != null) {
                        account.country_obj = mService.getCountry(account.country, autoInfo);
                    }
                    if (account.city != null) {
                        account.city_obj = mService.getCity(account.city, autoInfo);
                    }
                }
            }

            return getRankingResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the caller's own position from result, or -1 when anything fails, so callers must
     * treat -1 as unknown.
     */
    public int getRaitingMy(String themeString, int type, int theme, String account_order, String autoInfo) {
        try {
            GetRankingResponse getRankingResponse = null;
            if (type == 0) {
                String themeFilter = "&theme=" + themeString;
                String order = "&order_by=" + account_order;
                getRankingResponse = mService.getRatingWorldMy(themeFilter, order, autoInfo);
            } else {
                String filter = Raiting.getFilter(type);

                if (type == 3) {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingByMy(themeFilter, filter + "1", order, autoInfo);
                } else {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order;
                    getRankingResponse = mService.getRatingByMy(themeFilter, filter + theme, order, autoInfo);
                }


            }


            return getRankingResponse.result;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Uses the same request shape as getRaiting but appends the stored user id as an "&account="
     * filter, narrowing the list to the caller's own entry. Accounts are not enriched here.
     */
    public GetRankingResponse getRaitingMyObject(String themeString, int type, int theme, String account_order, String autoInfo) {
        try {
            GetRankingResponse getRankingResponse = null;
            if (type == 0) {
                String themeFilter = "&theme=" + themeString;
                String order = "&order_by=" + account_order + "&account=" + Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getUserId();
                getRankingResponse = mService.getRatingWorld(themeFilter, order, autoInfo);
            } else {
                String filter = Raiting.getFilter(type);

                if (type == 3) {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order + "&account=" + Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getUserId();
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + "1", order, autoInfo);
                } else {
                    String themeFilter = "&theme=" + themeString;
                    String order = "&order_by=" + account_order + "&account=" + Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getUserId();
                    getRankingResponse = mService.getRatingBy(themeFilter, filter + theme, order, autoInfo);
                }


            }


            return getRankingResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parameters go as a map; status 3 is also the value acceptTourney sends. For non-promo
     * invites, only those whose date_before, shifted by the stored server time value, is still
     * later than the server's current time are kept; promo invites are all kept. Sponsors are
     * resolved only for kept items.
     */
    public GetTourneyInvasionsResponse getTourneyInvations(int offset, int id, boolean isPromo) {
        try {
            Map<String, Object> requestParameters = new HashMap<>();

            requestParameters.put("account", id);
            requestParameters.put("tourney__is_promo", isPromo);
            requestParameters.put("status__in", "0,3");
            requestParameters.put("offset", offset);
            requestParameters.put("limit", 20);

            GetTourneyInvasionsResponse getTourneyInvasionsResponse = mService.getTourneyInvations(requestParameters);

            if (!isPromo) {
                ArrayList<GetTourneyInvasionsResponse.ItemTourneyInvite> obj = new ArrayList<>();
                for (GetTourneyInvasionsResponse.ItemTourneyInvite item : getTourneyInvasionsResponse.objects) {

                    DateTime dt = new DateTime(item.tourney.date_before);
                    if (dt.plus(Settings.getInstance().getServerTime()).getMillis() > Settings.getInstance().getDateTimeServer().getMillis()) {
                        if (item.tourney.sponsor_adv != null) {
                            item.tourney.sponsor_obj = getSponsorInfo(item.tourney.sponsor_adv.id).objects;
                        }
                        obj.add(item);
                    }
                }
                // The filtered list replaces the server's list, so expired invites never reach the
                // caller.
                getTourneyInvasionsResponse.objects = obj;
            } else {
                ArrayList<GetTourneyInvasionsResponse.ItemTourneyInvite> obj = new ArrayList<>();
                for (GetTourneyInvasionsResponse.ItemTourneyInvite item : getTourneyInvasionsResponse.objects) {
                    if (item.tourney.sponsor_adv != null) {
                        item.tourney.sponsor_obj = getSponsorInfo(item.tourney.sponsor_adv.id).objects;
                    }
                    obj.add(item);
                }
                getTourneyInvasionsResponse.objects = obj;
            }

            return getTourneyInvasionsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetTourneyHistoryResponse getTourneyHistory(String id, String autoInfo) {
        try {
            // Lists the tourneys in which the given account has played a game.
            return mService.getTourneys(autoInfo, "&games__account=" + id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetTourneyHistoryResponse getTourneyHistory(String id, String autoInfo, int offset) {
        try {
            return mService.getTourneys(autoInfo, "&games__account=" + id, "&offset=" + offset);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public CheckStatus getTourneyStatus(String id, String autoInfo) {
        try {
            return mService.checkTourneyStaus(id, autoInfo);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetGroups getGroups(String id, String autoInfo) {
        try {
            return mService.getGroups(autoInfo, "&group=" + id);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetGroups getGroups(String id, String query, String autoInfo) {
        try {
            // Same group filter as the two-argument version, plus a "&q=" search string.
            return mService.getGroups(autoInfo, "&group=" + id, "&q=" + query);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the raw body as text and lets Gson parse it into GetEventsResponse. It then walks the
     * same text with org.json and, for each event, stores the tourney value in tourney_int when it
     * is a number or in tourney when it is an object.
     */
    public GetEventsResponse getEvents(String auto) {
        try {
            TypedInput typedInput = mService.getEventsJson(auto).getBody();

            BufferedReader reader = new BufferedReader(new InputStreamReader(typedInput.in()));
            StringBuilder out = new StringBuilder();
            // Lines are rejoined with the platform separator; JSON ignores that whitespace, so
            // parsing is unaffected.
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
            String responseString = out.toString();
            Gson gson = new Gson();
            GetEventsResponse getEventsResponse = gson.fromJson(responseString, GetEventsResponse.class);

            // The "tourney" field of an event may be either an id or a full object
            try {
                JSONObject obj = new JSONObject(responseString);
                JSONArray objects = obj.getJSONArray("objects");

                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.getJSONObject(i);

                    if (!object.isNull("data")) {
                        JSONObject data = object.getJSONObject("data");

                        if (!data.isNull("tourney")) {
                            try {
                                // getInt throws for an object value and getJSONObject throws for a
                                // number. Each attempt has its own catch, so exactly the matching
                                // one fills its field and the other only prints.
                                int tourney_id = data.getInt("tourney");

                                // Events are matched by id, scanning the whole parsed list for
                                // every JSON entry.
                                for (int j = 0; j < getEventsResponse.objects.size(); j++) {
                                    if (getEventsResponse.objects.get(j).id == object.getInt("id")) {
                                        getEventsResponse.objects.get(j).data.tourney_int = tourney_id;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Gson gson1 = new Gson();
                                Tourney tourney = gson1.fromJson(data.getJSONObject("tourney").toString(), Tourney.class);

                                for (int j = 0; j < getEventsResponse.objects.size(); j++) {
                                    if (getEventsResponse.objects.get(j).id == object.getInt("id")) {
                                        getEventsResponse.objects.get(j).data.tourney = tourney;
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return getEventsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same parsing and tourney fix-up as getEvents, for the page starting at offset.
     */
    public GetEventsResponse getEvents(String auto, int offset) {
        try {
            TypedInput typedInput = mService.getEventsJson(auto, "&offset=" + offset).getBody();

            BufferedReader reader = new BufferedReader(new InputStreamReader(typedInput.in()));
            StringBuilder out = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
            String responseString = out.toString();
            Gson gson = new Gson();
            GetEventsResponse getEventsResponse = gson.fromJson(responseString, GetEventsResponse.class);

            // The "tourney" field of an event may be either an id or a full object
            try {
                JSONObject obj = new JSONObject(responseString);
                JSONArray objects = obj.getJSONArray("objects");

                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.getJSONObject(i);

                    if (!object.isNull("data")) {
                        JSONObject data = object.getJSONObject("data");

                        if (!data.isNull("tourney")) {
                            try {
                                int tourney_id = data.getInt("tourney");

                                for (int j = 0; j < getEventsResponse.objects.size(); j++) {
                                    if (getEventsResponse.objects.get(j).id == object.getInt("id")) {
                                        getEventsResponse.objects.get(j).data.tourney_int = tourney_id;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Gson gson1 = new Gson();
                                Tourney tourney = gson1.fromJson(data.getJSONObject("tourney").toString(), Tourney.class);

                                for (int j = 0; j < getEventsResponse.objects.size(); j++) {
                                    if (getEventsResponse.objects.get(j).id == object.getInt("id")) {
                                        getEventsResponse.objects.get(j).data.tourney = tourney;
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return getEventsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetTourneyInvasionsResponse sendPromo(String code, String autoInfo) {
        try {
            PromoTourneyRequest promoRequest = new PromoTourneyRequest();
            promoRequest.promocode = code;
            // Sends the code in the promocode field and returns the matching tourney invites.
            return mService.tourneyPromo(promoRequest, autoInfo);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public TourneyPlace getTourneyPlace(String id, String auto) {
        try {
            return mService.getTourneyPlace(id, auto);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Last product list fetched by getProducts. It keeps its previous value when a fetch fails,
     * because the assignment only happens on success.
     */
    public GetProductsResponse mGetProductsResponse;

    public GetProductsResponse getProducts() {
        try {
            mGetProductsResponse = mService.getProducts(Product.ANDROID);
            return mGetProductsResponse;
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces each advert's sponsor reference with the first full sponsor object and stores the
     * enriched list in Settings. It then fetches the adverts again and returns that second reply,
     * whose sponsors are not enriched. Status 500 or higher and 401 become stubs with the
     * exception attached and error_code 500 or 401, bypassing onUnauthorized, so an advert 401
     * does not log the user out.
     */
    public AdvResponse getAdv() {
        try {
            AdvResponse advResponse = mService.getAdv();
            if (advResponse.objects != null) {
                for (CHGKAdv adv : advResponse.objects) {
                    if (adv.sponsor_adv != null) {
                        // A null sponsor reply or an empty objects list makes this line throw,
                        // sending the whole method to the catch before Settings is updated.
                        adv.sponsor_adv = getSponsorInfo(adv.sponsor_adv.id).objects.get(0);
                    }
                }
            }
            Settings.getInstance().setAdv(advResponse.objects);

            advResponse = mService.getAdv();
            return advResponse;
        } catch (Exception e) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();

                if (response != null && response.getStatus() >= 500) {
                    AdvResponse accountResponse = new AdvResponse();
                    accountResponse.success = false;
                    accountResponse.exception = e;
                    accountResponse.error_code = 500;
                    return accountResponse;
                } else if (response != null && response.getStatus() == 401) {
                    AdvResponse accountResponse = new AdvResponse();
                    accountResponse.success = false;
                    accountResponse.exception = e;
                    accountResponse.error_code = 401;
                    return accountResponse;
                }
            }
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public GetSponsorResponse getSponsorInfo(int sponsor_id) {
        try {
            return mService.getSponsorInfo(String.valueOf(sponsor_id));
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If the package cannot be looked up, the app version is sent as an empty string and the
     * rating is still submitted.
     */
    public BaseResponse feedback(Integer rating, String text) {
        try {
            String versionName = "";
            try {
                versionName = MainApplication_.getInstance().getApplicationContext().getPackageManager()
                        .getPackageInfo(MainApplication_.getInstance().getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            RateRequest request = new RateRequest();
            request.app_version = versionName;
            request.stars = rating;
            request.text = text;
            request.platform = "Android";
            return mService.rate(request);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signs the order with an MD5 digest over the account email, the account id, a fixed constant
     * and the current time in milliseconds, hex-encoded in lower case. The same timestamp string
     * is sent together with the hash.
     */
    public BaseResponse sendOrder() {
        try {
            AccountResponse accountResponse = Settings.getInstance().getAccount();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String code = accountResponse.email + accountResponse.id + "OneGameYOUR_ORDER_SALT" + timestamp;
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.reset();
            // Bytes are taken as UTF-8, so the digest does not depend on the device's default
            // charset.
            msgDigest.update(code.getBytes(Charset.forName("UTF8")));

            byte[] hashValue = msgDigest.digest();

            String hash_code = new String(Hex.encodeHex(hashValue));
            return mService.order("OneGame", timestamp, hash_code);
        } catch (Exception e) {
            onUnauthorized(e);
            e.printStackTrace();
            return null;
        }
    }

    public final static String OK = "odnoklassniki-oauth2";
    public final static String VK_2 = "vk-oauth2";
    public final static String FACEBOOK = "facebook";

    /**
     * Records every Retrofit error in Crashlytics and, when the error carries a response, records
     * the body text as a second exception. Only status 401 logs the user out: Settings are
     * cleared, an UNAUTHORIZED broadcast with exit true is sent, the splash screen is started and
     * the VK and Facebook sessions end. Other exception types are only recorded.
     */
    private void onUnauthorized(Exception e) {
        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            Response response = retrofitError.getResponse();
            FirebaseCrashlytics.getInstance().recordException(e);


            if (response != null) {


                // getBody can be null for an empty response; the resulting exception is caught and
                // recorded instead of escaping to the caller.
                TypedInput typedInput = response.getBody();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(typedInput.in()));
                    StringBuilder out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                        out.append(newLine);
                    }
                    String responseString = out.toString();
                    FirebaseCrashlytics.getInstance().recordException(new Exception(responseString));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e1);

                }

            }

            if (response != null && response.getStatus() == 401) {
                Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).clearSettings();
                Intent loginActivity = new Intent("UNAUTHORIZED");
                loginActivity.putExtra("exit", true);
                MainApplication_.getInstance().getApplicationContext().sendBroadcast(loginActivity);
                // The activity is started from the application context rather than an activity,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                Splash_.intent(MainApplication_.getInstance().getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                // Failures of the social SDK logouts are ignored, so one failing logout cannot
                // stop the other.
                try {
                    VK.logout();
                } catch (Exception ex) {
                }
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception ex) {
                }

            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Refills the pool when two or fewer entries remain, then picks an index from 0 to size - 2
     * with nextInt(size - 1) and removes that entry, so no avatar repeats until the next refill.
     * For example, a fresh pool of 19 gives indices 0 to 17; after 17 draws two remain, and the
     * next call refills.
     */
    public int getAvatarForAutor() {
        if (avatarsForUsers.size() <= 2) {
            initAvatars();
        }

        Random rand = new Random();

        int globalRandomId = rand.nextInt(avatarsForUsers.size() - 1);

        int response = Integer.valueOf(avatarsForUsers.get(globalRandomId));

        avatarsForUsers.remove(globalRandomId);

        return response;
    }

    /**
     * Takes the head of the ordered pool, so synchronous games assign placeholders in the same
     * sequence every time. A full pool of 20 yields ava1, then ava2 and so on, and is refilled as
     * soon as only two entries remain.
     */
    public int getAvatarForAutorSync() {
        if (avatarsForUsersSync.size() <= 2) {
            initAvatarsSync();
        }

        int response = Integer.valueOf(avatarsForUsersSync.get(0));

        avatarsForUsersSync.remove(0);

        return response;
    }

    public void clearGame() {
        mCurrentGame = null;
    }

    public GameResponse getCurrentGame() {
        return mCurrentGame;
    }

    private ArrayList<Integer> avatarsSync = new ArrayList<>();

    public int UIStatus = 0;

    /**
     * Compares the last status received through SocketListener with the current game's tourney and
     * returns true when the round is later or the game status differs. If the current game has no
     * tourney object, the access throws, is printed, and the result is false.
     */
    public boolean needRestartTourney() {
        CheckStatus status = SocketListener.getInstance().mLastStatus;
        if (status != null) {
            try {
                if (status.result != null) {
                    if (mCurrentGame != null) {
                        if (status.result.game_round > mCurrentGame.tourney_obj.game_round ||
                                status.result.game_status != mCurrentGame.tourney_obj.game_status) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
