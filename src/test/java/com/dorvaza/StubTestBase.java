package com.dorvaza;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
    }

    @After
    public void stopStub() {
        stub.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    /** Points the app at a server that answers every request with this body. */
    protected void serve(String body) throws Exception {
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        System.setProperty("api.url", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Starts a loader with a listener of the given type and returns the arguments of its onEnd. */
    protected static <T> Object[] end(Class<T> type, Consumer<T> start) throws InterruptedException {
        Object[][] end = new Object[1][];
        start.accept(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onEnd")) {
                end[0] = args;
            }
            return null;
        })));
        waitFor(() -> end[0] != null);
        return end[0];
    }

    /** Starts the app as a launcher would and waits until the profile tab is shown. */
    protected static ActivityController<MainActivity> startMain() throws InterruptedException {
        // A device creates the declared provider that Picasso.get() needs; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorvaza.swami.com.squareup.picasso");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> profile(controller.get()) != null && profile(controller.get()).isResumed());
        return controller;
    }

    protected static Fragment profile(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("Profile");
    }

    /** The text of a view, or null when it is not shown. */
    protected static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
