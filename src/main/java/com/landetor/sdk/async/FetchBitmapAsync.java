/*
 * Downloads a list of bitmaps off the main thread and hands them to a listener when done.
 * doInBackground walks the URLs in order and produces one BitmapData per URL, with a null bitmap
 * for a null or empty URL. onPostExecute passes the list to the listener. The static instanceCount
 * rises in the constructor and falls in onPostExecute, so it counts tasks created but not yet
 * finished.
 */
package com.landetor.sdk.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.landetor.sdk.util.BitmapData;
import com.landetor.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FetchBitmapAsync extends AsyncTask<Void, Void, List<BitmapData>> {
    /**
     * Gains one entry per URL, in input order.
     */
    private List<BitmapData> result = new ArrayList<BitmapData>();
    private FetchBitmapAsyncListener listener;
    private List<String> urls;

    private static final String TAG = "GOQ.FetchBitmapAsync";

    public FetchBitmapAsync(List<String> urls, FetchBitmapAsyncListener listener){
        try {
            this.listener = listener;
            this.urls = urls;
            ++instanceCount;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected List<BitmapData> doInBackground(Void... voids) {
        try {


            for (String url : urls) {

                Bitmap loadedBitmap = null;
                if (url != null && !url.isEmpty()) {
                    loadedBitmap = Utils.FetchBitmap(url);
                } else {
                    Log.e(TAG, "Url is empty or null");
                }

                BitmapData data = new BitmapData();
                data.url = url;
                data.bitmap = loadedBitmap;

                result.add(data);

            }
        }catch(Exception ex){
            ex.printStackTrace();
            // A failure anywhere in the loop discards the partial results, and the listener
            // receives null instead of a list.
            return null;
        }
        return result;
    }

    /**
     * A cancelled task never reaches onPostExecute, so it stays counted here.
     */
    public static int instanceCount = 0;


    @Override
    protected void onPostExecute(List<BitmapData> datas) {

        try {
            --instanceCount;

            if (listener != null) {
                listener.OnFinished(datas);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
