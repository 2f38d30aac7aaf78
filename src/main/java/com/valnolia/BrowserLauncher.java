package com.valnolia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Static helper only. The private constructor prevents instances.
 */
public class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * Opens the specified web page in the user's default browser
     *
     * @param urlx   A web address (URL) of a web page (ex:
     *               "http://www.google.com/")
     *               <p/>
     *               throws IOException if the user's default browser is not found, or it
     *               fails to be launched, or the default handler application failed to
     *               be run
     */
    public static void openURL(String urlx) throws IOException {
        // URI.create throws IllegalArgumentException for a malformed string, and getDesktop throws
        // UnsupportedOperationException where the desktop API is unavailable. Neither is an
        // IOException.
        Desktop.getDesktop().browse(URI.create(urlx));
    }
}
