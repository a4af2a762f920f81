package com.welviren.mkx.puzzle;

/**
 * Told about the player's moves in the puzzle.
 */
public interface GameContainerListener {

	/**
	 * The picture is whole again after steps moves.
	 */
	void onSuccessed(int steps);

	/**
	 * A move was made; stepsCount moves so far.
	 */
	void onStep(int stepsCount);
}
