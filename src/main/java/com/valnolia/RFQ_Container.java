/*
 * Lets an implementer supply its getP3Index string and its attachment containers.
 */
package com.valnolia;

import java.util.ArrayList;

public interface RFQ_Container {

	public abstract String getP3Index();

	ArrayList<Attachments_Container> getAttachmentsContainers();

}
