/*
 * Fetches a push token in the background and hands it to the LandeTor singleton. Each intent
 * carries an "androidID" extra, which is passed to GCMHelper. If GCMHelper reports that the
 * service is available, it requests a token with this service as context. Any non-null token is
 * forwarded as type "gcm". Intents are handled one at a time on the IntentService worker thread.
 */
package com.landetor.sdk.util;

import android.app.IntentService;
import android.content.Intent;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.L;

//IntentService can perform (long) tasks in the background,
//and does not require user interaction.
public class GOWGCMService  extends IntentService
{
    private static final String TAG = "GOW_PLUGIN_SERVICE";
    private static final String[] TOPICS = {"global"};

    public GOWGCMService() {
        super(TAG);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            L.i(TAG, "onHandleIntent");

            // A request that arrives before the SDK singleton exists is dropped, not queued. The
            // token is only requested again if another intent arrives.
            if (LandeTor.getInstance()  == null)
            {
                L.e(TAG, "GOW not initialized");
                return;
            }

            // The extra may be absent, in which case null is passed to GCMHelper.
            String androidId = intent.getStringExtra("androidID");

            GCMHelper helper = new GCMHelper(androidId);
            if (helper.isGCMAvailable()) {

                String token = helper.requestToken(this);

                // A null token means no token was obtained this time, and no update is sent.
                if (token != null) {
                    L.i(TAG, "New GCM token received");
                    LandeTor.getInstance().updateToken(token, "gcm");
                }
            }
        } catch (Exception e) {
            // All failures, including token request errors, are logged and swallowed, so the
            // service never crashes the app.
            L.e(TAG, "Failed to handle token intent");
            e.printStackTrace();
        }
    }
}
