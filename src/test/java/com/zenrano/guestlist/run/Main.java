package com.zenrano.guestlist.run;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric as a phone would (see AppRunner) and ends the JVM when it is done.
 */
public class Main {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(AppRunner.class);
        // Robolectric's main thread and the app's executors keep the JVM alive otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
