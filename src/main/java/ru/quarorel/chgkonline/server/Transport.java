/*
 * Builds the synchronous Retrofit 1 client that the app uses to reach its REST API, and declares
 * every endpoint it can call. newInstance sets up an OkHttp client with fixed timeouts and a
 * network interceptor that removes the Settings getAutoInfo string from outgoing URLs. It adds a
 * Retrofit request interceptor that attaches an Authorization header, then turns the
 * TransportService interface into a working proxy. Both interceptors read Settings on every
 * request, so a changed key or auth string affects later calls without rebuilding the client. Most
 * endpoints splice caller-built strings into the path unencoded, so callers control the exact URL
 * text, separators included.
 */
package ru.quarorel.chgkonline.server;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.model.Question;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRegisterRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRequest;
import ru.quarorel.chgkonline.server.model.request.AceptToTounamentRequest;
import ru.quarorel.chgkonline.server.model.request.CreateTourney;
import ru.quarorel.chgkonline.server.model.request.DislikeRequest;
import ru.quarorel.chgkonline.server.model.request.GCMRequest;
import ru.quarorel.chgkonline.server.model.request.InviteSocial;
import ru.quarorel.chgkonline.server.model.request.InviteTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.LocationRequest;
import ru.quarorel.chgkonline.server.model.request.LoginAnonymousRequest;
import ru.quarorel.chgkonline.server.model.request.LoginRequest;
import ru.quarorel.chgkonline.server.model.request.NewGameRequest;
import ru.quarorel.chgkonline.server.model.request.NewTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.PromoRequest;
import ru.quarorel.chgkonline.server.model.request.PromoTourneyRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionCreateRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionLikeRequest;
import ru.quarorel.chgkonline.server.model.request.QuestionUpdateRequest;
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

/**
 * Has no instance state. Only the endpoint constant and the field-less URL interceptor are shared,
 * so newInstance can be called any number of times, and each call builds a separate OkHttp client
 * and proxy.
 */
public class Transport {

