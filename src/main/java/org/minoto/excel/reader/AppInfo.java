/*
 * Pairs an App and a Core under one object; both are fixed by the constructor, though each can
 * still change through its own setters.
 */
package org.minoto.excel.reader;

import org.minoto.excel.manager.docProps.App;
import org.minoto.excel.manager.docProps.Core;

/**
 * The document properties of a book
 */
public class AppInfo {
    private final App app;
    private final Core core;

    public AppInfo(App app, Core core) {
        this.app = app;
        this.core = core;
    }

    public App getApp() {
        return app;
    }

    public Core getCore() {
        return core;
    }
}
