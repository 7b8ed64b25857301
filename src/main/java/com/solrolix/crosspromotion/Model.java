/*
 * Keeps the list of promoted apps and decides which one to show. requestData posts device and
 * version info to the promotion server; on reply it either caches the new JSON in preferences or,
 * for status 0, reuses the cached copy, then rebuilds the shared appItems list and downloads each
 * item's image to a file named by its md5. loadCacheData fills the same list from the cached JSON
 * at startup. getDisplayAppItem keeps only items whose image is on disk, that are not this app and
 * are not installed, and picks one of them. init must run first, since most methods read _context.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrolix.crosspromotion.util.IOUtil;
import com.solrolix.crosspromotion.util.RandUtil;
import com.solrolix.crosspromotion.util.StringUtil;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadObserver;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadThread;
import com.solrolix.crosspromotion.util.net.SimpleHttpObserver;
import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {
    private final static String TAG = "CrossPromotion_Model";
    private final static String URL = "https://games.publisher.example/featuredgame/gamelist_android.php";

    /**
     * One promoted app as read from the server's app array: package id, weight for the random
     * pick, md5 that names its cached image file, and the url the image is downloaded from.
     */
    public static class AppItem {
        public String appid;
        public int percent;
        public String md5;
        public String url;
    }

    private static SimpleHttpThread _httpThread;
    /**
     * Created on the first image download that is needed and reused after that.
     */
    private static SimpleFileDownloadThread _downloadThread;

    /**
     * Copy-on-write so getValidAppItems can iterate while the HTTP callback clears and refills the
     * list; each iteration sees a snapshot, which may be empty between the clear and the refill.
     */
    private static List<AppItem> appItems = new CopyOnWriteArrayList<AppItem>();


    private static Activity _context;

    static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    /**
     * Parses the reply cached under "ret" and appends its valid items to the list. It does not
     * clear the list first; init calls it once, before requestData.
     */
    static void loadCacheData()
    {
        Log.d(TAG, "loadCacheData");

        final SharedPreferences mPrefs = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
        String jsonString = mPrefs.getString("ret", "");
        if (jsonString.isEmpty()) {
            Log.e(TAG, "loadCacheData cache is empty!");
            return;
        }
        Log.d(TAG, "loadCacheData, parse jsonString in pref =" + jsonString);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "loadCacheData, parse jsonString in pref exp =" + e.toString());
            return;
        }
        // A missing app array is logged and leaves the list unchanged.
        JSONArray appArray = null;
        try {
            appArray = jsonObject.getJSONArray("app");
        } catch (JSONException e) {
            Log.e(TAG, "loadCacheData, parse jsonArray exp =" + e.toString());
        }

        if (appArray != null) {
            // A JSONException on any entry, such as a missing field or a wrong type, ends the loop
            // and keeps only the items already added.
            try {
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject appjson = appArray.getJSONObject(i);
                    AppItem item = new AppItem();
                    item.appid = appjson.getString("appid");
                    item.percent = appjson.getInt("percent");
                    item.md5 = appjson.getString("md5");
                    item.url = appjson.getString("url");


                    // Entries with an empty field, a percent of 0 or less, or an md5 that would
                    // resolve outside the image directory are skipped.
                    if (!StringUtil.isNullOrEmpty(item.appid) && item.percent > 0 &&
                            !StringUtil.isNullOrEmpty(item.md5) &&
                            !StringUtil.isNullOrEmpty(item.url) &&
                            isSaveFilePathInDir(item.md5)) {
                        appItems.add(item);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "loadCacheData parse exp =" + e.toString());
            }
        }


    }



    /**
     * Returns defValue when the package manager cannot find this package.
     */
    public static int getVersionCode(Activity context, int defValue) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return defValue;
    }

    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the image path and creates its directory as a side effect. The directory is
     * crosspromotion under external storage while it is mounted, otherwise under the app's files
     * dir; md5 "abc" gives <dir>/crosspromotion/abc.jpg. A failed mkdirs is only logged.
     */
    public static String getSaveFilePath(String md5)
    {
        File dir;
        if (isExternalStorageWritable())
        {
            dir = new File(Environment.getExternalStorageDirectory() + "/crosspromotion");
        }
        else {
            dir = new File(_context.getFilesDir() + "/crosspromotion");
        }

        if (!dir.exists())
        {
            if (!dir.mkdirs())
                Log.e(TAG, "mkdirs fail, dir = " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath() + "/" + md5 + ".jpg";
    }

    /**
     * Checks that an md5 from the server cannot point outside the image directory. The directory
     * is taken by cutting md5 and ".jpg" off the built path, and both are compared in canonical
     * form: "abc" stays inside, "../x" resolves to the parent and fails. The trailing separator
     * stops "../crosspromotion2/x" from matching by prefix.
     */
    private static boolean isSaveFilePathInDir(String md5) {
        String path = getSaveFilePath(md5);
        String dirPath = path.substring(0, path.length() - md5.length() - ".jpg".length());
        try {
            String filePath = new File(path).getCanonicalPath();
            String basePath = new File(dirPath).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "invalid file path, md5 = " + md5);
            return false;
        }
    }

    /**
     * Existence is the only test, so a file with any content counts as downloaded.
     */
    private static boolean isImageDownloaded(String md5) {
        final File file = new File(getSaveFilePath(md5));
        return file.exists();
    }

    /**
     * Files that already exist are skipped, so a new image is fetched only under a new md5. The
     * data is downloaded to memory and written to the md5 path on success; a failure is only
     * logged, and the next requestData tries again because the file is still missing.
     */
    private static void downloadImage(String url, final String md5) {
        if (isImageDownloaded(md5))
            return;
        
        if (_downloadThread == null) {
            _downloadThread = new SimpleFileDownloadThread();
            _downloadThread.init();
        }

        _downloadThread.downloadFileToMemoryAsync(url, md5, new SimpleFileDownloadObserver() {
            @Override
            public void onAsyncFileDownloadComplete(boolean succeed, String url, byte[] fileData) {
                Log.d(TAG, "image download succeed=" + succeed);
                Log.d(TAG, "url=" + url);

                if (succeed) {
                    IOUtil.saveFile(fileData, getSaveFilePath(md5));
                }
            }
        }, false);
    }


    /**
     * Returns 1 or 0 instead of a boolean, comparing pkg case-insensitively with every installed
     * package name.
     */
    public static int isInstall(String pkg) {
        final PackageManager pm = _context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);

        for (int n = 0; n < packageList.size(); n++) {
            final PackageInfo pInfo = packageList.get(n);
            final String packageName = pInfo.packageName;
            if (packageName.equalsIgnoreCase(pkg)) {
                return 1;
            }
        }
        return 0;
    }


    /**
     * Rebuilt on each call, so newly installed apps and newly finished downloads take effect on
     * the next display.
     */
    public static ArrayList<AppItem> getValidAppItems() {
        ArrayList<AppItem> validAppItems = new ArrayList<AppItem>();
        for (AppItem item : appItems) {
            // Image is already downloaded, it isn't this app and the app isn't installed, OK
            if (isImageDownloaded(item.md5) && !StringUtil.compare(item.appid, _context.getPackageName()) && isInstall(item.appid) == 0) {
                validAppItems.add(item);
            }
        }
        return validAppItems;
    }

    // Random choice a valid app to display, weighted by percentage
    static public AppItem getDisplayAppItem() {
        // Returns null when nothing qualifies, which CrossPromotionUtil treats as the rate-me case
        // for the dialog.
        ArrayList<AppItem> validAppItems = getValidAppItems();

        if (validAppItems.size() > 0) {
            return new RandUtil<AppItem>().random(validAppItems, new RandUtil.GetWeight<AppItem>() {
                @Override
                public int getWeight(AppItem t) {
                    return t.percent;
                }
            });
        }

        return null;
    }


    /**
     * Opens the store page for src_appid with a percent-encoded referrer carrying utm_source
     * cross, utm_medium my_appid and utm_campaign code, where code is "d" for the dialog or "f"
     * for full screen. If no activity handles the intent, the exception is caught and a toast is
     * posted to the UI thread.
     */
    public static void openGooglePlay(String src_appid, String my_appid, String code) {
        try {
            String applicationUrl = "https://play.google.com/store/apps/details?id=" + src_appid + "&referrer=utm_source%3Dcross%26utm_medium%3D" + my_appid + "%26utm_campaign%3D" + code;
            Log.d(TAG, "openGooglePlay, url =" + applicationUrl);

            Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationUrl));
            _context.startActivity(shopIntent);
        } catch (Exception e) {
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_context, "Can not find Google Play on your device!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns an empty string when no id is available or the call throws, for example when the
     * phone-state permission is not granted.
     */
    public static String getIMEI(Context context) {
        String result = "";

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String imei = telephonyManager.getDeviceId();
            if (imei != null) {
                result = imei;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Country code of the current locale in lower case; it can be empty.
     */
    public static String getLocale(Activity context) {
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase();
    }

    /**
     * Builds the request body. v is the version saved from the last reply with a nonzero status,
     * or "0" if none, and did joins the Android id and IMEI with an underscore, where the IMEI
     * part may be empty. If any put throws, the empty object string built first is returned.
     */
    private static String genPostJsonString() {
        JSONObject jsonObject = new JSONObject();
        String postJsonString = jsonObject.toString();

        String v = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE).getString("version", "0");

        try {
            jsonObject.put("v", v);
            jsonObject.put("appid", _context.getPackageName());
            jsonObject.put("did", getAndroidId(_context) + "_" + getIMEI(_context));
            jsonObject.put("version_code", getVersionCode(_context, 0));
            jsonObject.put("locale", getLocale(_context));
            postJsonString = jsonObject.toString();
        } catch (JSONException e) {
        }
        return postJsonString;
    }


    /**
     * Posts asynchronously; the callback parses the reply, updates the preferences and the list,
     * then queues image downloads.
     */
    static void requestData() {
        Log.d(TAG, "requestData");

        String postJsonString = genPostJsonString();
        Log.d(TAG, "postJsonString=" + postJsonString);

        _httpThread.postAsyncRequest(URL, postJsonString, new SimpleHttpObserver() {
            @Override
            public void onAsyncHttpComplete(boolean succeed, byte[] data) {
                Log.d(TAG, "request applist success=" + succeed);

                // first, update pref
                String jsonString;
                try {
                    jsonString = new String(data, "UTF-8");
                    Log.d(TAG, "jsonString=" + jsonString);
                } catch (UnsupportedEncodingException e) {
                    return;
                }

                JSONObject jsonObject;
                final SharedPreferences mPrefs = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);

                int status;
                try {
                    jsonObject = new JSONObject(jsonString);
                    status = jsonObject.getInt("status");
                    Log.d(TAG, "status = " + status);
                } catch (JSONException e) {
                    Log.e(TAG, " parse jsonString exp =" + e.toString());
                    return;
                }

                // Status 0 reuses the reply cached under "ret" as the source of items. Any other
                // status stores this reply and its version as the new cache, but only if it has a
                // v field; without one the callback returns before touching the list.
                if (status == 0) // Version is latest
                {
                    String jsonStringInPref = mPrefs.getString("ret", "");
                    if (jsonStringInPref.isEmpty()) {
                        Log.d(TAG, "304, parse jsonString in pref = null");
                        return;
                    }
                    Log.d(TAG, "304, parse jsonString in pref =" + jsonStringInPref);

                    try {
                        jsonObject = new JSONObject(jsonStringInPref);

                    } catch (JSONException e) {
                        Log.e(TAG, "304, parse jsonString in pref exp =" + e.toString());
                        return;
                    }
                } else {
                    String v = null;
                    try {
                        v = jsonObject.getString("v");
                        Log.d(TAG, "version =" + v);

                    } catch (JSONException e) {
                        Log.e(TAG, " parse jsonString exp =" + e.toString());
                        return;
                    }
                    // commit writes synchronously, so the new cache and version are stored before
                    // the list is rebuilt.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("ret", jsonString);
                    editor.putString("version", v);
                    editor.commit();
                }

                JSONArray appArray = null;
                try {
                    appArray = jsonObject.getJSONArray("app");

                } catch (JSONException e) {
                    Log.e(TAG, "parse jsonArray exp =" + e.toString());
                }

                try {
                    // A missing or empty app array leaves the current list as it is; otherwise the
                    // list is cleared and refilled with the same filter that loadCacheData uses.
                    if (appArray != null && appArray.length() > 0) {
                        Log.e(TAG, "update cache");

                        appItems.clear();
                        for (int i = 0; i < appArray.length(); i++) {
                            JSONObject appjson = appArray.getJSONObject(i);
                            AppItem item = new AppItem();
                            item.appid = appjson.getString("appid");
                            item.percent = appjson.getInt("percent");
                            item.md5 = appjson.getString("md5");
                            item.url = appjson.getString("url");


                            if (!StringUtil.isNullOrEmpty(item.appid) && item.percent > 0 &&
                                    !StringUtil.isNullOrEmpty(item.md5) &&
                                    !StringUtil.isNullOrEmpty(item.url) &&
                                    isSaveFilePathInDir(item.md5)) {
                                appItems.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parse exp =" + e.toString());
                }

                // download images
                for (AppItem item : appItems) {
                    downloadImage(item.url, item.md5);
                }
            }
        }, false);
        Log.d(TAG, "request url = " + URL + " postJson =" + postJsonString);
    }

}
