/*
 * Tests the SDK's start and its saved data, each test on a freshly reset SDK. One test starts it
 * from an activity and checks the instance, the init-finish broadcast, the resume count and the
 * listener's foreground state across two overlapping activities. The other records an ad event, an
 * ad action, a close and a push token, saves them, resets and starts again, then reads the same
 * values back.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.landetor.sdk.util.ActivityLyfecycleListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandeTorTest {

    @Before
    public void setUp() throws Exception {
        // Init returns at once while a static instance exists, so without this reset a test would
        // get the SDK left by an earlier test.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void initStartsSdkAndTracksActivities() throws Exception {
        assertFalse(LandeTor.IsSdkInitalized());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // Init is handed an activity but keeps only its application context.
        LandeTor.Init(controller.get());

        assertNotNull(LandeTor.getInstance());
        assertTrue(LandeTor.IsSdkInitalized());
        Intent sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.landetor.action.Response", sent.getAction());
        assertEquals("com.landetor.initfinish", sent.getStringExtra("gow_type"));

        // The lifecycle listener records the resume and saves the data when the activity stops.
        controller.start().resume().pause().stop();
        assertEquals(1, SdkTestSupport.savedData().getInt("activityResumes"));

        // The old activity's stop arrives after the next one resumed: still in the foreground.
        ActivityLyfecycleListener listener = new ActivityLyfecycleListener();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(listener);
        // setup runs create, start and resume; the first activity is paused but not yet stopped
        // when the next one resumes.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup().pause();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertTrue(listener.isForeground());
        next.pause().stop();
        assertFalse(listener.isForeground());
    }

    @Test
    public void dataSurvivesSaveAndNewStart() throws Exception {
        LandeTor.Init(RuntimeEnvironment.getApplication());
        LandeTor sdk = LandeTor.getInstance();
        sdk.AdEvent("camp1", "shown");
        sdk.extAdAction(1.5, "net", "video", "rewarded");
        sdk.notifyAdClosed();
        sdk.updateToken("token1", "gcm");
        sdk.saveData(false);

        // The reset clears only the static fields; the preferences keep what saveData(false)
        // committed, and the constructor of the new start loads it.
        SdkTestSupport.resetSdk();
        LandeTor.Init(RuntimeEnvironment.getApplication());
        JSONObject properties = LandeTor.GetProperties();
        assertEquals("token1", properties.getString("pushToken"));
        // adsEnabled is true here because the saved object replaces the constructor's default one
        // entirely and carried it along.
        assertTrue(properties.getBoolean("adsEnabled"));
        LandeTor.getInstance().saveData(false);
        JSONObject data = SdkTestSupport.savedData();
        assertEquals("camp1", data.getJSONArray("adEvents").getJSONObject(0).getString("camp"));
        assertEquals(1.5, data.getJSONArray("adActions").getJSONObject(0).getDouble("price"), 0);
        assertEquals(1, data.getInt("adsClosed"));
    }
}
