/*
 * Tests how the push token reaches the SDK's properties. After Init the background request stores
 * a token of type gcm. A request made before the SDK starts yields an empty string, and the intent
 * service, run later with its own Android id, overwrites the stored token.
 */
package com.landetor.sdk.async;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.SdkTestSupport;
import com.landetor.sdk.util.GCMHelper;
import com.landetor.sdk.util.GOWGCMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void startPutsTokenInProperties() throws Exception {
        LandeTor.Init(app);
        SdkTestSupport.waitFor(() -> LandeTor.GetProperties().has("pushToken"));

        assertEquals("gcm", LandeTor.GetProperties().optString("pushTokenType"));
        String androidID = android.provider.Settings.Secure.getString(app.getContentResolver(), "android_id");
        // The registration service hands out the same token for a repeated package and id, so this
        // second request reproduces the value Init stored.
        assertEquals(new GCMHelper(androidID).requestToken(app), LandeTor.GetProperties().getString("pushToken"));
    }

    @Test
    public void requestBeforeStartGivesNoTokenAndServiceUpdatesIt() throws Exception {
        Intent intent = new Intent(app, GOWGCMService.class).putExtra("androidID", "abc");
        assertEquals("", new GCMAsyncTask(app, "abc").doInBackground());

        LandeTor.Init(app);
        SdkTestSupport.waitFor(() -> LandeTor.GetProperties().has("pushToken"));
        Robolectric.buildIntentService(GOWGCMService.class, intent).handleIntent();
        assertEquals(new GCMHelper("abc").requestToken(app), LandeTor.GetProperties().getString("pushToken"));
    }
}
