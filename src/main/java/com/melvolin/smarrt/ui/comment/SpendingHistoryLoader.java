/*
 * Fetches the user's spending history and hands it to a HistoryCallback. loadHistory passes a
 * runnable to runInBackground. The runnable builds a form of username, user id and session id from
 * stored properties and posts it to the spending URL. The response listener turns each list entry
 * into a Transaction. Failures report the connection_error string through onError.
 */
package com.melvolin.smarrt.ui.comment;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content.Transaction;
import com.google.a.b.n;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpendingHistoryLoader {


    /**
     * Used only to build the SessionErrorListener. Strings come from context instead.
     */
    private Activity activity;
    private HistoryCallback callback;
    /**
     * Taken from Application when the loader is created, so string lookups do not depend on the
     * activity.
     */
    private Context context = Application.getInstance().getApplicationContext();


    public SpendingHistoryLoader(HistoryCallback callback, Activity activity) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadHistory() {

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {


                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                JSONObject results = response.getJSONObject("results");

                                JSONArray transactions = results.getJSONArray("list");
                                ArrayList<Transaction> madeTransactions = new ArrayList<>();
                                int length = transactions.length();
                                // An empty list calls neither onItemsLoaded nor onError, so the
                                // callback hears nothing.
                                if (length != 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject transitem = transactions.getJSONObject(i);
                                        // If one item fails to parse, the whole list is dropped
                                        // and the generic connection error is reported.
                                        Transaction transaction = Transaction.parse(transitem);
                                        madeTransactions.add(transaction);
                                    }

                                    // The list is delivered only after every entry has parsed.
                                    callback.onItemsLoaded(madeTransactions);
                                }

                            } else {
                                // Any status other than "ok" reports the generic connection error.
                                // If the error object is missing, this throws and the generic
                                // connection error is reported.
                                JSONObject error = response.getJSONObject("error");
                                if (error.toString() != null) {
                                    callback.onError(context.getString(R.string.connection_error));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(context.getString(R.string.connection_error));
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures report the same message as parse failures, so
                        // the callback cannot tell them apart.
                        callback.onError(context.getString(R.string.connection_error));
                    }


                };

                // Read each time the runnable runs, so the currently stored session is sent.
                // Missing values default to empty strings.
                n params = n.i()
                        .b("username", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                                context.getString(R.string.account_username_prop), ""))
                        .b("user_id", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                                context.getString(R.string.account_user_id_prop), ""))
                        .b("session_id", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                                context.getString(R.string.account_session_id_prop), ""))
                        .b();

                ApiManager.getInstance().postForm("spending_history", ApiManager.getInstance().spendingUrl, new SessionErrorListener(activity, success), errorListener, params);

            }
        });


    }


}
