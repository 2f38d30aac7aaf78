/*
 * Job list panel for the RFQsList name with its own default columns, keeping the inherited default
 * status.
 */
package com.valnolia;

import javax.swing.RootPaneContainer;

public class List_Panel_RFQs extends List_Panel_Job_Generic {
    static final int[] defaultJobColumns = {2, 3, 4, 8, 6, 17, 23, 71, 18};
    static String name = "RFQsList";

    public List_Panel_RFQs(RootPaneContainer rpc) {
        super(rpc, name, defaultJobColumns);
    }
}
