/*
 * Base for the Robolectric screen tests: before each test it starts an HTTP server fed from a data
 * file on the api_url port, so the app's real Retrofit calls reach it, and it stops the server
 * afterwards. The helpers find the content list, read its rows and pump the main looper while
 * answers arrive.
 */
package com.solnolio.arsenalforandroid.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnolio.arsenalforandroid.R;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

/**
 * Runs the stand-in API server on the api_url setting's port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The port must match the setting, since ApiClient builds its base URL from the same
        // string.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        server = ApiServer.start(port, "stubs/server/api/data.tsv");
    }

    @After
    public void stopServer() {
        // Tests may stop the server early to prove that data came from the cache, so this guard
        // keeps it from being stopped twice.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Makes the server answer 500 under the path, a second late.
    void fail(String path) {
        server.createContext(path, exchange -> {
            // Parks the handler thread for 10^9 ns, one second, before the 500; a length of -1
            // sends no body.
            LockSupport.parkNanos(1000000000);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.layoutContent)).getChildAt(0);
    }

    static String rows(RecyclerView list) throws InterruptedException {
        // Waits until every adapter item has a laid-out row so the names cover the whole list; an
        // empty list gives the empty string.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * Runs the main looper until the condition holds, for five seconds at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads can answer, then runs the
        // main-looper tasks due within 100 ms; after 100 rounds the final assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
