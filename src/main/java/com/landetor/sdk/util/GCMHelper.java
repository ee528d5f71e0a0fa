/*
 * Gets this app's push token for one Android id from the push-registration service.
 */
package com.landetor.sdk.util;

import android.content.Context;

import stub.PushRegistrationService;

public class GCMHelper
{
    private final String androidID;

    public GCMHelper(String androidID)
    {
        this.androidID = androidID;
    }

    public boolean isGCMAvailable()
    {
        return PushRegistrationService.isAvailable();
    }

    public String requestToken(Context context)
    {
        return PushRegistrationService.register(context.getPackageName(), androidID);
    }
}
