// Stand-in for JxBrowser 7's Zoom (com.teamdev.jxbrowser), which no registry serves:
// the zoom of a browser's view; in() and out() step through Chromium's zoom levels.
package com.teamdev.jxbrowser.zoom;

public final class Zoom {

	private static final double[] STEPS = { 0.25, 0.33, 0.5, 0.67, 0.75, 0.8, 0.9, 1, 1.1, 1.25, 1.5, 1.75, 2, 2.5, 3, 4, 5 };

	private volatile ZoomLevel level = ZoomLevel.of(1);
	private final Runnable onChange;

	/** Stand-in internal: onChange redraws the browser's views. */
	public Zoom(Runnable onChange) {
		this.onChange = onChange;
	}

	public ZoomLevel level() {
		return level;
	}

	public void level(ZoomLevel level) {
		if (level == null || level.equals(this.level)) return;
		this.level = level;
		onChange.run();
	}

	public void in() {
		for (double s : STEPS) {
			if (s > level.value() + 0.001) {
				level(ZoomLevel.of(s));
				return;
			}
		}
	}

	public void out() {
		for (int i = STEPS.length - 1; i >= 0; i--) {
			if (STEPS[i] < level.value() - 0.001) {
				level(ZoomLevel.of(STEPS[i]));
				return;
			}
		}
	}

	public void reset() {
		level(ZoomLevel.of(1));
	}
}
