package me.frend.wordswipe;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Board sizes in pixels for the current screen: the swipe board and the summary's mini board.
 */
public class SizeManager {

	public int boardSize;
	public int miniBoardSize;

	private int width;
	private int height;

	public void initialize(DisplayMetrics metrics) {
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	/**
	 * Portrait leaves room below the board for the word list, landscape beside it.
	 */
	public void setSizes(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			boardSize = Math.min(height * 8 / 10, width / 2);
		} else {
			boardSize = Math.min(width * 9 / 10, height * 55 / 100);
		}
		// whole tiles, and at least 16 pixels a tile
		boardSize = Math.max(64, boardSize - boardSize % 4);
		miniBoardSize = boardSize / 2;
	}
}
