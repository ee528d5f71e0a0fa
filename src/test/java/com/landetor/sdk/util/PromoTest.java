/*
 * Tests the promo path end to end against a local HTTP server that returns blank PNGs. ShowPromo
 * downloads both images into the cache and starts BasePromoActivity with the promo extras; the
 * activity shows the image for the current orientation, opens the url on a tap and finishes. It
 * also checks that a missing image falls back to the other orientation's, that a tap without a url
 * only closes, and that CacheManager.Resize halves a cached bitmap.
 */
package com.landetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.landetor.sdk.BasePromoActivity;
import com.landetor.sdk.LandeTor;
import com.landetor.sdk.R;
import com.landetor.sdk.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // Port 0 lets the system pick a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Portrait images are 20x40 and landscape ones 40x20 PNGs.
            boolean portrait = exchange.getRequestURI().getPath().contains("portrait");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(portrait ? 20 : 40, portrait ? 40 : 20, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        // The context at "/" serves every path, so any file name under base yields an image.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Bitmap shown(Activity activity) {
        // The view must hold a BitmapDrawable; any other drawable would throw ClassCastException
        // here.
        ImageView image = activity.findViewById(R.id.gow_interstitial_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void showPromoDownloadsImagesAndReportsClickAndClose() throws Exception {
        LandeTor.Init(app);
        String portrait = base + "p1/portrait.png";
        // ShowPromo returns at once; the downloads run in a background task, whose finish starts
        // the activity.
        LandeTor.ShowPromo("camp7", "Title", "Message", "https://promo.example/offer", portrait, base + "p1/landscape.png");
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // waitFor gives up after about 1000 rounds of at least 10 ms each, so assertTrue fails
        // instead of hanging when nothing starts.
        assertTrue(SdkTestSupport.waitFor(() -> (started[0] = shadowApp.getNextStartedActivity()) != null));
        assertEquals("camp7", started[0].getStringExtra("camp"));

        // Robolectric starts in portrait, so the portrait image is the one shown.
        BasePromoActivity activity = Robolectric.buildActivity(BasePromoActivity.class, started[0]).setup().get();
        // assertSame proves the activity shows the cached object itself, not a fresh download.
        assertSame(CacheManager.GetBitmap(portrait), shown(activity));
        // A height of 40 means the portrait PNG; the landscape one is 20 high.
        assertEquals(40, shown(activity).getHeight());

        activity.findViewById(R.id.gow_interstitial_image).performClick();
        Intent viewer = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://promo.example/offer", viewer.getDataString());
        // One tap both opens the url and finishes the activity.
        assertTrue(activity.isFinishing());

        BasePromoActivity second = Robolectric.buildActivity(BasePromoActivity.class, started[0]).setup().get();
        second.findViewById(R.id.gow_close_button).performClick();
        assertTrue(second.isFinishing());
        LandeTor.getInstance().saveData(false);
        assertEquals("clicked", SdkTestSupport.savedData().getJSONArray("adEvents").getJSONObject(0).getString("event"));
        // Each promo counts one close, the one ended by the tap and the one closed by the button:
        // 1 + 1 = 2.
        assertEquals(2, SdkTestSupport.savedData().getInt("adsClosed"));
    }

    @Test
    public void fallsBackToOtherOrientationImage() throws Exception {
        LandeTor.Init(app);
        Bitmap landscape = Utils.FetchBitmap(base + "p2/landscape.png");
        assertNotNull(landscape);
        // Only the landscape key is cached, so the portrait lookup misses.
        CacheManager.AddBitmap(landscape, "landscape-only");
        Intent intent = new Intent(app, BasePromoActivity.class)
                .putExtra("portrait_image", "missing").putExtra("landscape_image", "landscape-only");
        BasePromoActivity activity = Robolectric.buildActivity(BasePromoActivity.class, intent).setup().get();
        assertSame(landscape, shown(activity));

        // Without a url extra a tap only closes the promo.
        activity.findViewById(R.id.gow_interstitial_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resizeHalvesCachedBitmap() {
        // The cache is prepared directly, since this test starts no SDK.
        CacheManager.Init();
        CacheManager.AddBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "resize");
        CacheManager.Resize("resize");
        // 200x100 halved is 100x50.
        assertEquals(100, CacheManager.GetBitmap("resize").getWidth());
        assertEquals(50, CacheManager.GetBitmap("resize").getHeight());
    }
}
