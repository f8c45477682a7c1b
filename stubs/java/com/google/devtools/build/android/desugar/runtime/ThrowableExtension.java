// Stand-in for the desugar runtime's ThrowableExtension (inserted by Android's desugaring tool).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
