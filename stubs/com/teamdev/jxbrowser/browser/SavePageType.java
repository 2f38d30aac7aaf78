// Stand-in for JxBrowser 7's SavePageType (com.teamdev.jxbrowser), which no registry serves:
// how Browser.saveWebPage writes the page; only the HTML itself is written.
package com.teamdev.jxbrowser.browser;

public enum SavePageType {
	ONLY_HTML
}
