// Stand-in for JxBrowser 7's Download (com.teamdev.jxbrowser), which no registry serves: a file being downloaded.
package com.teamdev.jxbrowser.download;

@FunctionalInterface
public interface Download {
	DownloadTarget target();
}
