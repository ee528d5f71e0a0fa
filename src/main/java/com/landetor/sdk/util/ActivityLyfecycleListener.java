/*
 * Tracks whether the app's activities are in the foreground and notifies the LandeTor
 * singleton about lifecycle changes. Resuming sets the flag and calls the singleton's resume hook.
 * Stopping asks the singleton to save its data and, once no activity is left started, clears the
 * flag; destroying clears it on the same condition.
 */
package com.landetor.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landetor.sdk.LandeTor;

public class ActivityLyfecycleListener implements Application.ActivityLifecycleCallbacks
{
    public boolean isForeground() {
            // A stop or destroy clears the flag only when no other activity is still started.
            return _isForeground;
    }

    /**
     * Starts true, so the app reads as foreground before any callback has arrived.
     */
    private boolean _isForeground = true;

    /**
     * Activities started and not yet stopped.
     */
    private int _startedActivities = 0;

    /**
     * Called when the activity is resumed
     * @param activity
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        // Any exception from the singleton's resume hook is printed and swallowed, so the host
        // app's lifecycle dispatch carries on.
        try
        {
            _isForeground = true;

            // The singleton may not exist yet when lifecycle callbacks start, so both hooks are
            // skipped until it has been created.
            if(LandeTor.getInstance() != null)
                LandeTor.getInstance().onActivityResumed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is stopped
     * @param activity
     */
    @Override
    public void onActivityStopped(Activity activity)
    {
        // This path has no try/catch, so an exception thrown by saveData reaches the caller.
        if(--_startedActivities <= 0)
            _isForeground = false;

        if(LandeTor.getInstance() != null)
            LandeTor.getInstance().saveData(true);
    }
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if(_startedActivities <= 0)
            _isForeground = false;
    }

    @Override public void onActivityStarted(Activity activity){ _startedActivities++; }

    /**
     * Unused lifecycle callbacks
     */
    @Override public void onActivityCreated(Activity activity, Bundle bundle){}
    @Override public void onActivityPaused(Activity activity){}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle){}
}
