/*
 * Draws one of four fixed 128-pixel-wide screens chosen by mode: 0 is the top-three score table, 1
 * picks a card from the player's hand, 2 announces a card just received, and 3 gives the
 * end-of-game verdict. Every constructor chains into the two-argument one, which attaches a
 * soft-key command for modes 0 and 3. The card constructors then either add commands for an
 * interactive pick or start a Timer whose RefreshTask calls confirm two seconds later. Both user
 * commands and timer confirmations end by handing control back to the MIDlet, while keyPressed
 * moves selectedIndex only during an interactive mode 1 pick.
 */
package com.dordetor.richmancn.ui;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardCanvas extends Canvas implements CommandListener {

	int mode;
	private Image cardImage;
	int rank;
	/**
	 * Hand of card ids. A slot value of 0x10 marks an empty slot, and keyPressed assumes at least
	 * five slots. Any other value indexes cardNames, so it must lie in 0 to 7.
	 */
	int[] cardIds;
	/**
	 * In mode 1 this is a slot index into cardIds; in mode 2 it is the card id itself, used
	 * directly as the cardNames row.
	 */
	int selectedIndex;
	private Image headImage;
	/**
	 * Rows of {name, moves}. Mode 0 paint reads rows 0 to 2, so at least three rows of two strings
	 * are required.
	 */
	String[][] records;
	// 卡片名称
	private String[][] cardNames = { { "抢", "夺" }, { "均", "富" }, { "购", "地" },
			{ "免", "罪" }, { "怪", "兽" }, { "天", "使" }, { "冬", "眠" }, { "现", "金" } };

	private Timer timer;
	/**
	 * True when a timer drives confirm; commandAction and keyPressed then ignore all input.
	 */
	boolean autoClose;
	RichmanCnMIDlet midlet = null;

	public CardCanvas(RichmanCnMIDlet midlet, int mode) {
		this.midlet = midlet;
		this.mode = mode;
		if (mode == 0) {
			setCommandListener(this);
			addCommand(new Command("返回", Command.BACK, 1));
		} else if (mode == 3) {
			setCommandListener(this);
			addCommand(new Command("继续", Command.OK, 1));
		}
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, int rank) {
		// 成绩评定
		this(midlet, mode);
		this.rank = rank;
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, String[][] records,
			int rank) {
		// 成绩评定
		this(midlet, mode);
		this.records = records;
		this.rank = rank;
		headImage = loadResource("head.png");
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, String[][] records) {
		this(midlet, mode);
		this.records = records;
		headImage = loadResource("head.png");
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, int[] cards,
			Image bgImage) {
		// Interactive pick: it starts at slot 0 with no timer, so in mode 1 it receives the use,
		// help and back commands.
		this(midlet, mode, 0, bgImage, false);
		this.cardIds = cards;
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, int[] cards,
			int cardIdx, Image bgImage) {
		// Timed variant: autoClose becomes true and confirm runs after 2000 ms using the given
		// index.
		this(midlet, mode, cardIdx, bgImage, true);
		this.cardIds = cards;
	}

	public CardCanvas(RichmanCnMIDlet midlet, int mode, int cardIdx,
			Image bgImage, boolean timed) {
		this(midlet, mode);
		selectedIndex = cardIdx;
		cardImage = bgImage;
		autoClose = timed;
		// Mode 2 always takes the timer branch whatever timed says, so a received-card screen
		// closes by itself.
		if (!timed && mode != 2) {
			setCommandListener(this);
			if (mode == 1) {
				addCommand(new Command("使用卡片", Command.OK, 1));
				addCommand(new Command("卡片说明", Command.HELP, 1));
				addCommand(new Command("返回", Command.BACK, 1));
			} else if (mode == 2) {
				addCommand(new Command("确定", Command.OK, 1));
			}
		} else {
			timer = new Timer();
			// One-shot task; RefreshTask.run calls confirm, and confirm cancels this timer.
			timer.schedule(new RefreshTask(this), 2000);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (autoClose) {
			return;
		}
		int type = c.getCommandType();
		if (mode == 0) {
			// 最高记录
			if (type == Command.BACK) {
				headImage = null;
				midlet.showMenu(false);

			}
		} else if (mode == 1) {
			// 选择卡片
			cardImage = null;
			if (type == Command.OK) {
				// 使用卡片
				midlet.resumeGame(cardIds[selectedIndex]);
			} else if (type == Command.HELP) {
				// 卡片说明
				midlet.showCardInfo(cardIds[selectedIndex]);
			} else if (type == Command.BACK) {
				midlet.showGameScreen();
			}
		} else if (mode == 3) {
			// end game scores
			if (type == Command.OK) {
				midlet.showScores(rank);
			}
		}
	}

	/**
	 * Draws text centered on x 64 inside a white box with a one-pixel black border, the outer box
	 * 16 pixels tall and the inner one 14. For a 40-pixel string the outer box starts at x 41 and
	 * is 46 wide, the inner box starts at 42 and is 44 wide, and the baseline sits at y 15.
	 */
	private void drawBanner(Graphics g, String text) {
		// 绘制标题区域
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);
		int stringWidth = g.getFont().stringWidth(text);
		int cx = 64, cy = 10;
		int margin = 2;
		g.setColor(0, 0, 0);
		g.fillRect(cx - (stringWidth / 2 + margin) - 1, cy - 7, stringWidth
				+ (margin << 1) + 2, 16);
		g.setColor(255, 255, 255);
		g.fillRect(cx - (stringWidth / 2 + margin), cy - 6, stringWidth
				+ (margin << 1), 14);
		g.setColor(255, 128, 0);
		g.drawString(text, cx, cy + 5, Graphics.HCENTER | Graphics.BASELINE);

	}

	void confirm() {
		// Cancelling first stops the Timer thread; modes 0 and 3 fall through to default and only
		// cancel.
		timer.cancel();
		switch (mode) {
		case 1:
			midlet.resumeGame(cardIds[selectedIndex]);
			break;
		case 2:
			midlet.showBoard();
			break;
		default:
			break;
		}
	}

	/**
	 * Crops a 16x16 face from headImage, a strip of faces stacked vertically: drawing it shifted
	 * up by 0, 16 or 32 pixels picks the row. Any other name leaves the new mutable image all
	 * white, since MIDP creates it filled with white.
	 */
	private Image createAvatar(String nickName) {
		Image image = Image.createImage(16, 16);
		Graphics g = image.getGraphics();

		// 钱夫人、阿土伯、孙小美
		if (nickName.equals("钱夫人")) {
			g.drawImage(headImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (nickName.equals("阿土伯")) {
			g.drawImage(headImage, 0, -16, Graphics.TOP | Graphics.LEFT);
		} else if (nickName.equals("孙小美")) {
			g.drawImage(headImage, 0, -32, Graphics.TOP | Graphics.LEFT);
		}
		return image;
	}

	private Image loadResource(String fileName) {
		try {
			// Any load failure, such as a missing file, makes this return null.
			return Image.createImage("/res/" + fileName);
		} catch (Exception ex) {
		}
		return null;
	}

	public void keyPressed(int keyCode) {
		if (autoClose) {
			return;
		}
		if (mode != 1) {
			return;
		}

		// 选择卡片, 遇到空位 (0x10) 则回绕
		switch (getGameAction(keyCode)) {
		case LEFT:
			selectedIndex--;
			// Stepping left from slot 0 wraps to the last filled slot: the loop walks forward
			// while the next slot is not 0x10, capped at 4. For ids {3, 5, 0x10, ...} it goes -1,
			// 0, 1 and stops at 1; with five filled slots it ends at 4.
			if (selectedIndex == -1) {
				while (selectedIndex < 4 && cardIds[selectedIndex + 1] != 0x10) {
					selectedIndex++;
				}
			}
			break;

		case RIGHT:
			selectedIndex++;
			// The bound check comes first, so cardIds[5] is never read; moving onto an empty slot
			// wraps back to 0.
			if (selectedIndex == 5 || cardIds[selectedIndex] == 0x10) {
				selectedIndex = 0;
			}
			break;
		}
		// serviceRepaints blocks until the new selection has been painted.
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		switch (mode) {
		case 0:
			// 最高记录
			g.setColor(252, 150, 44);
			g.fillRect(0, 0, 128, 128);
			g.setColor(252, 110, 4);
			g.fillRect(0, 20, 128, 16);
			// draw scores
			// 高亮本次名次所在行
			if (rank > 0) {
				g.setColor(255, 255, 0);
				if (rank == 1) {
					g.fillRect(0, 40, 128, 16);

				} else if (rank == 2) {
					g.fillRect(0, 60, 128, 16);

				} else if (rank == 3) {
					g.fillRect(0, 80, 128, 16);

				}
			}

			g.setColor(0, 0, 128);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			// 名次
			g.setColor(255, 255, 255);
			g.drawString("名次", 4, 22, Graphics.TOP | Graphics.LEFT);
			g.drawString("玩家", 48, 22, Graphics.TOP | Graphics.LEFT);
			g.drawString("移动", 95, 22, Graphics.TOP | Graphics.LEFT);

			g.setColor(0, 0, 0);
			g.drawString("最高记录", 40, 3, Graphics.TOP | Graphics.LEFT);
			// Row text sits 2 pixels below the top of each band; the avatars go in at x 71,
			// between the name and move columns.
			g.drawString("1", 8, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString("2", 8, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString("3", 8, 82, Graphics.TOP | Graphics.LEFT);
			// 姓名
			g.drawString(records[0][0], 35, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString(records[1][0], 35, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString(records[2][0], 35, 82, Graphics.TOP | Graphics.LEFT);
			// 移动步数
			g.drawString(records[0][1], 100, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString(records[1][1], 100, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString(records[2][1], 100, 82, Graphics.TOP | Graphics.LEFT);
			// 绘制头像
			g.drawImage(createAvatar(records[0][0]), 71, 40, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(createAvatar(records[1][0]), 71, 60, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(createAvatar(records[2][0]), 71, 80, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 1:
		case 2:
			// 画背景图片
			g.drawImage(cardImage, -10, -20, Graphics.TOP | Graphics.LEFT);
			// 画纸片的框框
			g.setColor(255, 255, 204);
			g.fillRect(39, 22, 50, 60);
			// gold
			g.setColor(255, 255, 0);
			// Two nested outlines one pixel apart give the 50x60 card face a double gold border.
			g.drawRect(39, 22, 49, 59);
			g.setColor(255, 204, 0);
			g.drawRect(40, 23, 47, 57);
			// Only an interactive pick shows the banner and arrows; timed mode 1 draws no banner
			// at all.
			if (autoClose || mode != 1) {
				if (mode == 2) {
					drawBanner(g, "您获得卡片");
				}
			} else {
				drawBanner(g, "选择卡片");
				// 绘制箭头
				g.setColor(255, 128, 0);
				int y1 = 52;
				// Each pass draws one column of two triangles centered on y 52. The left one
				// widens from a point at x 45 to 9 pixels at x 49, so it points left; the right
				// one narrows from 9 pixels at x 78 to a point at x 82, so it points right.
				for (int i = 0; i < 5; i++) {
					g.drawLine(45 + i, y1 - i, 45 + i, y1 + i);
					g.drawLine(78 + i, y1 - (4 - i), 78 + i, y1 + (4 - i));
				}
			}
			// 绘制文字
			g.setColor(0, 0, 200);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			int fontHeight = g.getFont().getHeight();
			// The width of one name character centers the column on x 64. The three lines start at
			// (104-3h)/2, (104-h)/2 and (104+h)/2, one font height apart, so the block is centered
			// on y 52 like the arrows; with h 16 they sit at 28, 44 and 60.
			int fontWidth = g.getFont().stringWidth(
					cardNames[selectedIndex][0]);
			if (mode == 1) {
				// Mode 1 shows the card id stored in the selected slot, while mode 2 below uses
				// selectedIndex itself as the id.
				g.drawString(cardNames[cardIds[selectedIndex]][0],
						(128 - fontWidth) / 2, (104 - (fontHeight * 3)) / 2,
						Graphics.TOP | Graphics.LEFT);
				g.drawString(cardNames[cardIds[selectedIndex]][1],
						(128 - fontWidth) / 2, (104 - fontHeight) / 2,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(cardNames[selectedIndex][0], (128 - fontWidth) / 2,
						(104 - (fontHeight * 3)) / 2, Graphics.TOP
								| Graphics.LEFT);
				g.drawString(cardNames[selectedIndex][1], (128 - fontWidth) / 2,
						(104 - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("卡", (128 - fontWidth) / 2, (104 + fontHeight) / 2,
					Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			// 游戏结束
			g.setColor(252, 150, 44);
			g.fillRect(0, 0, 128, 128);
			// shadow
			g.setColor(252, 110, 4);
			// The shadow is the same box offset 3 pixels down and right; the white box drawn next
			// covers all of it except that edge.
			g.fillRoundRect(13, 13, 108, 76, 8, 8);
			// 填充背景
			g.setColor(255, 255, 255);
			g.fillRoundRect(10, 10, 108, 76, 8, 8);
			g.setColor(0, 0, 0);
			g.drawRoundRect(10, 10, 108, 76, 8, 8);

			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			// A positive rank means the score entered the table; the two messages start at
			// different heights so each sits within the box.
			if (rank > 0) {
				g.drawString("恭喜您,您的成绩挤", 15, 33 + 0, Graphics.TOP | Graphics.LEFT);
				g.drawString("进排名!", 15, 33 + 18, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("很抱歉,您的成绩未", 15, 24 + 0, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("能挤进排名,请再接", 15, 24 + 18, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("再励!", 15, 24 + 36, Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
	}
}
