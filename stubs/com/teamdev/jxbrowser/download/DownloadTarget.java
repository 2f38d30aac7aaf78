// Stand-in for JxBrowser 7's DownloadTarget (com.teamdev.jxbrowser), which no registry serves:
// the file name a download proposes (from Content-Disposition or the address).
package com.teamdev.jxbrowser.download;

@FunctionalInterface
public interface DownloadTarget {
	String suggestedFileName();
}
