package com.dalrofen.playment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import com.dalrofen.playment.shadows.ShadowPlayServicesUtil;
import com.dalrofen.playment.stub.BackendServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the tests: the backend stand-in, the app's prefs, the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (once a JVM) and puts its state back to the data file's; drops
     * the app's static Volley queue, in which an answer a test left undelivered would keep later
     * requests to its URL waiting. The device has Play services (a test that wants none sets it after).
     */
    static void backend() {
        ShadowPlayServicesUtil.setAvailability(0);
        BackendServer.start();
        BackendServer.reset();
        VolleySingleton old = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
        if (old != null) {
            old.getRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (Volley delivers there) until the condition holds; fails after 20 s. */
    static void idleUntil(String what, BooleanSupplier done) {
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** MainActivity as the launcher starts it, with the splash ended and app_log's answer applied. */
    static ActivityController<MainActivity> launch() {
        int before = BackendServer.count("app_log.php");
        prefs().edit().remove("expire").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        advance(10000);
        idleUntil("app_log", () -> BackendServer.count("app_log.php") > before && prefs().contains("expire"));
        return controller;
    }
}
