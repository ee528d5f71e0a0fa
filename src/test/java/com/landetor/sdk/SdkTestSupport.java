package com.landetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the SDK's tests: a fresh SDK, waiting for background work, the saved data. */
public final class SdkTestSupport {

    /** Forgets the SDK started by an earlier test, as a new process of the app would. */
    public static void resetSdk() throws Exception {
        for (String name : new String[] {"instance", "sdkInitialized"}) {
            Field field = LandeTor.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on other threads. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS);
            done = condition.getAsBoolean();
        }
        return done;
    }

    /** The data that LandeTor.saveData wrote to the app's SharedPreferences. */
    public static JSONObject savedData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(app.getSharedPreferences("com.landetor.sdk", Context.MODE_PRIVATE).getString("data", "{}"));
    }
}
