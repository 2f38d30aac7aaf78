// Stand-in for JxBrowser 7's Orientation (com.teamdev.jxbrowser), which no registry serves: page orientation of a print job.
package com.teamdev.jxbrowser.print;

public enum Orientation {
	PORTRAIT, LANDSCAPE
}
