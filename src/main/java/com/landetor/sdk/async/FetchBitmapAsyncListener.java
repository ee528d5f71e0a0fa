/*
 * Receives the bitmaps of a FetchBitmapAsync task, one entry per URL, or null when the task failed.
 */
package com.landetor.sdk.async;

import com.landetor.sdk.util.BitmapData;

import java.util.List;

public interface FetchBitmapAsyncListener
{
    void OnFinished(List<BitmapData> datas);
}
