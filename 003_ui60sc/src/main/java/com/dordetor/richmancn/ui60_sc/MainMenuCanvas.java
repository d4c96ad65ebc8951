/*
 * Runs the start-up sequence and a three-level main menu on a full-screen canvas, with screenState
 * as the one switch that both paint and keyPressed read. With a logo, a Timer calls advanceIntro
 * every two seconds: paint first draws a splash, then a white studio page, and after that each
 * tick bumps introStep so the two held images show in turn, until a key press at step 2 opens the
 * menu. Without a logo the constructor jumps straight to the menu. Menu choices either change
 * screenState and selection locally or hand control to the MIDlet.
 */
package com.dordetor.richmancn.ui60_sc;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends FullCanvas { 
	/**
	 * Intro position: 0 shows the studio page, 1 and 2 select images[introStep - 1], and 3 marks
	 * the intro as finished. Without a logo it is fixed at 1, which also picks images[0] as the
	 * menu background.
	 */
	private int introStep = 0;
	/**
	 * Set by paint once the studio page has been drawn. advanceIntro only counts ticks after that,
	 * so ticks that arrive before that paint are dropped.
	 */
	private boolean introDone = false;
	/**
	 * -1 means the splash is not yet drawn, 0 the intro pages, 1 the main menu, 2 the character
	 * choice, 3 the sound setting. Keys are handled only when it is above 0.
	 */
	private int screenState = -1;

	/**
	 * Turns a hex string into bytes, two characters per byte. An odd length throws, a pair
	 * starting with '-' throws, and a pair Integer.parseInt cannot read becomes 0, so "0aFF" gives
	 * {10, -1} after the cast to byte.
	 */
	private static byte[] hexToBytes(String hexStr) throws Exception {

		if ((hexStr.length() % 2) != 0) {
			throw new Exception("Must error");
		}

		byte[] data = new byte[hexStr.length() / 2];
		byte b;

		for (int i = 0; i < data.length; i++) {
			String byteStr = hexStr.substring((i * 2), (i * 2) + 2);
			if (byteStr.charAt(0) == '-') {
				throw new Exception("Invalid hex digit: " + byteStr.charAt(0));
			}

			try {
				b = (byte) Integer.parseInt(byteStr, 16);
			} catch (NumberFormatException nfe) {
				b = 0;
			}
			data[i] = b;
		}
		return data;
	}

	private final RichmanCnMIDlet midlet;

	/**
	 * Highlighted row of the current menu. Its range depends on screenState: 0-5 on the main menu,
	 * 0-2 on the character list, 1-2 on the sound menu, where row 0 is the heading.
	 */
	private int selection = 0;
	private Image[] images;

	private Timer introTimer = null;

	/**
	 * Runs on the Timer's thread. It only changes introStep and requests a repaint, leaving the
	 * drawing to paint.
	 */
	public void advanceIntro() {

		// 由计时器调用, 推进开场画面
		System.out.println("Status = " + screenState);

		if (introDone) {
			introStep++;
		}

		repaint();
	}

	String title;
	/**
	 * Set after a character is chosen so that later keys are ignored. Nothing in this class clears
	 * it.
	 */
	private boolean inputLocked = false;

	/**
	 * With needLogo, images[0] is the bundled logo loaded here and images[1] is the caller's
	 * image, and the timer starts ticking after one second; a failed load leaves images[0] null.
	 * Without needLogo the caller's image is the only picture and the canvas opens on the main
	 * menu.
	 */
	public MainMenuCanvas(RichmanCnMIDlet midlet, Image image, boolean needLogo,
			String title1) {
		this.midlet = midlet;
		title = title1;
		if (needLogo) {
			images = new Image[2];

			try { 

				images[1] = image;

				images[0] = Image.createImage("/res/image/gamecool.png");

			} catch (Exception e) {
			}

			introTimer = new Timer();
			introTimer.schedule(new TargetTimerTask(this), 1000, 2000);

		} else {
			images = new Image[1];
			images[0] = image;
			introStep = 1;
			screenState = 1;
		}
	}

	/**
	 * Menu keys are read only once screenState is above 0. During the intro a press does nothing
	 * until introStep reaches 2; that press opens the main menu and moves introStep to 3, so this
	 * check does not fire again.
	 */
	public void keyPressed(int k) {
		if (inputLocked) {
			return;
		}

		System.out.println(k); 
		if (screenState > 0) {
			switch (k) {
			case -6: // 软键 / 确认键
			case -5:
			case Canvas.KEY_NUM5:
				if (screenState == 1) { // 一级菜单
					switch (selection) {
					case 0:
						screenState = 2; // 二级菜单
						break;
					case 1:
						midlet.startOrRestore(3);
						break;
					case 2:
						midlet.showHighScores();
						break;
					case 3:
						screenState = 3;
						// Row 0 of the sound menu is its title, so the cursor starts on 1 (on) or
						// 2 (off) to match the current setting.
						selection = RichmanCnMIDlet.soundOn ? 1 : 2;
						break;
					case 4:
						midlet.showHelp();
						break;
					case 5:
						RichmanCnMIDlet.exitApp();
						break;
					}
				} else if (screenState == 2) { // 二级菜单
					// Rows 0-2 of the character list pass their own index here, while the main
					// menu's second row passes 3.
					midlet.startOrRestore(selection);
					inputLocked = true;
				} else if (screenState == 3) {
					RichmanCnMIDlet.soundOn = (selection == 1); 
					screenState = 1;
					selection = 0;
				}
				break;

			case -2: // 下方向键
			case Canvas.KEY_NUM8:
				if (screenState == 1) {
					selection++;
					if (selection > 5) {
						selection = 0;
					}
				} else if (screenState == 2) {
					selection++;
					if (selection > 2) {
						selection = 0;
					}
				} else if (screenState == 3) {
					// The sound menu has only two rows that can be chosen, so down and up both
					// just swap between 1 and 2.
					selection = (selection == 1) ? 2 : 1;
				}
				break;

			case -1: // 上方向键
			case Canvas.KEY_NUM2:
				if (screenState == 1) {
					selection--;
					if (selection < 0) {
						selection = 5;
					}
				} else if (screenState == 2) {
					selection--;
					if (selection < 0) {
						selection = 2;
					}
				} else if (screenState == 3) {
					selection = (selection == 1) ? 2 : 1;
				}
				break;

			}
			repaint();
		}

		if (introStep < 2) { 
			return;
		}

		if (introStep == 2) { 
			screenState = 1;
			introStep++;
			repaint();
		}

	}

	/**
	 * paint also advances state. The first call draws the splash and moves screenState to 0, and
	 * drawing the studio page sets introDone, so the intro depends on paint running.
	 */
	public void paint(Graphics g) {

		if (screenState == -1) {
			try {
				g.drawImage(Image.createImage("/res/image/mont60.png"), getWidth() / 2,
						getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			} catch (Exception e) {
			}

			screenState = 0;
		} else if (screenState == 0) {
			System.out.println("index = " + introStep);
			if (introStep > 0) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, getWidth(), getHeight());

			} else {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, getWidth(), getHeight());

				try {
					System.out.println("draw dordetor");
					g.drawImage(Image.createImage("/res/image/bbox(60).png"),
							0, 0, Graphics.TOP | Graphics.LEFT);

					g.drawImage(Image.createImage("/res/image/dordetor.png"),
							getWidth() / 2, getHeight() / 2, Graphics.VCENTER
									| Graphics.HCENTER);

					introDone = true;

				} catch (Exception e) {
				}

			}

			if (introStep > 0) {
				g.drawImage(images[introStep - 1], getWidth() / 2,
						getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}

			if (introStep == 2) {
				if (introTimer != null) {
					// Showing the second image ends the timed part of the intro; from here only a
					// key press moves on.
					introTimer.cancel();
					introTimer = null;
				}
			}

		} else if (screenState == 1) {

			// introStep equals 1 only when no logo was given, because the intro leaves it at 3. So
			// this shows the caller's image in both cases: images[0] with no logo, images[1] after
			// the logo intro.
			if (introStep != 1) {
				g.drawImage(images[1], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			} else {
				g.drawImage(images[0], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			}

			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE));

			final String[] items0 = { "新游戏", "继续游戏", "最高记录", "设定", "说明", "离开" };

			// Widths are held in byte, so after the casts they range from -128 to 127.
			byte maxWidth0 = 0;
			for (byte j = 0; j < items0.length; j++) {
				maxWidth0 = (byte) Math.max(maxWidth0,
						g.getFont().stringWidth(items0[j]));
			}

			// Rows form a block maxWidth0 + 10 wide, centred, stacked with a pitch of font height
			// + 3 and ending 15 px above the bottom. With height 208, font height 20 and six rows,
			// y0 = 208 - 6 * 23 - 15 = 55.
			byte x0 = (byte) ((getWidth() - (maxWidth0 + 10)) / 2);
			byte y0 = (byte) (getHeight() - items0.length
					* (g.getFont().getHeight() + 3) - 15);
			for (byte j = 0; j < items0.length; j++) {
				if (selection == j) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0x000000);
				}
				// The highlighted row gets a blue fill and the others black, each with a yellow
				// outline. The white text is centred on the screen rather than in the box.
				g.fillRect(x0, y0 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth0, g.getFont().getHeight());
				g.setColor(0xffff00);
				g.drawRect(x0, y0 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth0, g.getFont().getHeight());

				g.setColor(0xffffff);
				g.drawString(items0[j], (getWidth() - g.getFont().stringWidth(
						items0[j])) / 2, y0 + j
						* (g.getFont().getHeight() + 3) + 1, Graphics.TOP
						| Graphics.LEFT);
			}

		} else if (screenState == 2) {
			if (introStep != 1) {
				g.drawImage(images[1], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			} else {
				g.drawImage(images[0], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE));

			final String[] items1 = { "孙小美", "阿土伯", "钱夫人" };

			byte maxWidth1 = 0;
			for (byte j = 0; j < items1.length; j++) {
				maxWidth1 = (byte) Math.max(maxWidth1,
						g.getFont().stringWidth(items1[j]));
			}

			byte x1 = (byte) ((getWidth() - (maxWidth1 + 10)) / 2);
			// Same layout as the main menu, but the block ends 50 px above the bottom.
			byte y1 = (byte) (getHeight() - items1.length
					* (g.getFont().getHeight() + 3) - 50);
			for (byte j = 0; j < items1.length; j++) {
				if (selection == j) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0x000000);
				}
				g.fillRect(x1, y1 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth1, g.getFont().getHeight());
				g.setColor(0xffff00);
				g.drawRect(x1, y1 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth1, g.getFont().getHeight());

				g.setColor(0xffffff);
				g.drawString(items1[j], (getWidth() - g.getFont().stringWidth(
						items1[j])) / 2, y1 + j
						* (g.getFont().getHeight() + 3) + 1, Graphics.TOP
						| Graphics.LEFT);
			}

		}

		// This test stands outside the else-if chain above, but screenState holds a single value,
		// so only one menu is drawn per call.
		if (screenState == 3) {
			if (introStep != 1) {
				g.drawImage(images[1], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			} else {
				g.drawImage(images[0], 88, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE));

			// Row 0 is the heading and is never highlighted, since selection stays at 1 or 2 in
			// this state.
			final String[] items2 = { "声音设定", "开", "关" };

			byte maxWidth2 = 0;
			for (byte j = 0; j < items2.length; j++) {
				maxWidth2 = (byte) Math.max(maxWidth2,
						g.getFont().stringWidth(items2[j]));
			}

			byte x2 = (byte) ((getWidth() - (maxWidth2 + 10)) / 2);
			byte y2 = (byte) (getHeight() - items2.length
					* (g.getFont().getHeight() + 3) - 50);
			for (byte j = 0; j < items2.length; j++) {
				if (selection == j) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0x000000);
				}
				g.fillRect(x2, y2 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth2, g.getFont().getHeight());
				g.setColor(0xffff00);
				g.drawRect(x2, y2 + j * (g.getFont().getHeight() + 3), 10
						+ maxWidth2, g.getFont().getHeight());

				g.setColor(0xffffff);
				g.drawString(items2[j], (getWidth() - g.getFont().stringWidth(
						items2[j])) / 2, y2 + j
						* (g.getFont().getHeight() + 3) + 1, Graphics.TOP
						| Graphics.LEFT);
			}

		}
	}
}
