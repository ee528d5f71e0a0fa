/*
 * Tests the two ways an install referrer reaches the SDK's properties: the store's
 * INSTALL_REFERRER broadcast to GOWInstallReferrer, and InstallReferrerHelper, which binds to the
 * store's referrer service and reports through its listener. Known utm keys become properties and
 * the rest of the query string goes into referrer_extras, while a wrong action or an empty
 * referrer records nothing. The helper tests check that a success arrives just once and that a
 * missing service gives an error with an empty referrer.
 */
package com.landetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stub.StoreReferrerService;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void storeBroadcastLandsInProperties() throws Exception {
        LandeTor.Init(app);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=cpc&foo=1"));
        // waitFor runs the main looper, which delivers the broadcast, and polls until utm_source
        // appears.
        SdkTestSupport.waitFor(() -> LandeTor.GetProperties().has("utm_source"));

        JSONObject properties = LandeTor.GetProperties();
        assertEquals("store", properties.getString("utm_source"));
        assertEquals("cpc", properties.getString("utm_medium"));
        assertEquals("1", properties.getJSONObject("referrer_extras").getString("foo"));
        // Keys taken out as utm properties are left out of the extras.
        assertFalse(properties.getJSONObject("referrer_extras").has("utm_source"));
    }

    @Test
    public void wrongActionOrEmptyReferrerReportsNothing() throws Exception {
        LandeTor.Init(app);
        new GOWInstallReferrer().onReceive(app, new Intent("other").putExtra("referrer", "utm_source=store"));
        // Both calls go straight to onReceive, so neither depends on how the receiver is
        // registered.
        new GOWInstallReferrer().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        assertFalse(LandeTor.GetProperties().has("utm_source"));
    }

    @Test
    public void helperDeliversStoreReferrerAtStart() throws Exception {
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        // The store package, its referrer service and the bind action must be known before Init,
        // since Init starts the helper.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to that component yields this service, which answers with the given referrer
        // string.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                new StoreReferrerService("utm_source=helper&utm_campaign=winter"));

        LandeTor.Init(app);
        SdkTestSupport.waitFor(() -> LandeTor.GetProperties().has("utm_source"));
        assertEquals("helper", LandeTor.GetProperties().getString("utm_source"));
        assertEquals("winter", LandeTor.GetProperties().getString("utm_campaign"));

        // A later disconnect of the store service brings no second, failed outcome. As on Android,
        // an unbind itself calls no onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        int[] results = new int[1];
        // This second helper only counts its outcomes.
        new InstallReferrerHelper(app, (error, referrer) -> results[0]++);
        SdkTestSupport.waitFor(() -> results[0] > 0);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // Each bound connection is told the service went away, as the system would do if the
            // store's process died.
            connection.onServiceDisconnected(service);
        }
        // Exactly one outcome, the success, with none added by the disconnect.
        assertEquals(1, results[0]);
    }

    @Test
    public void helperReportsErrorWithoutStoreService() throws Exception {
        final boolean[] result = new boolean[2];
        new InstallReferrerHelper(app, (error, referrer) -> {
            result[0] = true;
            // isEmpty needs the error outcome to carry a non-null referrer.
            result[1] = error && referrer.isEmpty();
        });
        SdkTestSupport.waitFor(() -> result[0]);
        assertTrue(result[1]);
    }
}
