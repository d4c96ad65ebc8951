/*
 * Shows a text message on a form and hands the player's answer back to the MIDlet, which chooses
 * the next screen. The type code passed in sets which soft-key commands appear and where each
 * command leads. A form built with autoClose gets no commands and no listener. Instead a
 * RefreshTask is scheduled for it, and onDismiss picks the next screen without any key press.
 */
package com.dordetor.richmancn.ui;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form implements CommandListener {
	/**
	 * Type codes are shared with RichmanCnMIDlet. One code picks the commands in the constructor
	 * and the branch in both commandAction and onDismiss, so a new type must be handled in all
	 * three places.
	 */
	final static int SHOW_ABOUT = 0;
	final static int SHOW_RESULT = 1;
	final static int SHOW_CHANCE = 2;
	final static int SHOW_BUY = 3;
	final static int SHOW_PAYMENT = 4;
	final static int SHOW_CARD_TEXT = 5;
	final static int SHOW_NO_RESOURCES = 6;
	final static int SHOW_CARD_INFO = 7;
	final static int SHOW_HELP = 20;

	final int type;
	RichmanCnMIDlet midlet;
	/**
	 * Created only on the auto-close path; forms with commands leave it null.
	 */
	private Timer timer;
	boolean autoClose = false;

	public MessageForm(RichmanCnMIDlet midlet, String title, String message,
			int type) {
		super(title);
		this.midlet = midlet;
		this.type = type;

		append(message);
	}

	public MessageForm(RichmanCnMIDlet midlet, String title, String message,
			boolean autoClose, int type) {
		this(midlet, title, message, type);
		this.autoClose = autoClose;

		if (autoClose) {
			// Setup timer task
			timer = new Timer();
			// One-shot schedule: the task receives this form and runs once, two seconds after
			// construction.
			timer.schedule(new RefreshTask(this), 2000L);
		} else {
			setCommandListener(this);

			switch (type) {
			case SHOW_ABOUT:
			case SHOW_RESULT:
			case SHOW_CARD_TEXT:
				addCommand(new Command("确定", Command.OK, 1));
				addCommand(new Command("返回", Command.BACK, 1));
				break;
			case SHOW_CHANCE:
			case SHOW_PAYMENT:
				addCommand(new Command("继续", Command.OK, 1));
				break;
			case SHOW_BUY:
				addCommand(new Command("购买", Command.OK, 1));
				addCommand(new Command("放弃", Command.BACK, 1));
				break;
			case SHOW_NO_RESOURCES:
			case SHOW_CARD_INFO:
				addCommand(new Command("返回", Command.BACK, 1));
				break;
			case SHOW_HELP:
				addCommand(new Command("返回", Command.BACK, 1));
				break;
			}
		}
	}

	/**
	 * Cancels the timer first, which discards any pending task, then moves on by type. Buy forms
	 * complete the purchase through nextTurn. Types with no case here only stop the timer.
	 */
	void onDismiss() {
		timer.cancel();
		switch (type) {
		case SHOW_CHANCE:
		case SHOW_PAYMENT:
		case SHOW_CARD_TEXT:
			midlet.showBoard();
			break;
		case SHOW_BUY:
			midlet.nextTurn();
			break;
		case SHOW_NO_RESOURCES:
			midlet.showMenu(false);
			break;
		case SHOW_CARD_INFO:
			RichmanCnMIDlet.exitApp();
			break;
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (autoClose)
			return;
		int ct = c.getCommandType();

		if ((type == SHOW_ABOUT)
				&& ((ct == Command.OK) || (ct == Command.BACK))) {
			midlet.showMenu(false);

		} else if ((type == SHOW_RESULT)
				&& ((ct == Command.OK) || (ct == Command.BACK))) {
			midlet.showGameScreen();

		} else if ((type == SHOW_CHANCE) && (ct == Command.OK)) {
			midlet.showBoard();

		} else if ((type == SHOW_BUY)) {
			if (ct == Command.OK) {
				midlet.nextTurn();
			} else if (ct == Command.BACK) {
				midlet.showBoard();
			}
		} else if ((type == SHOW_PAYMENT) && (ct == Command.OK)) {
			midlet.showBoard();
		} else if ((type == SHOW_CARD_TEXT)
				&& ((ct == Command.OK) || (ct == Command.BACK))) {
			// showBoard already makes the game current and calls its scheduleTurn; showGameScreen
			// then sets the same canvas current again.
			midlet.showBoard();
			midlet.showGameScreen();
		} else if ((type == SHOW_NO_RESOURCES) && (ct == Command.BACK)) {
			midlet.showMenu(false);
		} else if ((type == SHOW_CARD_INFO)
				&& ((ct == Command.OK) || (ct == Command.BACK))) {
			// Reopens the card chooser with the first entry of GameCanvas.handCards and the
			// current canvas's board image.
			midlet.showCardChoiceDefault(
					GameCanvas.handCards[0],
					midlet.game.boardImage);
		} else if (type == SHOW_HELP) {
			midlet.showGameScreen();
		}

	}
}
