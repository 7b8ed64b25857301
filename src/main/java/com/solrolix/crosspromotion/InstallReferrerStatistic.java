/*
 * Stores the Play install referrer from the Receiver broadcast in the "crosspromotion"
 * preferences. When its utm_source is "cross", it posts one JSON install event to the statistic
 * URL. send is called both from init and from the receiver once init has set the shared HTTP
 * thread, so whichever of the two comes last does the post. A referrerPosted flag in the same
 * preferences stops any further post while those preferences persist.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts, once, the install referrer that Google Play gave this app when a cross promotion
 * (utm_source=cross) brought it.
 */
public class InstallReferrerStatistic {
    private final static String TAG = "CrossPromotion_Referrer";

    private static SimpleHttpThread _httpThread;

    /** Keeps the referrer of Google Play's INSTALL_REFERRER broadcast. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String referrer = intent.getStringExtra("referrer");
            Log.d(TAG, "referrer = " + referrer);
            if (referrer != null) {
                prefs(context).edit().putString("referrer", referrer).commit();
                // Before init runs there is no thread to post on, so the referrer is only stored
                // and init sends it later.
                if (_httpThread != null) {
                    send(context);
                }
            }
        }
    }

    static void init(Activity context, SimpleHttpThread httpThread) {
        _httpThread = httpThread;
        send(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
    }

    private static void send(Context context) {
        SharedPreferences mPrefs = prefs(context);
        String referrer = mPrefs.getString("referrer", "");
        // The "?" prefix lets Uri read the stored string as a query. For example,
        // "utm_source=cross&utm_medium=m" yields utm_source "cross". When no referrer is stored
        // the query is empty, utm_source is null and nothing is sent.
        Uri uri = Uri.parse("?" + referrer);
        if (mPrefs.getBoolean("referrerPosted", false) || !"cross".equals(uri.getQueryParameter("utm_source"))) {
            return;
        }
        // The flag is committed before the request goes out, so a failed post is never retried.
        mPrefs.edit().putBoolean("referrerPosted", true).commit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "install");
            jsonObject.put("appid", context.getPackageName());
            // The referrer's utm_medium and utm_campaign are sent as "from" and "code".
            jsonObject.put("from", uri.getQueryParameter("utm_medium"));
            jsonObject.put("code", uri.getQueryParameter("utm_campaign"));
        } catch (JSONException e) {
        }
        Log.d(TAG, "post " + jsonObject);
        _httpThread.postAsyncRequest(Statistic.URL, jsonObject.toString(), null, false);
    }
}
