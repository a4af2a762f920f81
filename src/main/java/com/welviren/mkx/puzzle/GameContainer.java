package com.welviren.mkx.puzzle;

import android.graphics.Bitmap;

import com.plter.lib.android.game2d.java.display.Sprite;
import com.plter.lib.android.game2d.java.display.Stage;
import com.plter.lib.android.game2d.java.events.StageEvent;
import com.plter.lib.android.game2d.java.events.TouchEvent;
import com.plter.lib.java.events.IEventListener;

import java.util.Random;

/**
 * 拼图: the picture cut into SIZE x SIZE pieces, one of them (the last) left out as the gap. A
 * tapped piece next to the gap slides into it. breakPics shuffles by sliding random pieces into
 * the gap, one each frame, until stopBreakPics, so the puzzle can always be solved. Taps are
 * ignored while shuffling and while the pieces are locked with setBreakingPics(true).
 */
public class GameContainer extends Sprite {

	private static final int SIZE = 3;
	private static final int COUNT = SIZE * SIZE;
	private static final int GAP = COUNT - 1;

	private static GameContainer instance;

	/**
	 * False until the stage this container is on has been set up by initGameProperties.
	 */
	public boolean propertiesInited = false;

	private final Sprite[] pieces = new Sprite[COUNT];
	/**
	 * slots[i] is the piece in place i, counted row by row. The picture is whole when slots[i] ==
	 * i everywhere.
	 */
	private final int[] slots = new int[COUNT];
	private int gapSlot = GAP;
	private int lastSlot = -1;
	private int pieceWidth;
	private int pieceHeight;
	private int steps;
	private boolean breakingPics = true;
	private boolean shuffling = false;
	private final Random random = new Random();
	private GameContainerListener listener;

	private final IEventListener<StageEvent> frameListener = new IEventListener<StageEvent>() {
		public void handle(StageEvent event) {
			if (shuffling) {
				moveRandomPiece();
			}
		}
	};

	private final IEventListener<TouchEvent> touchListener = new IEventListener<TouchEvent>() {
		public void handle(TouchEvent event) {
			if (breakingPics || shuffling || pieceWidth == 0) {
				return;
			}
			int col = (int) ((event.getStageX() - getX()) / pieceWidth);
			int row = (int) ((event.getStageY() - getY()) / pieceHeight);
			if (col >= 0 && col < SIZE && row >= 0 && row < SIZE && isNextToGap(row * SIZE + col)) {
				moveToGap(row * SIZE + col);
				steps++;
				if (isSolved()) {
					pieces[GAP].setVisible(true);
					breakingPics = true;
					if (listener != null) {
						listener.onSuccessed(steps);
					}
				} else if (listener != null) {
					listener.onStep(steps);
				}
			}
		}
	};

	private GameContainer() {
		addEventListener(TouchEvent.TOUCH_DOWN, touchListener);
	}

	public static GameContainer getInstance() {
		if (instance == null) {
			instance = new GameContainer();
		}
		return instance;
	}

	public void setGameContainerListener(GameContainerListener listener) {
		this.listener = listener;
	}

	/**
	 * Called once the stage has its size: the shuffling runs on the stage's frames.
	 */
	public void initGameProperties() {
		if (getParent() instanceof Stage) {
			getParent().addEventListener(StageEvent.ENTER_FRAME, frameListener);
		}
		propertiesInited = true;
	}

	/**
	 * True locks the pieces against taps.
	 */
	public void setBreakingPics(boolean breakingPics) {
		this.breakingPics = breakingPics;
	}

	/**
	 * Cuts the picture into the pieces, all in their places and shown.
	 */
	public void changeImage(Bitmap bitmap) {
		pieceWidth = bitmap.getWidth() / SIZE;
		pieceHeight = bitmap.getHeight() / SIZE;
		for (int i = 0; i < COUNT; i++) {
			if (pieces[i] == null) {
				pieces[i] = new Sprite();
				addChild(pieces[i]);
			}
			pieces[i].setBitmap(Bitmap.createBitmap(bitmap, (i % SIZE) * pieceWidth, (i / SIZE) * pieceHeight,
					pieceWidth, pieceHeight));
			pieces[i].setVisible(true);
			slots[i] = i;
			placePiece(i);
		}
		gapSlot = GAP;
		lastSlot = -1;
		steps = 0;
	}

	/**
	 * Takes out the gap piece and starts shuffling.
	 */
	public void breakPics() {
		if (pieces[GAP] != null) {
			pieces[GAP].setVisible(false);
			shuffling = true;
		}
	}

	/**
	 * Stops shuffling; a shuffle that happened to end whole goes on until it is not. The move
	 * count starts from 0.
	 */
	public void stopBreakPics() {
		if (shuffling) {
			while (isSolved()) {
				moveRandomPiece();
			}
		}
		shuffling = false;
		steps = 0;
	}

	private void placePiece(int slot) {
		Sprite piece = pieces[slots[slot]];
		piece.setX((slot % SIZE) * pieceWidth);
		piece.setY((slot / SIZE) * pieceHeight);
	}

	private boolean isNextToGap(int slot) {
		int row = slot / SIZE, col = slot % SIZE;
		int gapRow = gapSlot / SIZE, gapCol = gapSlot % SIZE;
		return Math.abs(row - gapRow) + Math.abs(col - gapCol) == 1;
	}

	/**
	 * The piece in slot moves into the gap, and the gap takes its place.
	 */
	private void moveToGap(int slot) {
		slots[gapSlot] = slots[slot];
		slots[slot] = GAP;
		placePiece(gapSlot);
		placePiece(slot);
		lastSlot = gapSlot;
		gapSlot = slot;
	}

	/**
	 * Moves a random neighbour of the gap, not the one that just moved, so a shuffle does not
	 * undo itself.
	 */
	private void moveRandomPiece() {
		int[] candidates = new int[4];
		int count = 0;
		for (int slot = 0; slot < COUNT; slot++) {
			if (slot != lastSlot && isNextToGap(slot)) {
				candidates[count++] = slot;
			}
		}
		moveToGap(candidates[random.nextInt(count)]);
	}

	private boolean isSolved() {
		for (int i = 0; i < COUNT; i++) {
			if (slots[i] != i) {
				return false;
			}
		}
		return true;
	}
}
