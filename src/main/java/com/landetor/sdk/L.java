/*
 * The SDK's logging: each call is passed to android.util.Log with the same tag and message.
 */
package com.landetor.sdk;

import android.util.Log;

public class L
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void i(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }
}
