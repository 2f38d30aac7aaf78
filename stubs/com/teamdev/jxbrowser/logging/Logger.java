// Stand-in for JxBrowser 7's Logger (com.teamdev.jxbrowser), which no registry serves:
// sets how much the library logs; the stand-in's messages go through java.util.logging
// under the name "com.teamdev.jxbrowser".
package com.teamdev.jxbrowser.logging;

public final class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.teamdev.jxbrowser");

	private Logger() {
	}

	public static void level(Level level) {
		switch (level) {
		case ALL: LOG.setLevel(java.util.logging.Level.ALL); break;
		case DEBUG: LOG.setLevel(java.util.logging.Level.FINE); break;
		case INFO: LOG.setLevel(java.util.logging.Level.INFO); break;
		case WARNING: LOG.setLevel(java.util.logging.Level.WARNING); break;
		case ERROR: LOG.setLevel(java.util.logging.Level.SEVERE); break;
		default: LOG.setLevel(java.util.logging.Level.OFF);
		}
	}

	/** The stand-in's own logger (stand-in internal). */
	public static java.util.logging.Logger log() {
		return LOG;
	}
}
