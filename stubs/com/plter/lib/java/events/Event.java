/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: an event, named by its
 * type, with the object it happened to.
 */
package com.plter.lib.java.events;

public class Event {

	private final String type;
	private Object target;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** The object the event happened to; set by the first dispatch when not set before. */
	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
