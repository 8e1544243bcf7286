/*
 * Handles a refreshed Firebase Cloud Messaging token by saving it in the global user's properties
 * and posting it, along with account, device and app details, to the server's token-update
 * endpoint. onTokenRefresh reads the token and passes it to uploadToken, which builds the form
 * parameters and sends them through ApiManager. If the response status is "ok", the token is
 * marked as stored in Prefs. Errors are only logged.
 */
package com.melvolin.smarrt.push;

import com.net.request.ApiRequest;
import com.net.request.RequestError;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.AppUtils;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIDListenerService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Logger.debug(TAG, "refreshed FCM token: " + refreshedToken);
        // Saving reg id
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.token_gcm), refreshedToken);

        // sending reg id to your server
        uploadToken(refreshedToken);

    }

    /**
     * Receives the refreshed push token, which is sent as push_token_standard.
     */
    private void uploadToken(final String username) {
        try {
            Logger.debug(TAG, "update token to server " + username);

            ApiRequest.SuccessListener<JSONObject> listener = new ApiRequest.SuccessListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.debug(TAG, response.toString());
                    try {
                        // The match ignores case, so "OK" also sets the flag. A missing "status"
                        // key makes getString throw, and the flag then stays unset.
                        if (response.getString("status").equalsIgnoreCase("ok")) {
                            Prefs.getInstance();
                            Prefs.putBoolean(getString(R.string.is_token_already_store), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ApiRequest.ErrorListener errorListener = new ApiRequest.ErrorListener() {
                @Override
                public void onError(RequestError requestError) {
                    Logger.error(TAG, requestError.toString());
                }
            };

            // A missing username or user_id is sent as an empty string rather than being left out
            // of the form.
            String username_db = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
            String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
            String white_label_id = getString(R.string.white_label_id);
            String push_identity_id = getString(R.string.push_identity_id);
            String device_id = AppUtils.getDeviceId();
            String platform = getString(R.string.platform);
            String user_agent =AppUtils.getUserAgent();
            String app_version =AppUtils.getVersionString();

            // Guava's ImmutableMap builder throws NullPointerException on a null value, so a null
            // token or device id aborts the upload through the catch below.
            ImmutableMap.Builder<String, String> paramsBuilder = ImmutableMap.<String, String>builder()
                        .put("username", username_db)
                        .put("user_id", user_id)
                        .put("white_label_id", white_label_id)
                        .put("platform", platform)
                        .put("device_id", device_id)
                        .put("push_identity_id", push_identity_id)
                        .put("push_token_standard", username) //push token
                        .put("push_token_voip", "")
                        .put("user_agent", user_agent)
                        .put("app_version", app_version);
                // Read without a default, so campaign_code is added only when a referrer campaign
                // was saved; otherwise the key is absent.
                String campaign_code = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.referer_campaign));
                if (campaign_code != null) {
                    paramsBuilder.put("campaign_code", campaign_code);
                }
                ImmutableMap<String, String> params = paramsBuilder.build();
                // The request is asynchronous: the listeners above run later, after this method
                // has returned.
                ApiManager.getInstance().postForm("external_auth", ApiManager.getInstance().updateTokenUrl, listener, errorListener, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
