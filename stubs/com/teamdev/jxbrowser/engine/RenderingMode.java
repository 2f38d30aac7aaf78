// Stand-in for JxBrowser 7's RenderingMode (com.teamdev.jxbrowser), which no registry serves:
// the stand-in always renders with Swing, whatever mode is asked for.
package com.teamdev.jxbrowser.engine;

public enum RenderingMode {
	/**
	 * Only this constant is defined; JxBrowser's RenderingMode also has OFF_SCREEN.
	 */
	HARDWARE_ACCELERATED
}
