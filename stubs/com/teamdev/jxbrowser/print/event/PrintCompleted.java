// Stand-in for JxBrowser 7's PrintCompleted event (com.teamdev.jxbrowser), which no registry serves:
// a print job has ended; fired before PrintHtmlCallback.Action.proceed returns.
package com.teamdev.jxbrowser.print.event;

public final class PrintCompleted {

	private final boolean success;

	public PrintCompleted(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
