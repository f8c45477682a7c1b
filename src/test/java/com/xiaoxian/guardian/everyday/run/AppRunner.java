package com.xiaoxian.guardian.everyday.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the local server, then the app under Robolectric ({@link AppProgram}),
 * which reads typed commands from standard input.
 */
public final class AppRunner {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppProgram.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon looper thread behind: exec:java would wait for it forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
