// Part of the stand-in for JxBrowser 7 (com.teamdev.jxbrowser), which no registry serves:
// the observers registered with on(Class, Observer) on a Browser, Navigation or PrintJob,
// called on the thread that fires the event.
package com.teamdev.jxbrowser.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observers {

	private final Map<Class<?>, List<Observer<?>>> byType = new ConcurrentHashMap<>();

	public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
		List<Observer<?>> list = byType.computeIfAbsent(eventType, t -> new CopyOnWriteArrayList<>());
		list.add(observer);
		return () -> list.remove(observer);
	}

	@SuppressWarnings("unchecked")
	public <E> void fire(E event) {
		for (Observer<?> o : byType.getOrDefault(event.getClass(), List.of())) {
			((Observer<E>) o).on(event);
		}
	}
}
