/*
 * Job list panel with its own saved name and default columns, setting default status 2 after
 * construction.
 */
package com.valnolia;

import javax.swing.RootPaneContainer;

public class List_Panel_Orders extends List_Panel_Job_Generic {
    static int[] defaultJobColumns = {2, 3, 4, 6, 25, 27, 29, 97, 50, 17, 18};
    static String name = "OrdersList";

    public List_Panel_Orders(RootPaneContainer rpc) {
        super(rpc, name, defaultJobColumns);
        defaultStatus = 2;
    }
}
