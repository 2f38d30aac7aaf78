// Stand-in for JxBrowser 7's BrowserClosed event (com.teamdev.jxbrowser), which no registry serves:
// observed through Browser.on; the stand-in browser has no native process that could close it.
package com.teamdev.jxbrowser.browser.event;

public final class BrowserClosed {
}
