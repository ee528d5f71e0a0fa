/*
 * Size-limited memory cache that evicts the least recently used entries; the budget and the size
 * of each entry are in the units of the subclass's sizeOf.
 */
package com.landetor.sdk.util;

import android.util.LruCache;

public class GowLruCache<K, V> extends LruCache<K, V>
{
    public GowLruCache(int maxSize)
    {
        super(maxSize);
    }
}
