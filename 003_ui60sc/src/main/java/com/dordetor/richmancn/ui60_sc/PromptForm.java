/*
 * A message form whose kind fixes both the commands it offers and the MIDlet call that follows a
 * press. In timed mode a one-shot Timer calls handleBack after two seconds, and command presses
 * are ignored.
 */
package com.dordetor.richmancn.ui60_sc;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public  class PromptForm extends Form implements CommandListener {

	/**
	 * Kinds 0-2, 4-6 and 20 get a single return command, kind 3 gets yes and no, and any other
	 * kind gets no command.
	 */
	final int kind;
	
	RichmanCnMIDlet midlet = null;
	boolean timed = false;// 不允许按键
	private Timer timer;

	public PromptForm(RichmanCnMIDlet midlet, String TITLE, String message,
			int kind) {
		super(TITLE);
		this.midlet = midlet;
		this.kind = kind;
		this.append(message);

		this.setCommandListener(this);

		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 20:
			this.addCommand(new Command("返回游戏", Command.SCREEN, 1));
			break;
		case 3:
			this.addCommand(new Command("是", Command.SCREEN, 1));
			this.addCommand(new Command("否", Command.SCREEN, 1));
			break;
		default:
		}

	}

	public PromptForm(RichmanCnMIDlet midlet, String TITLE, String message,
			boolean timed, int kind) {
		this(midlet, TITLE, message, kind);
		this.timed = timed;
		if (timed) {
			timer = new Timer();
			timer.schedule(new TargetTimerTask(this), 2000);
		}
	}

	/**
	 * Dispatches first by kind, then by the command's label. Kind 3 restarts on yes and goes back
	 * to the game screen on no.
	 */
	public void commandAction(Command c, Displayable d) {
		if (timed) {
			return;
		}

		if (kind == 0 && c.getLabel() == "返回游戏") {
			midlet.showStartScreen(false);
		} else if (kind == 1 && c.getLabel() == "返回游戏") {
			midlet.resumeGame();
		} else if (kind == 2 && c.getLabel() == "返回游戏") {
			midlet.showGameScreen();
		} else if (kind == 3) {
			if (c.getLabel() == "是") {
				midlet.restartGame();
			} else if (c.getLabel() == "否") {
				midlet.showGameScreen();
			}
		} else if (kind == 4 && c.getLabel() == "返回游戏") {
			midlet.showGameScreen();
		} else if (kind == 5 && c.getLabel() == "返回游戏") {
			midlet.showGameScreen();
		} else if (kind == 20) {
			midlet.resumeGame();
		}
	}

	/**
	 * Runs on the timer thread and expects the timer made by the timed constructor. Kinds 0, 1 and
	 * 20 take no action here, and kind 7 exits the app.
	 */
	void handleBack() {
		timer.cancel();
		switch (kind) {
		case 0:
			break;
		case 2:
		case 4:
		case 5:
			midlet.showGameScreen();
			break;
		case 3:
			midlet.restartGame();
			break;
		case 6:
			midlet.showStartScreen(false);
			break;
		case 7:
			RichmanCnMIDlet.exitApp();
			break;

		}
	}
}
