/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: a listener for one
 * kind of event.
 */
package com.plter.lib.java.events;

public interface IEventListener<E extends Event> {

	void handle(E event);
}
