/*
 * One TimerTask type serves all four timed screens. Each constructor sets a single target, and run
 * forwards to it, testing in the order score card, intro, prompt, game.
 */
package com.dordetor.richmancn.ui60_sc;

import java.util.TimerTask;

public class TargetTimerTask extends TimerTask {// 触发时调用

	GameScreen gameTarget = null;
	ScoreCardCanvas canvasTarget = null;
	PromptForm formTarget = null;
	MainMenuCanvas introTarget = null;
	/**
	 * Used only for a GameScreen target: 0 calls nextTurn(false), and any other value calls
	 * playCard.
	 */
	private int action;

	public TargetTimerTask(MainMenuCanvas introTarget) {
		this.introTarget = introTarget;
	}

	public TargetTimerTask(GameScreen target, int action) {
		this.gameTarget = target;
		this.action = action;
	}

	public TargetTimerTask(PromptForm target) {
		this.formTarget = target;
	}
	public TargetTimerTask(ScoreCardCanvas target) {
		this.canvasTarget = target;
	}

	public void run() {
		if (canvasTarget != null) {
			canvasTarget.handleBack();
		} else if (introTarget != null) {
			introTarget.advanceIntro();
		} else if (formTarget != null) {
			formTarget.handleBack();
		} else if (gameTarget != null) {
			if (action == 0) {
				gameTarget.nextTurn(false);
			} else {
				gameTarget.playCard();
			}
		}
	}
}
