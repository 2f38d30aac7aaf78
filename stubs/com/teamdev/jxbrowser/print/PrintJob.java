// Stand-in for JxBrowser 7's PrintJob (com.teamdev.jxbrowser), which no registry serves:
// a printer's job: its settings and the PrintCompleted event.
package com.teamdev.jxbrowser.print;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;

public interface PrintJob<S> {

	S settings();

	<E> Subscription on(Class<E> eventType, Observer<E> observer);
}
