/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: the stage's events,
 * CREATE once the StageView has its size, ENTER_FRAME at every frame.
 */
package com.plter.lib.android.game2d.java.events;

import com.plter.lib.java.events.Event;

public class StageEvent extends Event {

	public static final String CREATE = "onCreate";
	public static final String ENTER_FRAME = "onEnterFrame";

	public StageEvent(String type) {
		super(type);
	}
}
