/*
 * One downloaded image: the URL it came from and the decoded bitmap, null when it could not be had.
 */
package com.landetor.sdk.util;

import android.graphics.Bitmap;

public class BitmapData
{
    public String url;
    public Bitmap bitmap;
}
