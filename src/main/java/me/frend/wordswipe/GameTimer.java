/*
 * Counts down and forwards each tick, and the finish, to a GameTimerListener.
 */
package me.frend.wordswipe;

import android.os.CountDownTimer;

public class GameTimer extends CountDownTimer{
	
	public GameTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);

	}
	/**
	 * Static, so the most recent associateTimer call serves every GameTimer; it must be set before
	 * the timer starts.
	 */
	private static GameTimerListener listener;
	

	public void associateTimer(GameTimerListener listener) {
		GameTimer.listener = listener;
	}
	@Override
	public void onFinish() {
		listener.onTimeOver();

	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.timeTick(millisUntilFinished);
	}

}