    /**
     * Base address for every relative path in TransportService. Paths starting with "/" are
     * resolved against it, including the generic "/{req}" ones. The system property
     * chgk.api.endpoint replaces it (for example a server on this machine).
     */
    public static final String URL_ENDPOINT = System.getProperty("chgk.api.endpoint", "https://api.quizgame.example");
    /**
     * Rewrites the URL when it contains the string A returned by getAutoInfo. Example:
     * ".../api/v2/event/" + A ends with A, so it becomes ".../api/v2/event/". ".../api/v2/game/" +
     * A + "&rest" has A + "&" replaced by "?", giving ".../api/v2/game/?rest". Settings is asked
     * again on each step, so A is re-read three times per request.
     */
    private static final Interceptor mRemoveAuth = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // URLs that do not contain A skip the rewrite and go to the proceed call near the end
            // of the method.
            if (original.urlString().contains(Settings.getInstance().getAutoInfo())) {
                Request.Builder requestBuilder = original.newBuilder();
                // String.replace removes every occurrence of A, not just the trailing one, so a
                // URL holding A twice loses both.
                if (original.urlString().endsWith(Settings.getInstance().getAutoInfo())) {
                    String newLink = original.urlString().replace(Settings.getInstance().getAutoInfo(), "");
                    requestBuilder.url(newLink);
                } else {
                    // If A occurs but is never followed by "&" and is not at the end, this replace
                    // matches nothing. The request is rebuilt with the same URL and still sent.
                    String newLink = original.urlString().replace(Settings.getInstance().getAutoInfo() + "&", "?");
                    requestBuilder.url(newLink);
                }

                Request request = requestBuilder.build();
                // The rewritten request is sent in place of the original. Any further interceptors
                // and the network see only the new URL.
                return chain.proceed(request);
            }
            Response response = chain.proceed(original);
            // Returns a rebuilt copy of the response with the same code, headers and body, so
            // callers see the same result as from proceed directly.
            return response.newBuilder().build();
        }
    };

    /**
     * Each call creates a fresh OkHttpClient and RestAdapter. The returned methods are
     * synchronous: they block the calling thread until the response is parsed. Retrofit 1 throws
     * RetrofitError on network failure, a non-2xx status or a conversion failure. On Android the
     * calls therefore have to run off the main thread.
     */
    static TransportService newInstance() {
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        // A connect or read that takes longer than 30 seconds fails. Retrofit 1 surfaces it as a
        // network-kind RetrofitError.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        // Registered as a network interceptor rather than an application one. OkHttp runs it for
        // every request sent on the wire, so a followed redirect is also checked for the auth
        // string.
        client.networkInterceptors().add(mRemoveAuth);

        // Runs for every call the proxy makes, just before the request is built. The header
        // therefore always reflects the Settings values at call time.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // TextUtils.isEmpty treats both null and "" as empty. Without an API key, no
                // Authorization header is added, and the request relies only on whatever the
                // caller put in the path.
                if (!TextUtils.isEmpty(Settings.getInstance().getApiKey())) {
                    request.addHeader("Authorization", Settings.getInstance().getAuthHeader());
                }
            }
        };

        // LogLevel NONE turns off Retrofit's request and response logging. The endpoint from
        // URL_ENDPOINT becomes the base that every relative path below is appended to.
        RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient(client)).setLogLevel(RestAdapter.LogLevel.NONE)
            .setEndpoint(URL_ENDPOINT)
            .setRequestInterceptor(requestInterceptor)
            .build();
        // Retrofit reads the annotations of TransportService here and returns a dynamic proxy.
        // Each method call turns its arguments into one HTTP request.
        return restAdapter.create(TransportService.class);
    }

    /**
     * Parameters marked encode = false are inserted into the path exactly as given, and Retrofit 1
     * fills placeholders by name, not by parameter order. Adjacent placeholders such as
     * {auth}{page} are joined with nothing between them. Callers must therefore supply any "/",
     * "?", "&" or "=" the server expects inside the strings themselves.
     */
    public interface TransportService {

        @POST("/api/v2/account/register/")
        RegisterResponse registerUser(@Body RegisterRequest registerRequest);

        @POST("/api/v2/account/login/")
        LoginResponse login(@Body LoginRequest loginRequest);

        /**
         * Sends a PUT with a QuestionLikeRequest body. The id goes into the path before the auth
         * text, even though auth is the earlier parameter, because placement follows the
         * placeholder names.
         */
        @PUT("/api/v2/account/friend/{id}/invite/{auth}")
        BaseResponse inviteFriend(@Body QuestionLikeRequest request, @Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        /**
         * The parameter called tourney fills the {id} placeholder, and the InviteTourneyRequest
         * body is sent as a PATCH.
         */
        @PATCH("/api/v2/tourney_invite/{id}/{auth}")
        BaseResponse tourneyInvite(@Body InviteTourneyRequest request, @Path(value = "id", encode = false) String tourney, @Path(value = "auth", encode = false) String auth);

        @PUT("/api/v2/account/friend/{id}/reject/{auth}")
        BaseResponse rejectFriend(@Body QuestionLikeRequest request, @Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @PUT("/api/v2/account/friend/{id}/accept/{auth}")
        BaseResponse acceptFriend(@Body QuestionLikeRequest request, @Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @GET("/api/v2/account/logout/{auth}")
        BaseResponse logout(@Path(value = "auth", encode = false) String auth);

        /**
         * Several updateAccount overloads share this PATCH path and differ only in the body class.
         * Java picks the overload from the argument's static type, and the body's class decides
         * which fields the converter writes.
         */
        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccount(@Path("id") String id,
                                   @Body AccountUpdateNameRequest request,
                                   @Path(value = "auth", encode = false) String auth);

        /**
         * id uses the default encode = true, so Retrofit URL-encodes it. An id of "a/b" goes out
         * as "a%2Fb", while the auth text stays raw.
         */
        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccount(@Path("id") String id,
                                   @Body AccountUpdateRequest request, @Path(value = "auth", encode = false) String auth);

        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccount(@Path("id") String id,
                                   @Body AceptToTounamentRequest request, @Path(value = "auth", encode = false) String auth);

        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccount(@Path("id") String id,
                                   @Body PushAddToFriendsRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * Same PATCH path as the other overloads, but the reply is parsed as a RegisterResponse
         * instead of a BaseResponse.
         */
        @PATCH("/api/v2/account/{id}/{auth}")
        RegisterResponse updateAccount(@Path("id") String id,
                                   @Body AccountUpdateRegisterRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * Named separately from updateAccount, though it sends the same PATCH path with an
         * AccountUpdateGroupRequest body.
         */
        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccountGroup(@Path("id") String id,
                                        @Body AccountUpdateGroupRequest request,
                                        @Path(value = "auth", encode = false) String auth);

        @PATCH("/api/v2/account/{id}/{auth}")
        BaseResponse updateAccountGroupName(@Path("id") String id,
                                        @Body AccountUpdateGroupNameRequest request,
                                        @Path(value = "auth", encode = false) String auth);

        /**
         * Has no auth placeholder, so the only credential sent is the Authorization header added
         * when an API key is stored.
         */
        @POST("/api/v2/account/geo/")
        BaseResponse updateLocation(@Body LocationRequest request);

        @POST("/api/v2/account/social_invite/{auth}")
        BaseResponse inviteFriendSocial(@Body InviteSocial request, @Path(value = "auth", encode = false) String auth);

        /**
         * Unlike the generic "/{req}/{auth}" methods, the id here is encoded, so callers pass a
         * plain id rather than a path fragment.
         */
        @GET("/api/v2/account/{id}/{auth}")
        AccountResponse getAccount(@Path("id") String id, @Path(value = "auth", encode = false) String auth);

        /**
         * Every "/{req}/{auth}" method sends the same GET to a caller-built relative path. req is
         * usually a multi-segment path, and its slashes are kept because encode is false. Only the
         * chosen method's return type decides how the reply is parsed, so the caller must pick the
         * method that matches what that path returns.
         */
        @GET("/{req}/{auth}")
        SearchLocalityResponse.LocalityItem getCountry(@Path(value = "req", encode = false) String country,
                                                       @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        SearchLocalityResponse.LocalityItem getCity(@Path(value = "req", encode = false) String city,
                                                    @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        Account getAccountDetails(@Path(value = "req", encode = false) String city,
                                  @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        GameResponse getGameDetails(@Path(value = "req", encode = false) String city,
                                    @Path(value = "auth", encode = false) String auth);

        /**
         * Same request shape as getGameDetails, but the body is parsed into GameResponseHistory.
         */
        @GET("/{req}/{auth}")
        GameResponseHistory getGameDetailsNew(@Path(value = "req", encode = false) String city,
                                                    @Path(value = "auth", encode = false) String auth);

        /**
         * With no page part, the URL ends with the auth text. If that text ends with the
         * getAutoInfo string, the network interceptor strips it.
         */
        @GET("/api/v2/event/{auth}")
        GetEventsResponse getEvents(@Path(value = "auth", encode = false) String id);

        /**
         * page is joined directly after the auth text, so it must begin with whatever separator
         * the server expects.
         */
        @GET("/api/v2/event/{auth}{page}")
        GetEventsResponse getEvents(@Path(value = "auth", encode = false) String id, @Path(value = "page", encode = false) String page);

        /**
         * Returns the raw retrofit.client.Response without conversion. The caller reads and parses
         * the body itself and can also inspect the status and headers.
         */
        @GET("/api/v2/event/{auth}")
        retrofit.client.Response getEventsJson(@Path(value = "auth", encode = false) String id);

        @GET("/api/v2/event/{auth}{page}")
        retrofit.client.Response getEventsJson(@Path(value = "auth", encode = false) String id, @Path(value = "page", encode = false) String page);

        @GET("/{req}/{auth}")
        Question getQuestionDetails(@Path(value = "req", encode = false) String city,
                                    @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        MyQuestion.MyQuestionSingle getQuestionObject(@Path(value = "req", encode = false) String city,
                                                      @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        Tourney getTourney(@Path(value = "req", encode = false) String city, @Path(value = "auth", encode = false) String auth);

        @GET("/{req}/{auth}")
        ThemesResponse.ItemTheme getThemeObg(@Path(value = "req", encode = false) String city,
                                    @Path(value = "auth", encode = false) String auth);

        /**
         * Sends no auth path segment or body; only the optional Authorization header goes with it.
         */
        @GET("/api/v2/dislike_reason")
        GetDislikeReason getDislikeReasons();

        /**
         * POSTs the DislikeRequest body to the question id, with no auth text in the path.
         */
        @POST("/api/v2/question/{id}/dislike")
        BaseResponse dislike(@Body DislikeRequest request, @Path(value = "id", encode = false) String id);

        /**
         * Undoes a dislike with a PUT to a sibling path, sending the same DislikeRequest body type
         * as dislike.
         */
        @PUT("/api/v2/question/{id}/dislike_cancel")
        BaseResponse dislikeCancel(@Body DislikeRequest request, @Path(value = "id", encode = false) String id);

        @GET("/api/v2/tourney/{game}/account_place/{auth}")
        TourneyPlace getTourneyPlace(@Path(value = "game", encode = false) String tourney, @Path(value = "auth", encode = false) String auth);

        /**
         * getGame and getGameHistory send identical requests and differ only in the class the
         * reply is parsed into.
         */
        @GET("/api/v2/game/{id}/{auth}")
        GameResponse getGame(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        @GET("/api/v2/game/{id}/{auth}")
        GameResponseHistory getGameHistory(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        /**
         * The id string follows the auth text with no separator and so has to carry its own query
         * syntax. The three-argument overload appends page the same way.
         */
        @GET("/api/v2/game/{auth}{id}")
        GetGamesResponse getGames(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @GET("/api/v2/game/{auth}{id}{page}")
        GetGamesResponse getGames(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id, @Path(value = "page", encode = false) String page);

        /**
         * Sends exactly the same GET as the two-argument getGames, but parses the reply into
         * TourneyResoults.
         */
        @GET("/api/v2/game/{auth}{id}")
        TourneyResoults getTourneyResoults(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @GET("/api/v2/question/{auth}{id}")
        UserQuestionsResponse getQuestions(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        /**
         * The parameter named id fills the {game} placeholder.
         */
        @GET("/api/v2/gamequestions/{auth}{game}")
        GameQuestionsResponse getQuestionsReload(@Path(value = "auth", encode = false) String auth, @Path(value = "game", encode = false) String id);

        @GET("/api/v2/tourneygroupitem/{auth}{id}")
        GetGroups getGroups(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        /**
         * The search overload appends q after id with no separator, on a "/search/" sub-path.
         */
        @GET("/api/v2/tourneygroupitem/search/{auth}{id}{q}")
        GetGroups getGroups(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id, @Path(value = "q", encode = false) String q);


        /**
         * The id argument fills the {games__account} placeholder, right after the auth text.
         */
        @GET("/api/v2/tourney/{auth}{games__account}")
        GetTourneyHistoryResponse getTourneys(@Path(value = "auth", encode = false) String auth, @Path(value = "games__account", encode = false) String id);

        @GET("/api/v2/tourney/{auth}{games__account}{page}")
        GetTourneyHistoryResponse getTourneys(@Path(value = "auth", encode = false) String auth, @Path(value = "games__account", encode = false) String id, @Path(value = "page", encode = false) String pageStr);

        @GET("/api/v2/account/friends/{auth}")
        GetFriendsResponse getFriends(@Path(value = "auth", encode = false) String id);

        @GET("/api/v2/account/friend/invites/{auth}")
        GetFriendsResponse getFriendsInvites(@Path(value = "auth", encode = false) String id);

        @GET("/api/v2/account/friend/awaiting/{auth}")
        GetFriendsResponse getFriendsAwaiting(@Path(value = "auth", encode = false) String id);

        /**
         * DELETE with no body; the friend id comes before the auth text in the path.
         */
        @DELETE("/api/v2/account/friend/{id}/delete/{auth}")
        BaseResponse deleteFriend(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @GET("/api/v2/theme/friends/{auth}")
        ThemesResponse getFriendsThemes(@Path(value = "auth", encode = false) String auth);

        /**
         * Query values use the default encoding. Retrofit 1 leaves out a query parameter whose
         * value is null, so a null id drops sponsor_adv entirely.
         */
        @GET("/api/v2/sponsor_banner/")
        GetSponsorResponse getSponsorInfo(@Query("sponsor_adv") String id);

        @GET("/api/v2/theme/all/")
        ThemesResponse getAllThemes(@Query("limit") String limit);

        @GET("/api/v2/theme/{auth}")
        ThemesResponse getMyThemes(@Path(value = "auth", encode = false) String auth);

        /**
         * The boolean is written as "true" or "false". The three String values are URL-encoded,
         * and any that are null are left out.
         */
        @GET("/api/v2/theme/")
        ThemesResponse getMyThemes(@Query("limit") String limit, @Query("offset") String limit2, @Query("status") String limit3, @Query("is_pro") boolean limit4);

        /**
         * The int arguments are always sent, so 0 is sent as limit=0, unlike a null String.
         */
        @GET("/api/v2/theme/my/")
        ThemesResponse getOnlyMyThemes(@Query("limit") int limit, @Query("offset") int limit2);

        @GET("/api/v2/theme/my/{auth}")
        ThemesResponse getOnlyMyThemes(@Path(value = "auth", encode = false) String auth);

        @GET("/api/v2/theme/{auth}{id}")
        ThemesResponse getThemes(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        @GET("/api/v2/theme/{id}{auth}{id}")
        ThemesResponse.ItemTheme getTheme(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        /**
         * The template puts auth first, then theme, by and when, even though the method lists auth
         * after them. Each value lands by name, joined with no separators.
         */
        @GET("/api/v2/rating/{auth}{theme}{by}{when}")
        GetRankingResponse getRatingBy(@Path(value = "theme", encode = false) String id,
                                       @Path(value = "by", encode = false) String by,
                                       @Path(value = "when", encode = false) String when,
                                       @Path(value = "auth", encode = false) String auth);

        /**
         * Same as the four-argument form, with the limit text appended last.
         */
        @GET("/api/v2/rating/{auth}{theme}{by}{when}{limit}")
        GetRankingResponse getRatingBy(@Path(value = "theme", encode = false) String id,
                                       @Path(value = "by", encode = false) String by,
                                       @Path(value = "when", encode = false) String when,
                                       @Path(value = "auth", encode = false) String auth,
                                       @Path(value = "limit", encode = false) String limit);

        /**
         * Each map entry becomes a query parameter. Keys are encoded, values are added as given
         * (converted to text), and entries with null values are skipped by Retrofit 1.
         */
        @GET("/api/v2/tourney_invite/")
        GetTourneyInvasionsResponse getTourneyInvations(@QueryMap(encodeValues = false) Map<String, Object> params);

        /**
         * Targets the account_place sub-path; the placeholders fill in the same order as
         * getRatingBy.
         */
        @GET("/api/v2/rating/account_place/{auth}{theme}{by}{when}")
        GetRankingResponse getRatingByMy(@Path(value = "theme", encode = false) String id,
                                       @Path(value = "by", encode = false) String by,
                                       @Path(value = "when", encode = false) String when,
                                       @Path(value = "auth", encode = false) String auth);

        /**
         * Has no {by} part; otherwise it matches getRatingBy in ordering and concatenation.
         */
        @GET("/api/v2/rating/{auth}{theme}{when}")
        GetRankingResponse getRatingWorld(@Path(value = "theme", encode = false) String id,
                                          @Path(value = "when", encode = false) String when,
                                          @Path(value = "auth", encode = false) String auth);
        @GET("/api/v2/rating/{auth}{theme}{when}{limit}")
        GetRankingResponse getRatingWorld(@Path(value = "theme", encode = false) String id,
                                          @Path(value = "when", encode = false) String when,
                                          @Path(value = "auth", encode = false) String auth,
                                          @Path(value = "limit", encode = false) String limit);

        @GET("/api/v2/rating/account_place/{auth}{theme}{when}")
        GetRankingResponse getRatingWorldMy(@Path(value = "theme", encode = false) String id,
                                          @Path(value = "when", encode = false) String when,
                                          @Path(value = "auth", encode = false) String auth);

        /**
         * The search text in id follows auth directly and is not encoded, so the caller must
         * escape it.
         */
        @GET("/api/v2/account/search/{auth}{id}")
        GetFriendsResponse search(@Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        /**
         * The two checkAnswer overloads share the path and are chosen by the first argument's
         * type. A String sends it as q, and an int sends it as hint. The q text is URL-encoded.
         */
        @GET("/api/v2/question/{id}/check")
        CheckAnswerResponse checkAnswer(@Query("q") String query, @Query("time") int time, @Query("game") int game, @Path(value = "id", encode = false) String id);

        /**
         * Sends an int hint in place of a text answer, together with the same time and game
         * values.
         */
        @GET("/api/v2/question/{id}/check")
        CheckAnswerResponse checkAnswer(@Query("hint") int hint, @Query("time") int time, @Query("game") int game, @Path(value = "id", encode = false) String id);

        /**
         * The argument teamId fills the {gqid} placeholder and is appended right after the auth
         * text.
         */
        @GET("/api/v2/question/{id}/start_answer/{auth}{gqid}")
        BaseResponse startTimer(@Path(value = "auth", encode = false) String auth,
                                @Path(value = "id", encode = false) String id,
                                @Path(value = "gqid", encode = false) String teamId);

        @GET("/api/v2/adv/")
        AdvResponse getAdv();

        /**
         * The auth text is joined straight onto "last" with no slash. The reply is parsed as a
         * bare JSON array into an ArrayList.
         */
        @GET("/api/v2/achievement/last{auth}{id}")
        ArrayList<Achievement> getAchievement(@Path(value = "auth", encode = false) String auth,
                                                      @Path(value = "id", encode = false) String id);

        //Question management
        @POST("/api/v2/question/update/{auth}")
        QuestionUpdateResponse updateQuestion(@Body QuestionUpdateRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * Posts to the same path as updateQuestion. Only the body class differs,
         * QuestionCreateRequest instead of QuestionUpdateRequest.
         */
        @POST("/api/v2/question/update/{auth}")
        QuestionUpdateResponse addQuestion(@Body QuestionCreateRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * checkPromo and activatePromo both take a PromoRequest body but post to different paths,
         * get versus activate.
         */
        @POST("/api/v2/gift-card/get/")
        PromoResponse checkPromo(@Body PromoRequest request);

        @POST("/api/v2/gift-order/activate/")
        PromoResponse activatePromo(@Body PromoRequest request);

        /**
         * The question id comes before "delete" and the auth text; nothing is sent in the body.
         */
        @DELETE("/api/v2/question/{id}/delete/{auth}")
        BaseResponse deleteQuestion(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        @DELETE("/api/v2/game/{id}/{auth}")
        BaseResponse deleteGame(@Path(value = "id", encode = false) String id, @Path(value = "auth", encode = false) String auth);

        /**
         * questionLike and questionUnlike differ only in the last fixed path segment.
         */
        @PUT("/api/v2/question/{id}/like/{auth}")
        BaseResponse questionLike(@Body QuestionLikeRequest request, @Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        @PUT("/api/v2/question/{id}/unlike/{auth}")
        BaseResponse questionUnlike(@Body QuestionLikeRequest request, @Path(value = "auth", encode = false) String auth, @Path(value = "id", encode = false) String id);

        /**
         * Sent as multipart/form-data. The file part carries the TypedFile with its own MIME type,
         * and the int goes as the "type" part. id is encoded while auth is not.
         */
        @Multipart
        @POST("/api/v2/question/{id}/uploadimage/{auth}")
        BaseResponse uploadQuestionImage(@Part("file") TypedFile SendZipSource, @Path("id") String id, @Part("type") int img, @Path(value = "auth", encode = false) String auth);

        /**
         * Same multipart layout as uploadQuestionImage, posted to the uploadvideo path.
         */
        @Multipart
        @POST("/api/v2/question/{id}/uploadvideo/{auth}")
        BaseResponse uploadQuestionVideo(@Part("file") TypedFile SendZipSource, @Path("id") String id, @Part("type") int img, @Path(value = "auth", encode = false) String auth);

        /**
         * The single "avatar" part holds the file, and the reply is parsed as
         * UploadAvatarResponse.
         */
        @Multipart
        @POST("/api/v2/account/upload_avatar/{auth}")
        UploadAvatarResponse updateAvatar(@Part("avatar") TypedFile avatar, @Path(value = "auth", encode = false) String auth);

        /**
         * Creates a game with a PUT carrying the NewGameRequest body.
         */
        @PUT("/api/v2/game/new/{auth}")
        GameResponse newGame(@Body NewGameRequest gameRequest, @Path(value = "auth", encode = false) String auth);

        /**
         * The reply is parsed as TourneyCreateResponse.
         */
        @PUT("/api/v2/tourney/create/{auth}")
        TourneyCreateResponse createTourney(@Body CreateTourney gameRequest, @Path(value = "auth", encode = false) String auth);

        /**
         * Uses the same PUT path as newGame but sends a NewTourneyRequest body; the reply is still
         * a GameResponse.
         */
        @PUT("/api/v2/game/new/{auth}")
        GameResponse newTourney(@Body NewTourneyRequest gameRequest, @Path(value = "auth", encode = false) String auth);

        /**
         * The auth text is joined directly to "device_register", so it must begin with the
         * separator the server expects.
         */
        @POST("/api/v2/account/device_register{auth}")
        BaseResponse pushRegister(@Body GCMRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * Both q and country are encoded query values; a null country is left out of the URL.
         */
        @GET("/api/v2/city/search/")
        SearchLocalityResponse searchCity(@Query("q") String id, @Query("country") String country);

        @GET("/api/v2/country/search/")
        SearchLocalityResponse searchCountry(@Query("q") String id);

        @GET("/api/v2/account/server_time/{auth}")
        TimeResponse getServerTime(@Path(value = "auth", encode = false) String auth);

        /**
         * Needs no auth, since password recovery is requested before login.
         */
        @POST("/api/v2/account/recovery_pass_request/")
        RecoveryResponse recoveryPass(@Body RecoveryRequest request);

        @GET("/api/v2/product/")
        GetProductsResponse getProducts(@Query("platform") String android);

        /**
         * Sends bundle, timestamp and signature as encoded query parameters on a GET; there is no
         * body.
         */
        @GET("/api/v2/order/add/")
        BaseResponse order(@Query("bundle") String bundle, @Query("timestamp") String timestamp, @Query("signature") String signature);

        /**
         * id is encoded here, so it must be a bare identifier and not a path fragment.
         */
        @GET("/api/v2/tourney/{id}/check_status/{auth}")
        CheckStatus checkTourneyStaus(@Path("id") String id, @Path(value = "auth", encode = false) String auth);

        @POST("/api/v2/account/rate_feedback")
        BaseResponse rate(@Body RateRequest request);

        /**
         * Multipart form version of social login. Each String part with a null value is skipped by
         * Retrofit 1, while the two int parts are always sent.
         */
        @Multipart
        @POST("/api/v2/account/login_social/")
        LoginResponse loginSocialMultipart(@Part("provider") String provider,
                                   @Part("uid") String uid,
                                   @Part("access_token") String token,
                                   @Part("name") String name,
                                   @Part("avatar") String avatar,
                                   @Part("email") String email,
                                   @Part("platform") String platform,
                                   @Part("os_version") int os_version,
                                   @Part("app_version") int app_version);

        /**
         * Posts the same login_social path as the multipart form, with a SocialLoginRequest sent
         * as the request body.
         */
        @POST("/api/v2/account/login_social/")
        LoginResponse loginSocial(@Body SocialLoginRequest request);

        /**
         * The reply to this POST is parsed as GetTourneyInvasionsResponse, the same type
         * getTourneyInvations returns.
         */
        @POST("/api/v2/tourney_invite/promo/{auth}")
        GetTourneyInvasionsResponse tourneyPromo(@Body PromoTourneyRequest request, @Path(value = "auth", encode = false) String auth);

        /**
         * Sends a LoginAnonymousRequest body to the same login_social path used by loginSocial.
         */
        @POST("/api/v2/account/login_social/")
        LoginResponse loginAnonymous(@Body LoginAnonymousRequest request);

        /**
         * Posts to login_anonymous as multipart. The reply is parsed as a RegisterResponse, not a
         * LoginResponse, and a null fcm_id part is left out.
         */
        @Multipart
        @POST("/api/v2/account/login_anonymous/")
        RegisterResponse loginAnonymousMultipart(@Part("fcm_id") String fcm_id,
                                     @Part("platform") String platform,
                                     @Part("os_version") int os_version,
                                     @Part("app_version") int app_version);

    }
}
