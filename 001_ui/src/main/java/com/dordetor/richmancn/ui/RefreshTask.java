/*
 * Adapts four kinds of screen to java.util.Timer: each constructor stores a single target, and run
 * calls back into whichever is set, checking card, menu, message form and then game canvas in
 * turn.
 */
package com.dordetor.richmancn.ui;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {

	private int kind;

	GameCanvas gameScreen;

	CardCanvas cardCanvas = null;

	MessageForm screen = null;

	MenuCanvas menuCanvas = null;

	public RefreshTask(GameCanvas canvas, int kind) {
		gameScreen = canvas;
		this.kind = kind;
	}

	public RefreshTask(MessageForm form) {
		screen = form;
	}

	public RefreshTask(CardCanvas card) {
		cardCanvas = card;
	}

	public RefreshTask(MenuCanvas canvas) {
		menuCanvas = canvas;
	}

	public void run() {
		if (cardCanvas != null) {
			cardCanvas.confirm();
		} else if (menuCanvas != null) {
			menuCanvas.advanceScreen();
		} else if (screen != null) {
			screen.onDismiss();
		} else if (gameScreen != null) {
			// Kind 0 advances the turn; any other kind triggers autoUseCard.
			if (kind == 0) {
				gameScreen.nextTurn(false);
			} else {
				gameScreen.autoUseCard();
			}
		}
	}

}
