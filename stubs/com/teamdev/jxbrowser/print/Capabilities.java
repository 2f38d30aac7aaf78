// Stand-in for JxBrowser 7's Capabilities (com.teamdev.jxbrowser), which no registry serves:
// what a system printer supports, read from its javax.print PrintService.
package com.teamdev.jxbrowser.print;

import java.util.Set;

public interface Capabilities {

	Set<DuplexMode> duplexModes();

	int maxCopies();
}
