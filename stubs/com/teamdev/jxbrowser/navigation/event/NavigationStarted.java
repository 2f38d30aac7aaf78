// Stand-in for JxBrowser 7's NavigationStarted event (com.teamdev.jxbrowser), which no registry serves:
// a navigation to an address begins; an observer may call Navigation.stop() to cancel it.
package com.teamdev.jxbrowser.navigation.event;

public final class NavigationStarted {

	private final String url;

	public NavigationStarted(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}
}
