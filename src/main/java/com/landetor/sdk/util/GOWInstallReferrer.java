/*
 * Receives the store's install referrer broadcast and splits the referrer query into the five
 * standard UTM fields plus a map of any other parameters. It then forwards the same intent to each
 * receiver class named in this receiver's manifest meta-data. After that it reports the parsed
 * values to LandeTor.InstallReferrer. Each stage logs and returns on failure, so a bad
 * broadcast never throws out of onReceive.
 */
package com.landetor.sdk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.landetor.sdk.LandeTor;

import java.util.HashMap;
import java.util.Map;

public class GOWInstallReferrer extends android.content.BroadcastReceiver
{
    private final String TAG = "GOWInstallReferrer";
    /**
     * These keys are passed to InstallReferrer as separate arguments and are excluded from the
     * extra-parameters map.
     */
    private static final String [] EXPECTED_PARAMETERS = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "GOWInstallReferrer: " + intent.toString());
        // If the extras are corrupt, unparcelling them throws here, so such intents are rejected
        // before any other field is read.
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Forces the extras to be unparcelled so a broken bundle fails here
                bundle.containsKey(null);
            }
        }
        catch (Exception bundleEx)
        {
            Log.e(TAG, "Bundle exeption");
            return;
        }

        try {
            // A null action makes this comparison throw, and the outer catch then logs a parse
            // exception.
            if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
            {
                Log.i(TAG, "Wrong intent action");
                return;
            }

            String referrer = intent.getStringExtra("referrer");

            if (referrer == null || referrer.length() == 0)
            {
                Log.i(TAG, "Empty referrer");
                return;
            }

            Log.i(TAG, "Referrer: " + referrer);

            // The referrer is a bare query string, so a fixed base URL is prepended to let Uri
            // parse it and decode its parameters.
            Uri uri = Uri.parse("https://referrer.example/?" + referrer);
            Log.i(TAG, "URI: " + uri.getQueryParameter("utm_source"));
            Log.i(TAG, "URI: " + uri.getQueryParameter("utm_medium"));
            Log.i(TAG, "URI: " + uri.getQueryParameter("utm_term"));
            Log.i(TAG, "URI: " + uri.getQueryParameter("utm_content"));
            Log.i(TAG, "URI: " + uri.getQueryParameter("utm_campaign"));

            // A parameter missing from the referrer comes back as null and is passed through as
            // null.
            String utm_source = uri.getQueryParameter("utm_source");
            String utm_campaign = uri.getQueryParameter("utm_campaign");
            String utm_medium = uri.getQueryParameter("utm_medium");
            String utm_content = uri.getQueryParameter("utm_content");
            String utm_term = uri.getQueryParameter("utm_term");
            Map<String, Object> extraParameters = new HashMap<>();
            // For example, "utm_source=store&utm_medium=cpc&foo=1" gives source "store", medium
            // "cpc", null for the other three fields, and extras {foo: "1"}.
            for (String param: uri.getQueryParameterNames())
            {
                boolean skip = false;

                for (String EXPECTED_PARAMETER : EXPECTED_PARAMETERS) {
                    if (param.equals(EXPECTED_PARAMETER))
                    {
                        skip = true;
                        break;
                    }
                }

                if (skip)
                    continue;

                // If a name repeats, getQueryParameter returns its first value only.
                extraParameters.put(param, uri.getQueryParameter(param));
            }

            ComponentName receiver = new ComponentName(context, GOWInstallReferrer.class);
            PackageManager pm = context.getPackageManager();
            // This reads this receiver's own manifest entry. If the receiver is not declared
            // there, the lookup throws and nothing is reported.
            ActivityInfo ai = pm.getReceiverInfo(receiver, PackageManager.GET_META_DATA);

            // Forward the intent to other receivers listed in the meta-data
            if (ai.metaData != null)
            {
                // Every meta-data value is treated as the fully qualified name of a
                // BroadcastReceiver with a public no-argument constructor.
                for (String key : ai.metaData.keySet())
                {
                    // Each forward has its own try/catch, so one missing or bad class does not
                    // stop the other receivers or the final report.
                    try
                    {
                        String nextReceiverClass = ai.metaData.getString(key);

                        BroadcastReceiver receiverInstance = (BroadcastReceiver) Class.forName(nextReceiverClass).getConstructor().newInstance();
                        Log.i(TAG, "Pass data to next InstallReferrer Receiver: " + nextReceiverClass);
                        receiverInstance.onReceive(context, intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // This runs after all the forwards have been attempted, so the other receivers see the
            // broadcast before the SDK handles it.
            LandeTor.InstallReferrer(context, utm_source, utm_campaign, utm_medium, utm_content, utm_term, extraParameters);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Install Referrer parse exception");
            e.printStackTrace();
        }
    }
}
