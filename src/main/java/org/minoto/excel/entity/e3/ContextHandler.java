/*
 * Keeps one Context in a static field: hook replaces it, and get returns it, or null before any
 * hook.
 */
package org.minoto.excel.entity.e3;

/**
 * Share parameters when reading.
 */
public final class ContextHandler {
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void hook(Context context) {
        ContextHandler.context = context;
    }
}
