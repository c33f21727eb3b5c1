package com.welremex.tessa.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import backend.BookingServer;

/**
 * The host's part, as a phone and the outside world would do it: the replacement backend runs on
 * 127.0.0.1 (one per test JVM, surefire forks a JVM per test class) and the app's host settings
 * point at it; answers are awaited by turning the main looper, as the phone's main thread would.
 */
public final class Host {

    public static final BookingServer SERVER = BookingServer.start(0);

    static {
        SERVER.setSystemProperties();
    }

    private Host() {
    }

    /** Turns the main looper until the condition holds (Volley answers on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work of the app (requests, posted runnables) run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void screenshot(View root, String file) throws IOException {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
