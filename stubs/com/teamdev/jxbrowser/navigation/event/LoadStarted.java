// Stand-in for JxBrowser 7's LoadStarted event (com.teamdev.jxbrowser), which no registry serves:
// loading of a page begins.
package com.teamdev.jxbrowser.navigation.event;

public final class LoadStarted {
}
