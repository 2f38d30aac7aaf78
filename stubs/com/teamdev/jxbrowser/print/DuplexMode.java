// Stand-in for JxBrowser 7's DuplexMode (com.teamdev.jxbrowser), which no registry serves:
// one- or two-sided printing (javax.print Sides ONE_SIDED, TWO_SIDED_LONG_EDGE, TWO_SIDED_SHORT_EDGE).
package com.teamdev.jxbrowser.print;

public enum DuplexMode {
	SIMPLEX, LONG_EDGE, SHORT_EDGE
}
