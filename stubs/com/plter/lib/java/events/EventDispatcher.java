/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: keeps listeners by
 * event type and calls them, in the order added, for each event dispatched to it.
 */
package com.plter.lib.java.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

	private final Map<String, List<IEventListener<?>>> listeners = new HashMap<String, List<IEventListener<?>>>();

	public void addEventListener(String type, IEventListener<?> listener) {
		List<IEventListener<?>> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<IEventListener<?>>();
			listeners.put(type, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	@SuppressWarnings("unchecked")
	public void dispatchEvent(Event event) {
		if (event.getTarget() == null) {
			event.setTarget(this);
		}
		List<IEventListener<?>> list = listeners.get(event.getType());
		if (list == null) {
			return;
		}
		for (IEventListener<?> l : new ArrayList<IEventListener<?>>(list)) {
			((IEventListener<Event>) l).handle(event);
		}
	}
}
