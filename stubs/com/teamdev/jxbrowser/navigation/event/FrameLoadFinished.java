// Stand-in for JxBrowser 7's FrameLoadFinished event (com.teamdev.jxbrowser), which no registry serves:
// the page at an address has been loaded into the frame.
package com.teamdev.jxbrowser.navigation.event;

public final class FrameLoadFinished {

	private final String url;

	public FrameLoadFinished(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}
}
