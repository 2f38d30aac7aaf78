// Stand-in for JxBrowser 7's Subscription (com.teamdev.jxbrowser), which no registry serves: returned by on(...), ends the observing.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Subscription {
	void unsubscribe();
}
