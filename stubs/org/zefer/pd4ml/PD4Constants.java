// Stand-in for PD4ML's PD4Constants (org.zefer.pd4ml), which no registry serves:
// page formats in PostScript points (1/72 inch), portrait.
package org.zefer.pd4ml;

import java.awt.Dimension;

public interface PD4Constants {

	Dimension LETTER = new Dimension(612, 792);
	Dimension A4 = new Dimension(595, 842);
}
