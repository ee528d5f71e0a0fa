/*
 * The SDK's single instance. Init starts it from the host app: it creates the instance, prepares
 * the bitmap cache, tracks the app's activities, loads the data saved by an earlier run, announces
 * that the SDK is ready and starts the push-token and install-referrer requests. The data is one
 * JSON object kept in the app's SharedPreferences: the user properties and what the SDK was told
 * about ads and activities.
 */
package com.landetor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.landetor.sdk.async.FetchBitmapAsync;
import com.landetor.sdk.async.FetchBitmapAsyncListener;
import com.landetor.sdk.async.GCMAsyncTask;
import com.landetor.sdk.broadcast.GOWBroadcast;
import com.landetor.sdk.util.ActivityLyfecycleListener;
import com.landetor.sdk.util.BitmapData;
import com.landetor.sdk.util.CacheManager;
import com.landetor.sdk.util.GOWInstallReferrer;
import com.landetor.sdk.util.InstallReferrerHelper;
import com.landetor.sdk.util.InstallReferrerListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LandeTor
{
    private static final String TAG = "LandeTor";
    private static final String PREFS_NAME = "com.landetor.sdk";
    private static final String PREFS_DATA = "data";

    private static LandeTor instance;
    private static boolean sdkInitialized = false;

    private final Context context;
    private final int baseOrientation;
    private JSONObject data = new JSONObject();

    private LandeTor(Context context) throws Exception
    {
        this.context = context;
        baseOrientation = context.getResources().getConfiguration().orientation;
        data.put("properties", new JSONObject().put("adsEnabled", true));
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_DATA, null);
        if (saved != null)
            data = new JSONObject(saved);
    }

    /**
     * Starts the SDK; the host app calls it once with one of its activities or its application.
     */
    public static void Init(Context context)
    {
        try {
            if (instance != null)
                return;
            final Context app = context.getApplicationContext();
            instance = new LandeTor(app);
            CacheManager.Init();
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityLyfecycleListener());
            sdkInitialized = true;
            L.i(TAG, "SDK initialized");
            GOWBroadcast.BroadcastSDKInitFinish(app);

            String androidID = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            new GCMAsyncTask(app, androidID).execute();

            // A referrer from the store's service takes the same path as the referrer broadcast.
            new InstallReferrerHelper(app, new InstallReferrerListener() {
                @Override
                public void OnResult(boolean error, String referrer) {
                    if (!error) {
                        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                        new GOWInstallReferrer().onReceive(app, intent.putExtra("referrer", referrer));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LandeTor getInstance()
    {
        return instance;
    }

    public static boolean IsSdkInitalized()
    {
        return sdkInitialized;
    }

    /**
     * The Configuration.ORIENTATION_* value the app had when the SDK started.
     */
    public int getBaseOrientation()
    {
        return baseOrientation;
    }

    /**
     * The user properties; an empty object before the SDK has started.
     */
    public static JSONObject GetProperties()
    {
        try {
            if (instance != null)
                return instance.data.getJSONObject("properties");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Downloads the promo's images into the cache, then shows them in BasePromoActivity; nothing is
     * shown when neither image could be had.
     */
    public static void ShowPromo(final String camp, final String title, final String message, final String url,
                                 final String portraitImage, final String landscapeImage)
    {
        if (instance == null) {
            L.e(TAG, "ShowPromo: SDK not initialized");
            return;
        }
        new FetchBitmapAsync(Arrays.asList(portraitImage, landscapeImage), new FetchBitmapAsyncListener() {
            @Override
            public void OnFinished(List<BitmapData> datas) {
                boolean cached = false;
                for (BitmapData bitmapData : datas == null ? Arrays.<BitmapData>asList() : datas) {
                    if (bitmapData.bitmap != null) {
                        CacheManager.AddBitmap(bitmapData.bitmap, bitmapData.url);
                        cached = true;
                    }
                }
                if (!cached) {
                    L.e(TAG, "ShowPromo: no image for campaign " + camp);
                    return;
                }
                Intent intent = new Intent(instance.context, BasePromoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("camp", camp);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("url", url);
                intent.putExtra("portrait_image", portraitImage);
                intent.putExtra("landscape_image", landscapeImage);
                instance.context.startActivity(intent);
            }
        }).execute();
    }

    public void AdEvent(String camp, String event)
    {
        Record("adEvents", "camp", camp, "event", event);
    }

    public void extAdAction(Double price, String platform, String adType, String unitType)
    {
        Record("adActions", "price", price, "platform", platform, "adType", adType, "unitType", unitType);
    }

    public void notifyAdClosed()
    {
        Count("adsClosed");
    }

    public void onActivityResumed()
    {
        Count("activityResumes");
    }

    public void updateToken(String token, String type)
    {
        try {
            GetProperties().put("pushToken", token).put("pushTokenType", type);
            saveData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the install referrer's values in the properties. Without a started SDK, as when the
     * store's broadcast starts the app's process, they go straight into the saved data.
     */
    public static void InstallReferrer(Context context, String source, String campaign, String medium,
                                       String content, String term, Map<String, Object> extras)
    {
        try {
            LandeTor sdk = instance != null ? instance : new LandeTor(context.getApplicationContext());
            sdk.data.getJSONObject("properties").put("utm_source", source).put("utm_campaign", campaign)
                    .put("utm_medium", medium).put("utm_content", content).put("utm_term", term)
                    .put("referrer_extras", new JSONObject(extras));
            sdk.saveData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the SDK's data to the app's SharedPreferences, in the background when async is true.
     */
    public void saveData(boolean async)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_DATA, data.toString());
        if (async)
            editor.apply();
        else
            editor.commit();
    }

    /**
     * Appends one entry, built from name and value pairs, to the list under key.
     */
    private void Record(String key, Object... pairs)
    {
        try {
            JSONObject entry = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2)
                entry.put((String) pairs[i], pairs[i + 1]);
            JSONArray list = data.optJSONArray(key);
            if (list == null)
                data.put(key, list = new JSONArray());
            list.put(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Count(String key)
    {
        try {
            data.put(key, data.optInt(key) + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
