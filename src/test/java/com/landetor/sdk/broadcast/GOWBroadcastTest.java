/*
 * Tests the SDK's broadcast receiver as the host app uses it: requests go to GOWBroadcast by
 * explicit class, and answers come back as broadcasts with the Response action, which the receiver
 * registered in setUp collects. Before Init no request is answered; after it the init-status and
 * user-status requests are answered, and an ad-show request adds an ad action to the SDK's data.
 */
package com.landetor.sdk.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GOWBroadcastTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.landetor.action.Response"), Context.RECEIVER_NOT_EXPORTED);
    }

    /** Sends a request to the SDK's receiver as the host app does and returns the answers. */
    private List<Intent> request(Intent request) {
        // Clearing first leaves only this request's answers; the same list object is returned on
        // every call.
        answers.clear();
        app.sendBroadcast(request.setClass(app, GOWBroadcast.class));
        // Running the main looper delivers the request and any answer before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void requestsBeforeStartGetNoAnswer() {
        assertTrue(request(new Intent().putExtra("gow_type", "com.landetor.initstatus.request")).isEmpty());
        assertTrue(request(new Intent().putExtra("gow_type", "com.landetor.userstatus.request")).isEmpty());
    }

    @Test
    public void answersStatusRequestsAndRecordsAdShow() throws Exception {
        LandeTor.Init(app);

        List<Intent> initAnswer = request(new Intent().putExtra("gow_type", "com.landetor.initstatus.request"));
        assertEquals("com.landetor.initfinish", initAnswer.get(0).getStringExtra("gow_type"));

        List<Intent> userAnswer = request(new Intent().putExtra("gow_type", "com.landetor.userstatus.request"));
        assertEquals("com.landetor.userstatus", userAnswer.get(0).getStringExtra("gow_type"));
        // The default of false makes a missing extra fail the check; fresh properties hold
        // adsEnabled true.
        assertTrue(userAnswer.get(0).getBooleanExtra("adsEnabled", false));

        request(new Intent().putExtra("gow_type", "com.landetor.ad.show.request")
                .putExtra("price", 0.25).putExtra("type", "interstitial").putExtra("adUnitType", "video"));
        // The ad action sits in memory until saveData, so a synchronous save is needed before the
        // preferences are read.
        LandeTor.getInstance().saveData(false);
        JSONObject action = SdkTestSupport.savedData().getJSONArray("adActions").getJSONObject(0);
        assertEquals(0.25, action.getDouble("price"), 0);
        // The request carries no platform; the receiver fills one in.
        assertEquals("fyber", action.getString("platform"));
        assertEquals("interstitial", action.getString("adType"));
        assertEquals("video", action.getString("unitType"));
    }
}
