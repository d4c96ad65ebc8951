/*
 * Draws one of three screens chosen by mode: a results table from scores (0), a card picker over
 * cardIndexes (1), or a single card shown by its label index (2). A card is a cream,
 * double-bordered 50x60 image built once in the constructor. It is drawn centred over a background
 * image, with its two-character name and the character 卡 below it. In mode 1, left and right move
 * cursor over the held cards and the 使用 command plays the chosen one. Mode 2, or any canvas built
 * with ignoreInput, is closed by a Timer that calls handleBack after two seconds.
 */
package com.dordetor.richmancn.ui60_sc;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreCardCanvas extends Canvas implements CommandListener {
	RichmanCnMIDlet midlet = null;
	int mode = 0;// 0 - 计分牌; 1 - 表选; 2 - 查看
	/**
	 * Two-character names for the eight card types, indexed by the card number from cardIndexes in
	 * mode 1 or by cursor in mode 2.
	 */
	private String[][] cardLabels = new String[][] { { "抢", "夺" }, { "均", "富" },
			{ "购", "地" }, { "免", "罪" }, { "怪", "兽" }, { "天", "使" }, { "冬", "眠" },
			{ "现", "金" } };

	// kind - 0
	String[][] scores = null;

	// kind - 1
	int[] cardIndexes = null;
	/**
	 * Index into cardIndexes in mode 1 and into cardLabels in mode 2.
	 */
	int cursor;

	// 共享的其它项目
	private Image cardImage = null;
	private Image backgroundImage = null;
	boolean ignoreInput;
	private Timer timer;

	public ScoreCardCanvas(RichmanCnMIDlet midlet, int mode) {
		this.midlet = midlet;
		this.mode = mode;
		this.setCommandListener(this);
		if (mode == 1) {
			this.addCommand(new Command("使用", Command.SCREEN, 1));
		}
		this.addCommand(new Command("返回游戏", Command.SCREEN, 0));
	}

	public ScoreCardCanvas(RichmanCnMIDlet midlet, int mode, String[][] scores) {
		this(midlet, mode);
		this.scores = scores;
	}

	public ScoreCardCanvas(RichmanCnMIDlet midlet, int mode, int[] cardIndexes,
			Image backgroundImage) {
		// Card picker with input allowed and the cursor on the first card; there is no timer
		// unless mode is 2.
		this(midlet, mode, 0, backgroundImage, false);
		this.cardIndexes = cardIndexes;
	}

	public ScoreCardCanvas(RichmanCnMIDlet midlet, int mode, int[] cardIndexes,
			int cursor, Image backgroundImage) {
		// Same screen with input ignored, so in mode 1 the timer later plays cardIndexes[cursor]
		// through handleBack.
		this(midlet, mode, cursor, backgroundImage, true);
		this.cardIndexes = cardIndexes;
	}

	public ScoreCardCanvas(RichmanCnMIDlet midlet, int mode, int cursor,
			Image backgroundImage, boolean ignoreInput) {
		this(midlet, mode);
		this.cursor = cursor;
		this.backgroundImage = backgroundImage;
		this.ignoreInput = ignoreInput;
		if (ignoreInput || mode == 2) { // 查看模式或忽略输入时, 定时后自动处理
			timer = new Timer();
			timer.schedule(new TargetTimerTask(this), 2000);
		}

		try {
			// The card face is drawn once into a mutable image: a cream fill with a yellow border
			// and an orange one inset by a pixel. If creation fails, cardImage stays null.
			cardImage = Image.createImage(50, 60);
			Graphics cardGraphics = cardImage.getGraphics();
			cardGraphics.setColor(255, 255, 204);
			cardGraphics.fillRect(0, 0, 50, 60);
			cardGraphics.setColor(255, 255, 0);
			cardGraphics.drawRect(0, 0, 49, 59);
			cardGraphics.setColor(255, 204, 0);
			cardGraphics.drawRect(1, 1, 47, 57);

		} catch (Exception e) {

		}

	}

	public void commandAction(Command c, Displayable d) {
		if (ignoreInput) {
			return;
		}

		if (c.getLabel() == "返回游戏" && mode == 0) {
			midlet.showStartScreen(false);
		} else if (c.getLabel() == "返回游戏" && mode == 1) {
			midlet.resumeGame();
		} else if (c.getLabel() == "使用" && mode == 1) {
			midlet.showPlayerTurn(cardIndexes[cursor]);
		}
	}

	/**
	 * Runs on the timer thread. Mode 1 plays the card under the cursor, mode 2 goes back to the
	 * game screen, and mode 0 only stops the timer.
	 */
	void handleBack() {
		timer.cancel();
		switch (mode) {
		case 1:
			midlet.showPlayerTurn(cardIndexes[cursor]);
			break;
		case 2:
			midlet.showGameScreen();
			break;
		}
	}

	public void keyPressed(int keyCode) {
		if (ignoreInput) {
			return;
		}

		if (mode != 1)
		{
			return;
		}

		switch (getGameAction(keyCode)) {

		case Canvas.LEFT:
			// Going left past the first card wraps to the last filled slot. With cardIndexes {2,
			// 5, 16, 16, 16} the loop steps cursor from -1 to 0 to 1 and stops because slot 2
			// holds 16, the empty marker; it never goes past 4.
			cursor--;
			if (cursor == -1)
				// 回绕到最后一张有效卡片
				while (cursor < 4 && cardIndexes[cursor + 1] != 16) {
					cursor++;
				}
			break;

		case Canvas.RIGHT:
			cursor++;
			// There are five slots at most, and stepping right onto slot 5 or an empty slot (16)
			// wraps to 0. The length test comes first, so cardIndexes[5] is never read.
			if (cursor == 5 || cardIndexes[cursor] == 16) {
				cursor = 0;
			}
			break;

		}
		repaint();
		// serviceRepaints makes the new card appear on screen before keyPressed returns.
		serviceRepaints();

	}

	protected void paint(Graphics graphics) { 
		if (mode == 0) {
			graphics.setColor(200, 0, 0);
			// Fixed 176x208 layout; scores needs at least three rows, each holding a name and a
			// move count.
			graphics.fillRect(0, 0, 176, 208);
			graphics.setColor(0, 0, 0);

			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_BOLD, Font.SIZE_SMALL));

			graphics.drawString("名次", 5, 22, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("1", 5, 42, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("2", 5, 62, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("3", 5, 82, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("玩家", 35, 22, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("移动", 100, 22, Graphics.TOP | Graphics.LEFT);

			graphics.drawString(scores[0][0], 35, 42, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(scores[1][0], 35, 62, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(scores[2][0], 35, 82, Graphics.TOP
					| Graphics.LEFT);

			graphics.drawString(scores[0][1], 100, 42, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(scores[1][1], 100, 62, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(scores[2][1], 100, 82, Graphics.TOP
					| Graphics.LEFT);

		} else if (mode == 1 || mode == 2) {
			graphics.drawImage(backgroundImage, -10, -20,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawImage( cardImage, 88, 72, Graphics.HCENTER
					| Graphics.VCENTER);

			// The three text lines sit at (144 - 3h)/2, (144 - h)/2 and (144 + h)/2. With font
			// height h = 12 that gives 54, 66 and 78, centred on y = 72 where the card is drawn.
			// In both modes, x uses the width of cardLabels[cursor][0].
			int lineSep = graphics.getFont().getHeight();
			int size = graphics.getFont().stringWidth(
					cardLabels[cursor][0]);
			graphics.setColor(0, 0, 0);

			if (mode == 1) {
				graphics.drawString(
						cardLabels[cardIndexes[cursor]][0],
						(176 - size) / 2, (144 - lineSep * 3) / 2,
						Graphics.TOP | Graphics.LEFT);

				graphics.drawString(
						cardLabels[cardIndexes[cursor]][1],
						(176 - size) / 2, (144 - lineSep) / 2, Graphics.TOP
								| Graphics.LEFT);

			} else {
				graphics.drawString(cardLabels[cursor][0],
						(176 - size) / 2, (144 - lineSep * 3) / 2,
						Graphics.TOP | Graphics.LEFT);

				graphics.drawString(cardLabels[cursor][1],
						(176 - size) / 2, (144 - lineSep) / 2, Graphics.TOP
								| Graphics.LEFT);

			}

			graphics.drawString("卡", (176 - size) / 2, (144 + lineSep) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
