package com.taltador.tiki;

import android.os.Looper;
import android.view.View;

import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.server.StoryServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story server stand-in on a free local port, once a JVM, and sign-in as its seed's first user. */
public class TestServer {
    /**
     * Shared by every test in the JVM and started only once.
     */
    static StoryServer server;

    public static StoryServer signIn() throws IOException {
        // Clears the scheduler and error-handler hooks that an earlier test's syncRequests left
        // set.
        RxJavaPlugins.reset();
        if (server == null) {
            // Port 0 lets the system pick a free port. start returns the base URL the app then
            // calls.
            server = new StoryServer(0, new FileReader("stubs/story-seed.json"));
            AppConstants.apiBaseUrl = server.start();
        }
        // Reset on every call because tests switch currentUid to "nobody".
        AppConstants.currentUid = server.firstUid();
        return server;
    }

    /** Requests run at once on the caller's thread; what reaches RxJava's global error handler (a crash on a device) is kept */
    public static List<Throwable> syncRequests() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // trampoline runs the work on the calling thread, so a request has finished when the click
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setErrorHandler(crashes::add);
        return crashes;
    }

    /** Clicks the view of that id under v, then runs the main looper */
    public static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 tries 20 ms apart, about 10 s; then the assert fails on the still-false
        // condition.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
