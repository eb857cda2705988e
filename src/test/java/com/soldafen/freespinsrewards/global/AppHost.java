package com.soldafen.freespinsrewards.global;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import rewards.RewardsServer;

/**
 * The host's part of the app's start under Robolectric: the stand-in server for the two web APIs,
 * Picasso's content provider (Robolectric starts none from the manifest) and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected RewardsServer server;

    // The TLS server starts here, after Robolectric has put its security provider first.
    @Before
    public void startHost() throws Exception {
        server = new RewardsServer("stubs/rewards.json");
        server.start(80, 443, System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper, where Volley answers, until the condition holds or 10 s pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the app did not get there in time", condition.getAsBoolean());
    }

    /** Runs the main looper for a second, for answers that must not change anything. */
    public static void idleAwhile() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
