/*
 * Connects to the Play Install Referrer service as soon as it is constructed and reports a single
 * outcome to the listener, ending the connection once setup has finished. The listener's OnResult
 * receives an error flag and the referrer string.
 * OK setup gives false plus the referrer, with null turned into an empty string. Every other setup
 * code, a RemoteException, a disconnect or a constructor exception gives true and an empty string.
 * Results arrive asynchronously on the client's callback.
 */
package com.landetor.sdk.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerHelper
{
    private static final String TAG = "IRHelper";
    InstallReferrerListener listener;

    private static final String REF_FULL_CLASS_InstallReferrerClient = "com.android.installreferrer.api.InstallReferrerClient";

    InstallReferrerClient irClient;

    public InstallReferrerHelper(Context context, InstallReferrerListener _listener)
    {
        try
        {
            // The listener is assigned before anything that can throw, so the catch below can
            // still report the failure.
            this.listener = _listener;

            irClient = InstallReferrerClient.newBuilder(context).build();

            Log.i(TAG, "startConnection");
            irClient.startConnection(new InstallReferrerStateListener()
            {
                @Override
                public void onInstallReferrerServiceDisconnected()
                {
                    Log.i(TAG, "onInstallReferrerServiceDisconnected");
                    // A disconnect is reported as a failure with no referrer.
                    _listener.OnResult(true, "");
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    Log.i(TAG, "onInstallReferrerSetupFinished: " + responseCode);

                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                    {
                        try
                        {
                            // Even with an OK setup code, reading the details can throw
                            // RemoteException. Control then falls through to the failure report
                            // below.
                            String referrer = irClient.getInstallReferrer().getInstallReferrer();
                            irClient.endConnection();
                            if (referrer == null)
                                referrer = "";
                            Log.i(TAG, "onInstallReferrerSetupFinished url: '" + referrer + "'");
                            _listener.OnResult(false, referrer);
                            // The return stops the failure report below from also firing after a
                            // successful result.
                            return;
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    irClient.endConnection();
                    _listener.OnResult(true, "");
                }
            });
        }
        catch (Exception e)
        {
            Log.i(TAG, "EXCEPTION");
            e.printStackTrace();
            // If building or starting the client throws, the failure is reported immediately, from
            // inside the constructor.
            this.listener.OnResult(true, "");
        }
    }
}
