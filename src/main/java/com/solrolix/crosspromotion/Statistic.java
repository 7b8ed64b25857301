/*
 * Sends display and click events for promoted games as JSON bodies to the statistic URL through
 * the shared SimpleHttpThread. init stores the activity and the thread, and it must run before any
 * event method, because post reads both fields. Each body carries the event type, the promoted app
 * id, and this app's package name as "from".
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts each display and click of a promoted game to the promotion server.
 */
public class Statistic {
    private final static String TAG = "CrossPromotion_Statistic";
    final static String URL = "https://games.publisher.example/featuredgame/statistic_android.php";

    private static Activity _context;
    private static SimpleHttpThread _httpThread;

    static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    static void displayDialog(String appid) {
        post("display_dialog", appid);
    }

    static void clickDialog(String appid) {
        post("click_dialog", appid);
    }

    static void displayFullScreen(String appid) {
        post("display_fullscreen", appid);
    }

    static void clickFullScreen(String appid) {
        post("click_fullscreen", appid);
    }

    /**
     * The post is fire-and-forget: no observer is passed, and the worker keeps running after this
     * task.
     */
    static void post(String type, String appid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("appid", appid);
            jsonObject.put("from", _context.getPackageName());
        } catch (JSONException e) {
        }
        Log.d(TAG, "post " + jsonObject);
        _httpThread.postAsyncRequest(URL, jsonObject.toString(), null, false);
    }
}
