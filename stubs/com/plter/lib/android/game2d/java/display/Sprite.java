/*
 * Stand-in for the plter game2d 2D game engine, which no registry serves: a node of the display
 * list. It draws its bitmap (if any) with its top-left corner at (x, y) in its parent, then its
 * visible children on top, in the order added. Adding a child that already has a parent moves it
 * to the top of its new parent.
 */
package com.plter.lib.android.game2d.java.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.plter.lib.java.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class Sprite extends EventDispatcher {

	private float x;
	private float y;
	private boolean visible = true;
	private Bitmap bitmap;
	private Sprite parent;
	private final List<Sprite> children = new ArrayList<Sprite>();

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The bitmap's width, 0 without one. */
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public Sprite getParent() {
		return parent;
	}

	public void addChild(Sprite child) {
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		children.add(child);
		child.parent = this;
	}

	public void removeChild(Sprite child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public int getChildrenCount() {
		return children.size();
	}

	public Sprite getChildAt(int index) {
		return children.get(index);
	}

	void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		for (Sprite child : new ArrayList<Sprite>(children)) {
			if (child.visible) {
				canvas.save();
				canvas.translate(child.x, child.y);
				child.draw(canvas);
				canvas.restore();
			}
		}
	}

	/** The topmost visible sprite here whose bitmap holds the point (in this sprite's coordinates). */
	Sprite hit(float localX, float localY) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Sprite child = children.get(i);
			if (child.visible) {
				Sprite found = child.hit(localX - child.x, localY - child.y);
				if (found != null) {
					return found;
				}
			}
		}
		if (bitmap != null && localX >= 0 && localY >= 0 && localX < bitmap.getWidth()
				&& localY < bitmap.getHeight()) {
			return this;
		}
		return null;
	}
}
