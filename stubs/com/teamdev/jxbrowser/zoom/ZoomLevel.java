// Stand-in for JxBrowser 7's ZoomLevel (com.teamdev.jxbrowser), which no registry serves:
// a zoom factor, 1.0 = 100 %.
package com.teamdev.jxbrowser.zoom;

public final class ZoomLevel {

	public static final ZoomLevel P_50 = new ZoomLevel(0.5);
	public static final ZoomLevel P_90 = new ZoomLevel(0.9);

	private final double value;

	private ZoomLevel(double value) {
		this.value = value;
	}

	public static ZoomLevel of(double value) {
		if (!(value > 0)) throw new IllegalArgumentException("zoom level must be positive: " + value);
		return new ZoomLevel(value);
	}

	public double value() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZoomLevel && ((ZoomLevel) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	@Override
	public String toString() {
		return Math.round(value * 100) + "%";
	}
}
