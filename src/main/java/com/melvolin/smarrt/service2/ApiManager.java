/*
 * Sends the app's backend requests through one process-wide instance, which builds every endpoint
 * URL once from the api_server preference and puts requests on the application's request queue.
 * postForm, getForm, postJson, postFormObject and fetchContent all pass through sendGet or
 * sendJson, with sendPost converting form maps first. Those two methods attach User-agent and
 * X-Client-UTC headers and the same d_2 arguments before queuing. fetchContent chooses between a
 * credentialed POST and an anonymous GET based on the stored account state, while uploadPhoto
 * builds its own multipart request. buildQuizList and buildVotingList send nothing and only return
 * ContentRequest descriptors. Endpoint URLs are exposed as public fields.
 */
package com.melvolin.smarrt.service2;

import android.content.Context;
import android.os.Build;

import com.a.a.d_2;
import com.a.a.i;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.a.a.a.h;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.upload.FileBodies;
import com.melvolin.smarrt.util.upload.MultipartRequest;
import com.melvolin.smarrt.util.upload.UploadCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements ApiLifecycle {

    private final static String TAG = "a";
    /**
     * Built eagerly when the class loads, so Application.getInstance() must already return a live
     * instance by then; the static block below then registers it with the application.
     */
    private static final ApiManager INSTANCE = new ApiManager(Application.getInstance().getApplicationContext());
    /**
     * The instance initializer runs before the constructor body, so this value is already set when
     * the URLs are built, and every endpoint path starts with it.
     */
    private final String apiVersion = "/v11";
    /**
     * Read only in the constructor. Since the singleton is never rebuilt, a later change to the
     * api_server preference does not reach any of these URLs.
     */
    private String baseUrl;

    static {
        // Static initializers run in textual order, so INSTANCE is fully constructed when it is
        // registered here.
        Application.getInstance().addObject(INSTANCE);
    }




    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to the api_production string resource when no api_server preference is stored.
     * Every URL is base + "/v11" + path, so base B gives loginUrl B/v11/sdk/login.
     * campaignDownloadLoggerUrl uses /registration instead of /sdk.
     */
    private ApiManager(Context context) {
        Prefs.getInstance();
        String api_server = Prefs.getString("api_server", Application.getInstance().getString(R.string.api_production));

        baseUrl = api_server;

        loginUrl = baseUrl + apiVersion + "/sdk/login";
        loginBySessionUrl = baseUrl + apiVersion + "/sdk/login-by-session";
        signupUrl = baseUrl + apiVersion + "/sdk/signup";
        passwordForgotUrl = baseUrl + apiVersion + "/sdk/password-forgot";
        logoutUrl = baseUrl + apiVersion + "/sdk/logout";
        profileUrl = baseUrl + apiVersion + "/sdk/profile";
        profileModifyUrl = baseUrl + apiVersion + "/sdk/profile-modify";
        uploadPhotoProfileUrl = baseUrl + apiVersion + "/sdk/upload-photo-profile";
        loginByFacebookUrl = baseUrl + apiVersion + "/sdk/login-by-facebook";
        loginByGoogleUrl = baseUrl + apiVersion + "/sdk/login-by-google";
        updateTokenUrl = baseUrl + apiVersion + "/sdk/update-token";
        passwordChangeUrl = baseUrl + apiVersion + "/sdk/password-change";
        quizListUrl = baseUrl + apiVersion + "/sdk/quiz-list";
        votingListUrl = baseUrl + apiVersion + "/sdk/voting-list";
        quizQuestionUrl = baseUrl + apiVersion + "/sdk/quiz-question";
        votingQuestionUrl = baseUrl + apiVersion + "/sdk/voting-question";
        quizSubmitAnswerUrl = baseUrl + apiVersion + "/sdk/quiz-submit-answer";
        votingSubmitAnswerUrl = baseUrl + apiVersion + "/sdk/voting-submit-answer";
        contentMixListUrl = baseUrl + apiVersion + "/sdk/content-mix-list";
        menuUrl = baseUrl + apiVersion + "/sdk/menu";
        menuHamburgerUrl = baseUrl + apiVersion + "/sdk/menu-humberger";
        pushOpenMenuUrl = baseUrl + apiVersion + "/sdk/push-open-menu";
        videoCategoryListUrl = baseUrl + apiVersion + "/sdk/video-category-list";
        videoCommentListUrl = baseUrl + apiVersion + "/sdk/video-comment-list";
        videoSubmitCommentLikeUrl = baseUrl + apiVersion + "/sdk/video-submit-comment-like";
        videoSubmitCommentUnlikeUrl = baseUrl + apiVersion + "/sdk/video-submit-comment-unlike";
        videoSubmitCommentTextUrl = baseUrl + apiVersion + "/sdk/video-submit-comment-text";
        contentTextCommentListUrl = baseUrl + apiVersion + "/sdk/content-text-comment-list";
        contentTextSubmitCommentLikeUrl = baseUrl + apiVersion + "/sdk/content-text-submit-comment-like";
        contentTextSubmitCommentUnlikeUrl = baseUrl + apiVersion + "/sdk/content-text-submit-comment-unlike";
        contentTextSubmitCommentTextUrl = baseUrl + apiVersion + "/sdk/content-text-submit-comment-text";
        videoDetailUrl = baseUrl + apiVersion + "/sdk/video-detail";
        myFavoriteVideoUrl = baseUrl + apiVersion + "/sdk/my-favorite-video";
        pointUrl = baseUrl + apiVersion + "/sdk/point";
        videoSearchUrl = baseUrl + apiVersion + "/sdk/video-search";
        contentTextSearchUrl = baseUrl + apiVersion + "/sdk/content-text-search";
        campaignDownloadLoggerUrl = baseUrl + apiVersion + "/registration/campaign-download-logger";
        earningUrl = baseUrl + apiVersion + "/sdk/earning";
        spendingUrl = baseUrl + apiVersion + "/sdk/spending";
        // Fixed per build: white_label_id W gives B/v11/sdk/ads-interstitial-event/W/loading.
        adsInterstitialEventUrl = baseUrl + apiVersion + "/sdk/ads-interstitial-event/" + Application.getInstance().getString(R.string.white_label_id) + "/loading";
        // Ends with a slash, so an id appended directly becomes the next path segment; the same
        // holds for redeemPointShoppingCartRemoveUrl.
        adsBannerPersistentUrl = baseUrl + apiVersion + "/sdk/ads-banner-persistent/";

        redeemPointUrl = baseUrl + apiVersion + "/sdk/redeem-point/" + Application.getInstance().getString(R.string.white_label_id);
        redeemPointShoppingCartListUrl = baseUrl + apiVersion + "/sdk/redeem-point-shopping-cart-list";
        redeemPointShoppingCartRemoveUrl = baseUrl + apiVersion + "/sdk/redeem-point-shopping-cart-remove/";
        redeemPointShoppingCartPayUrl = baseUrl + apiVersion + "/sdk/redeem-point-shopping-cart-pay";
    }

    /**
     * Builds url/v1/v2?k1=a&k2=b. Each path value becomes a segment and its key is ignored; query
     * pairs are joined with & with none trailing. Both maps must be non-null, and their iteration
     * order sets the order of segments and pairs. For example, pathParam {id:7} and queryParam
     * {page:2} on U give U/7?page=2.
     */
    private void sendGet(String tag, String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, Map<String, String> pathParam, Map<String, String> queryParam, JSONObject jsonObject) {
        // check if path param exist
        if (pathParam.size() != 0) {
            Set<String> pathKey = pathParam.keySet();
            String pathKeyString = "";
            for (String keyString : pathKey) {
                String value = pathParam.get(keyString);
                pathKeyString += "/" + value;
            }
            url = url + pathKeyString;
        }

        // check if query param exist
        int queryCounter = 0; // karena mau ngetahui kalau udah sampai akhir supaya jangan tambah & diakhir, tambah saja filter if queryCounter != queryTotal
        int queryTotal = queryParam.keySet().size();
        if (queryTotal != 0) {
            url = url + "?";
        }
        for (String keyString : queryParam.keySet()) {
            String value = queryParam.get(keyString);
            url = url + keyString + "=" + value;
            queryCounter++;

            if (queryCounter != queryTotal) {
                url = url + "&";
            }
        }

        Logger.debug(TAG, "GET " + url);
        // g() builds a fresh header map each time it is invoked, using the shared AppUtils user
        // agent. If the time-zone offset lookup throws, X-Client-UTC is left out and the request
        // is still sent.
        h gsonRequest = new h(0, url, jsonObject, listener, errorListener) {

            @Override
            public Map<String, String> g() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("User-agent", AppUtils.getUserAgent());
                try {
                    headers.put("X-Client-UTC", AppUtils.getTimeZoneOffsetString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return headers;
            }
        };
        // Same d_2 arguments as in sendJson, applied before the request is queued.
        gsonRequest.a(new d_2(10000,
                1,
                1.0f));
        Application.getInstance().addToRequestQueue(gsonRequest, tag);
    }

    /**
     * Sends jsonObject as the body with a user agent built here rather than
     * AppUtils.getUserAgent(), and logs each header it sets. sendPost, postJson and postFormObject
     * all end up here, so every POST from this class shares these headers.
     */
    private void sendJson(String tag, String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, JSONObject jsonObject) {
        h gsonRequest = new h(1, url, jsonObject, listener, errorListener) {

            @Override
            public Map<String, String> g() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // The version name directly follows "Melvolin" with no separator. Name "2.1",
                // code 30 and release "9" give "Melvolin2.1/30/9;" followed by manufacturer,
                // model and codename.
                String userAgent = "Melvolin" + AppUtils.getAppVersionName(Application.getInstance()) + "/" + AppUtils.getVersionCode(Application.getInstance()) + "/" + Build.VERSION.RELEASE +
                        ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.CODENAME;
                headers.put("User-agent", userAgent);
                Logger.debug(TAG, "header - User-agent: " + userAgent);

                // A failing offset lookup drops only X-Client-UTC; the other headers are still
                // returned.
                try {
                    headers.put("X-Client-UTC", AppUtils.getTimeZoneOffsetString());
                    Logger.debug(TAG, "header - X-Client-UTC: " + AppUtils.getTimeZoneOffsetString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return headers;
            }
        };
        gsonRequest.a(new d_2(10000,
                1,
                1.0f));
        Application.getInstance().addToRequestQueue(gsonRequest, tag);
    }

    /**
     * Copies every form entry into a JSON object, so the body is JSON with string values, not
     * URL-encoded form data. Any exception while building is printed and swallowed: nothing is
     * queued and neither listener is called.
     */
    private void sendPost(String tag, String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, Map<String, String> formObject) {
        try {
            Logger.debug(TAG, "POST " + url);
            JSONObject jsonObject = new JSONObject();
            for (String key : formObject.keySet()) {
                jsonObject.put(key, formObject.get(key));
                // values may hold session ids or passwords, so only the key is logged
                Logger.debug(TAG, key + " : <hidden>");
            }

            sendJson(tag, url, listener, errorListener, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // quiz
    public String quizListUrl;
    public String votingListUrl;
    /**
     * Only builds the descriptor and sends nothing. Each path value is appended as a segment in
     * map order, so {page:2} gives quizListUrl/2. pathParams must be non-null.
     */
    public ContentRequest buildQuizList(Map<String, String> pathParams) {
        String url = quizListUrl;
        if (pathParams.size() != 0) {
            Set<String> pathKey = pathParams.keySet();
            for (String keyString : pathKey) {
                String value = pathParams.get(keyString);
                url = url + "/" + value;
            }
        }

        return new ContentRequest(ContentType.list_quiz, url, 1, false);
    }

    public String quizQuestionUrl;
    public String votingQuestionUrl;
    public String quizSubmitAnswerUrl;
    public String votingSubmitAnswerUrl;
    public String contentMixListUrl;

    public String menuUrl;
    public String menuHamburgerUrl;

    public String pushOpenMenuUrl;

    public String videoCategoryListUrl;
    public String videoCommentListUrl;
    public String videoSubmitCommentLikeUrl;
    public String videoSubmitCommentUnlikeUrl;
    public String videoSubmitCommentTextUrl;

    // article text
    public String contentTextCommentListUrl;
    public String contentTextSubmitCommentLikeUrl;
    public String contentTextSubmitCommentUnlikeUrl;
    public String contentTextSubmitCommentTextUrl;

    /**
     * A non-null contentRequest replaces menuUrl with its own URL and discards pathParams. A
     * signed-in account state (compared case-insensitively) sends a POST whose body carries
     * username, user_id and session_id, with empty strings for any that are missing. Any other
     * state, guest by default, sends a GET with a null body and no query. Responses pass through
     * the SessionErrorListener, so session error codes show up as the re-login dialog.
     */
    public void fetchContent(String tag, ContentRequest contentRequest, SessionErrorListener listener, n.a_2 errorListener, Map<String, String> pathParams) {
        String url = menuUrl;
        if (contentRequest != null) {
            url = contentRequest.getUrl();
            // The local is reassigned rather than cleared, so the caller's map is left untouched
            // and the request's URL is used as is.
            pathParams = Collections.EMPTY_MAP;
        }

        String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
            String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");

            com.google.a.b.n formObject = com.google.a.b.n.i()
                    .b("username", userName)
                    .b("user_id", userId)
                    .b("session_id", sessionId)
                    .b();

            // Path values are appended here because sendPost takes no path map; the GET branch
            // leaves this to sendGet, which gives the same URL shape.
            if (pathParams.size() != 0) {
                Set<String> pathKey = pathParams.keySet();
                for (String keyString : pathKey) {
                    String value = pathParams.get(keyString);
                    url = url + "/" + value;
                }
            }

            sendPost(tag, url, listener, errorListener, formObject);
        } else {
            // Passing EMPTY_MAP for the query keeps sendGet from adding a "?".
            sendGet(tag, url, listener, errorListener, pathParams, Collections.EMPTY_MAP, null);
        }
    }


    // ini untuk detail artikel video
    public String videoDetailUrl;

    public String myFavoriteVideoUrl;

    public String pointUrl;

    public String videoSearchUrl;
    public String contentTextSearchUrl;

    public String campaignDownloadLoggerUrl;

    public String profileUrl;
    public String profileModifyUrl;

    public String uploadPhotoProfileUrl;

    public String earningUrl;
    public String spendingUrl;

    public String adsInterstitialEventUrl;
    public String adsBannerPersistentUrl;

    public String redeemPointUrl;
    public String redeemPointShoppingCartListUrl;
    public String redeemPointShoppingCartRemoveUrl;
    public String redeemPointShoppingCartPayUrl;


    /**
     * API Client
     */
    // login
    public String loginUrl;
    public String loginBySessionUrl;
    public String signupUrl;
    public String passwordForgotUrl;

    // login facebook google
    public String loginByFacebookUrl;
    public String loginByGoogleUrl;

    // update push token
    public String updateTokenUrl;

    // password change
    public String passwordChangeUrl;

    // logout
    public String logoutUrl;

    // base url
    public String getBaseUrl() {
        // The base without the /v11 suffix; compare with getVersionedUrl.
        return baseUrl;
    }

    /**
     * Example: base B gives B/v11.
     */
    public String getVersionedUrl() {
        return baseUrl + apiVersion;
    }

    /**
     * Sends a multipart request to uploadPhotoProfileUrl with the file at photoPath as part
     * "photo" named photo.jpg, plus session_id, user_id and username as text fields. A response
     * body that parses as JSON goes to callback.onSuccess; a body that cannot be parsed gives
     * onError("Upload failed"). The request is queued with an empty tag.
     */
    public void uploadPhoto(final String photoPath, final String userId, final String username, final String sessionId, final UploadCallback callback) {
        final MultipartRequest request = new MultipartRequest(1, uploadPhotoProfileUrl, new n.b_2<i>() {
            @Override
            public void a(i response) {
                // The bytes are decoded with the platform default charset.
                final String strResponse = new String(response.b);
                try {
                    JSONObject resultResponse = new JSONObject(strResponse);
                    callback.onSuccess(resultResponse);
                } catch (JSONException json) {
                    json.printStackTrace();
                    callback.onError("Upload failed");
                }
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                i networkResponse = error.a;
                String errorMessage = "Unknown error";

                // The class check is an exact match, so subclasses of r or j, and any error with a
                // non-null error.a, keep "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(r.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(j.class)) {
                        errorMessage = "Failed to connect server";
                    }
                }

                // The callback receives only the short message, never the error object itself.
                callback.onError(errorMessage);
                error.printStackTrace();
            }
        }) {

            // The file is read inside this override rather than in uploadPhoto, so the read
            // happens whenever MultipartRequest invokes it.
            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParams() {
                final Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                params.put("photo", new MultipartRequest.FilePart("photo.jpg", FileBodies.readFile(photoPath)));
                return params;
            }

            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<>();
                params.put("session_id", sessionId);
                params.put("user_id", userId);
                params.put("username", username);
                return params;
            }
        };

        Application.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Public entry for a JSON POST of string fields; see sendPost for what happens when building
     * the body fails.
     */
    public void postForm(String tag, String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, Map<String, String> formObject) {
        sendPost(tag, url, listener, errorListener, formObject);
    }

    /**
     * Public GET entry that sends no body; both maps must be non-null.
     */
    public void getForm(String tag, String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, Map<String, String> pathParam, Map<String, String> queryParam) {
        sendGet(tag, url, listener, errorListener, pathParam, queryParam, null);
    }

    /**
     * Posts a JSON object built by the caller, unchanged, through sendJson.
     */
    public void postJson(String tag, String url, n.b_2<JSONObject> listener, n.a_2 errorListener, JSONObject formObject) {
        sendJson(tag, url, listener, errorListener, formObject);
    }

    /**
     * Same path building as buildQuizList, but against votingListUrl and tagged
     * ContentType.list_voting.
     */
    public ContentRequest buildVotingList(Map<String, String> pathParams) {
        String url = votingListUrl;
        if (pathParams.size() != 0) {
            Set<String> pathKey = pathParams.keySet();
            for (String keyString : pathKey) {
                String value = pathParams.get(keyString);
                url = url + "/" + value;
            }
        }

        return new ContentRequest(ContentType.list_voting, url, 1, false);
    }

    /**
     * Satisfies ApiLifecycle and only logs, since all setup happens in the constructor.
     */
    @Override
    public void initialize() {
        Logger.debug(TAG, "APIManager initialized");
    }

    /**
     * Works like sendPost but takes Object values, so numbers, booleans or nested JSONObject
     * values keep their JSON type instead of becoming strings. If building fails, the exception is
     * printed and nothing is sent.
     */
    public void postFormObject(String tag, String url, n.b_2<JSONObject> listener, n.a_2 errorListener, Map<String, Object> formObject) {
        try {
            Logger.debug(TAG, "POST " + url);
            JSONObject jsonObject = new JSONObject();
            for (String key : formObject.keySet()) {
                jsonObject.put(key, formObject.get(key));
                Logger.debug(TAG, key + " : " + formObject.get(key));
            }

            sendJson(tag, url, listener, errorListener, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
