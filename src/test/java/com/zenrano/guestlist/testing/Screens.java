package com.zenrano.guestlist.testing;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test opens, closed after it ({@code @Rule public final Screens screens = new
 * Screens();}), the last one first, as Android would close them. LocalBroadcastManager keeps its
 * receivers across the tests of one JVM, so screens left open would answer later tests' broadcasts.
 */
public class Screens extends ExternalResource {

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Starts the screen as Android would for the intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    @Override
    protected void after() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }
}
