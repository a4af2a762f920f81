/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: a touch on the stage,
 * at a point in stage coordinates (the StageView's pixels). It is dispatched to the topmost
 * visible sprite whose bitmap holds the point (or to the stage) and then to each of its parents.
 */
package com.plter.lib.android.game2d.java.events;

import com.plter.lib.java.events.Event;

public class TouchEvent extends Event {

	public static final String TOUCH_DOWN = "onTouchDown";
	public static final String TOUCH_MOVE = "onTouchMove";
	public static final String TOUCH_UP = "onTouchUp";

	private final float stageX;
	private final float stageY;

	public TouchEvent(String type, float stageX, float stageY) {
		super(type);
		this.stageX = stageX;
		this.stageY = stageY;
	}

	public float getStageX() {
		return stageX;
	}

	public float getStageY() {
		return stageY;
	}
}
