// Stand-in for JxBrowser 7's Observer (com.teamdev.jxbrowser), which no registry serves: receives events of one type.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Observer<E> {
	void on(E event);
}
