/*
 * Wraps a JSON response listener and checks each response for session errors before passing it on.
 * When the body has status "error" in any letter case and an error code from 1102 to 1106, it
 * shows an info dialog and does not forward the response. The dialog's OK button clears the stored
 * session and restarts MainActivity in a new task. Every other response reaches the wrapped
 * listener, including responses whose fields cannot be read.
 */
package com.melvolin.smarrt.network;

import android.app.Activity;
import android.content.Intent;

import com.a.a.n;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;

import org.json.JSONObject;

public class SessionErrorListener implements n.b_2<JSONObject> {
    /**
     * Used only as the host for the session dialog.
     */
    final Activity activity;
    final com.android.volley.Response.Listener<JSONObject> listener;

    public SessionErrorListener(Activity activity, com.android.volley.Response.Listener<JSONObject> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Example: {"status":"error","error":{"code":1105}} opens the dialog and stops here. Code
     * 1200, status "ok", or a missing "status" key all fall through to the wrapped listener,
     * because the exception from getString is caught.
     */
    @Override
    public void a(JSONObject jsonObject) {
        try {
            Logger.debug(SessionErrorListener.class.getSimpleName(), jsonObject.toString());

            String statusResponse = jsonObject.getString("status");
            if (statusResponse.equalsIgnoreCase("error")) {
                JSONObject errorAttribute = jsonObject.getJSONObject("error");
                int errorCode = errorAttribute.getInt("code");

                String errorMessage = null;
                if (errorCode == 1102) {
                    errorMessage = "Username at session is empty, not allowed";
                } else if (errorCode == 1103) {
                    errorMessage = Application.getInstance().getString(R.string.session_invalid_message);
                } else if (errorCode == 1104) {
                    errorMessage = Application.getInstance().getString(R.string.session_invalid_message);
                } else if (errorCode == 1105) {
                    errorMessage = "Session already logout, please login again!";
                } else if (errorCode == 1106) {
                    errorMessage = "Logout is failed, please login again!";
                }

                if (errorMessage != null) {
                    Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                        @Override
                        public void onClick(Dialog2 dialog) {
                            Application.getInstance().clearSession();

                            Intent intent = MainActivity.createIntent(Application.getInstance());
                            // Required because the activity is started from the application
                            // context, not from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Application.getInstance().startActivity(intent);
                            dialog.dismiss();
                        }
                    };
                    MessageDialog messageDialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_info), errorMessage);
                    Application.getInstance().showDialog(activity, messageDialog, Application.getInstance().getString(R.string.dialog_ok_btn), listener);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here listener is the wrapped field again, because the dialog listener declared above is
        // scoped to the if block.
        listener.onResponse(jsonObject);
    }

}
