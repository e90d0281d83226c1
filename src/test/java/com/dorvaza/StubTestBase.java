package com.dorvaza;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvaza.fragment.FragmentProfile;
import com.dorvaza.swami.MainActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Starts the stub server for each test and points the app at it through api.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected StubServer stub;
    private HttpServer fixed;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer(0);
        System.setProperty("api.url", stub.url());
        // A device creates the declared provider that Picasso.get() needs; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorvaza.swami.com.squareup.picasso");
    }

    @After
    public void stopStub() {
        stub.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        System.clearProperty("api.url");
    }

    /** Points the app at a server that answers every request with this body. */
    protected void serve(String body) throws Exception {
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        System.setProperty("api.url", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds, waiting for background work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Starts the app as a launcher would and waits until the profile tab is shown. */
    protected static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> profile(controller.get()) != null && profile(controller.get()).isResumed());
        return controller;
    }

    protected static Fragment profile(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(com.dorvaza.swami.R.id.fragment);
        return fragment instanceof FragmentProfile ? fragment : null;
    }

    protected static TextView text(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    protected static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
