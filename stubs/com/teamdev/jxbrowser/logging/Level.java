// Stand-in for JxBrowser 7's logging Level (com.teamdev.jxbrowser), which no registry serves.
package com.teamdev.jxbrowser.logging;

public enum Level {
	ALL, DEBUG, INFO, WARNING, ERROR, OFF
}
