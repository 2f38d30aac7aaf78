// Stand-in for JxBrowser 7's LoadFinished event (com.teamdev.jxbrowser), which no registry serves:
// loading has ended (loaded, failed or downloaded).
package com.teamdev.jxbrowser.navigation.event;

public final class LoadFinished {
}
