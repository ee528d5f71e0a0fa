/*
 * Receives the outcome of an install referrer request: an error flag and the referrer query string.
 */
package com.landetor.sdk.util;

public interface InstallReferrerListener
{
    void OnResult(boolean error, String referrer);
}
