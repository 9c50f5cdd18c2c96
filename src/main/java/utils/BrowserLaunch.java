package utils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import elvimex.ElviMex;

/**
 * Opens a web address or a local file in the user's browser: through java.awt.Desktop when it can
 * browse, otherwise through the platform's opener (xdg-open, open or rundll32).
 */
public class BrowserLaunch {

    /**
     * The address may be wrapped in double quotes, and may be a plain file path with a #anchor.
     */
    public static void openURL(String url) {
        try {
            URI uri = toURI(url);
            // Desktop is tried first; the command fallback covers runtimes where AWT cannot
            // browse.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
            String os = System.getProperty("os.name").toLowerCase();
            String[] cmd;
            if (os.startsWith("mac"))
                cmd = new String[] { "open", uri.toString() };
            else if (os.startsWith("windows"))
                cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
            else
                cmd = new String[] { "xdg-open", uri.toString() };
            // The opener is started and not waited for; its exit status and output are never read.
            new ProcessBuilder(cmd).start();
        } catch (Exception ex) {
            if (ElviMex.app != null) ElviMex.app.debug.report(ex, "Could not open " + url);
            else ex.printStackTrace();
        }
    }

    /** Turns a URL or a file path (with an optional #fragment) into a URI. */
    static URI toURI(String url) throws Exception {
        String s = url.trim();
        // Quotes go first, so a quoted path is neither taken for a URL nor given to File with its
        // quotes.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        // The scheme needs two or more characters, so a drive path like C:\x, which File also
        // calls absolute, becomes a file URI.
        if (s.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(s).isAbsolute()) return new URI(s);
        String fragment = null;
        int hash = s.indexOf('#');
        if (hash >= 0) {
            fragment = s.substring(hash + 1);
            s = s.substring(0, hash);
        }
        URI f = new File(s).toURI();
        // Rebuilt with the multi-part constructor so the fragment stays a fragment instead of
        // being quoted into the path as %23.
        return new URI(f.getScheme(), null, f.getPath(), fragment);
    }
}
