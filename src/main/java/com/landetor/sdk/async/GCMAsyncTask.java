/*
 * Requests a push messaging token in the background and passes a new one to the SDK.
 * doInBackground builds a GCMHelper for the given Android id and asks for a token only when the
 * SDK instance exists and the helper reports the service available; every other outcome yields an
 * empty string. onPostExecute, back on the main thread, forwards a non-empty token to the SDK's
 * updateToken tagged as "gcm".
 */
package com.landetor.sdk.async;

import android.content.Context;
import android.os.AsyncTask;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.L;
import com.landetor.sdk.util.GCMHelper;

public class GCMAsyncTask extends AsyncTask<Void, Void, String> {
    private static String TAG = "GCMAsyncTask";


    private String androidID;
    private Context context;

    public GCMAsyncTask(Context context, String androidID) {
        try {
            L.d(TAG, "GCMAsyncTask");
            this.androidID = androidID;
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            L.d(TAG, "doInBackground");
            if (LandeTor.getInstance() != null) {
                GCMHelper helper = new GCMHelper(androidID);
                if (helper.isGCMAvailable()) {
                    String token = helper.requestToken(context);
                    if (token != null)
                        return token;
                }
            } else {
                L.e(TAG, "GOW not initialized");
            }
        } catch (Exception e) {
            L.e(TAG, "Failed to handle token intent");
            e.printStackTrace();
        }
        // An empty string rather than null means no token; it covers a missing SDK instance, an
        // unavailable service, a null token and any exception.
        return "";
    }

    @Override
    protected void onPostExecute(String token) {

        try {
            L.d(TAG, "onPostExecute: " + token);
            // Only a non-empty token is forwarded, so the empty-string result from doInBackground
            // is dropped here.
            if (token != null && !token.isEmpty()) {
                L.i(TAG, "New GCM token: " + token);
                LandeTor.getInstance().updateToken(token, "gcm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
