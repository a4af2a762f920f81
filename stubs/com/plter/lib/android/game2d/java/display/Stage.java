/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: the root of a
 * StageView's display list. The view draws the stage's children, so the stage's own visible flag
 * hides nothing.
 */
package com.plter.lib.android.game2d.java.display;

public class Stage extends Sprite {
}
