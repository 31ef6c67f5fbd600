/*
 * Callbacks a GameTimer makes on each tick and when its time runs out.
 */
package me.frend.wordswipe;

public interface GameTimerListener {
	public void onTimeOver();
	
	public void timeTick(long millisUntilFinished);
}
