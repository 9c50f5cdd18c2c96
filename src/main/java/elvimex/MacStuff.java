/*
 * Registers java.awt.Desktop handlers for About, Preferences, Quit and opening files, each one
 * only when the platform supports that action. Every handler forwards to the ElviMex instance
 * given to the constructor, and nothing is registered until init is called.
 */
package elvimex;

import java.awt.Desktop;
import java.io.File;

/**
 * Connects the macOS application menu (About, Preferences, Quit) and files opened from the
 * Finder to the program.
 */
public class MacStuff {

    private ElviMex app;

    public MacStuff(ElviMex app) {
        this.app = app;
    }

    public void init() {
        if (!Desktop.isDesktopSupported()) return;
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            desktop.setAboutHandler(e -> {
                try {
                    app.showAboutDialog();
                } catch (Exception ex) {
                    app.debug.report(ex);
                }
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
            desktop.setPreferencesHandler(e -> app.showPreferences());
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            desktop.setQuitHandler((e, response) -> {
                try {
                    // The quit goes ahead only when shutdown returns true. False, or an exception,
                    // cancels it so the program keeps running.
                    if (app.shutdown())
                        response.performQuit();
                    else
                        response.cancelQuit();
                } catch (Exception ex) {
                    app.debug.report(ex);
                    response.cancelQuit();
                }
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
            desktop.setOpenFileHandler(e -> {
                // Each file is opened on its own, so one that fails is reported and the rest are
                // still opened.
                for (File f : e.getFiles()) {
                    try {
                        Document.openDocument(f.getPath());
                    } catch (Exception ex) {
                        app.debug.report(ex);
                    }
                }
            });
        }
    }
}
