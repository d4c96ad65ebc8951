/*
 * Runs the start-up sequence and the main menu as one full-screen state machine held in screen.
 * Values -1, 0 and 1 are splash images, 2 is the bare menu background, 3 the main menu, 4
 * character choice, 5 the sound setting, and 6 a loading notice. With logo set, a repeating Timer
 * steps through the splashes via RefreshTask and advanceScreen, and painting screen 2 cancels it;
 * without logo the canvas opens on the main menu. keyPressed changes screen and cursor and then
 * repaints, while choices that leave the menu hand control to the MIDlet and drop the background
 * image.
 */
package com.dordetor.richmancn.ui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {

	// menu
	private String[] mainItems = { "新游戏", "继续游戏", "最高记录", "设定", "说明", "离开" };
	/**
	 * Per-item text x keeps each label inside its box starting at mainMenuX. Item tops are 14
	 * pixels apart while each outlined box is 12 high, leaving a one-pixel gap.
	 */
	private int[] mainLabelX = { 40 + 6, 40, 40, 40 + 12, 40 + 12, 40 + 12 };
	private int[] mainItemY = { 39, 53, 67, 81, 95, 109 };

	private String[] characterNames = { "孙小美", "阿土伯", "钱夫人" };
	private int[] characterLabelX = { 40 + 6, 40 + 6, 40 + 6 };
	private int[] characterItemY = { 53, 67, 81 };

	/**
	 * Index 0 is a heading; on screen 5 only 1 (on) and 2 (off) are ever selected.
	 */
	private String[] soundItems = { "声音设定", "开", "关" };
	private int[] soundLabelX = { 40, 40 + 18, 40 + 18 };
	private int[] soundItemY = { 53, 67, 81 };

	private final RichmanCnMIDlet midlet;
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	private int screen; 
	String title;

	// main
	private int mainMenuX;
	private int mainMenuWidth;
	private int mainItemHeight;

	private int soundMenuX;
	private int soundMenuWidth;
	private int soundItemHeight;

	private Timer timer;
	/**
	 * When set, the next paint of screens 3 to 5 redraws the background first; otherwise only the
	 * menu boxes are drawn over the previous frame.
	 */
	boolean needsRedraw;
	private int characterMenuX;
	private int characterMenuWidth;
	private int characterItemHeight;
	private Image background ;

	/**
	 * Highlighted item index within whichever menu screen is showing.
	 */
	private int cursor;
	private boolean loading;

	public MenuCanvas(RichmanCnMIDlet midlet, Image canvas, boolean logo) {
		background = null;
		loading = false;
		needsRedraw = true;
		screen = -1;
		cursor = 0;
		timer = null;
		this.midlet = midlet;
		width = getWidth();
		height = getHeight();
		centerX = width >> 1;
		centerY = height>> 1;
		mainMenuX = 40 - 5;
		mainMenuWidth = 58;
		mainItemHeight = 12;

		characterMenuX = 41;
		characterMenuWidth = 46;
		characterItemHeight = 12;

		soundMenuX = 40 - 5;
		soundMenuWidth = 58;
		soundItemHeight = 12;
		if (logo) {
			timer = new Timer();
			// The first tick at 1 s moves -1 to 0, then a tick every 2 s gives 1 at 3 s and 2 at 5
			// s, where paint stops the timer.
			timer.schedule(new RefreshTask(this), 1000, 2000);
		} else {
			// Skips the splashes and opens straight on the main menu.
			screen = 3;
		}
		background = canvas;
	}

	public void advanceScreen() {
		screen++;
		repaint();
	}

	private Image loadResource(String name) {
		Image image = null;
		try {
			image = Image.createImage("/res/" + name);
		} catch (Exception ex) {
		}
		return image;
	}

	public void keyPressed(int keyCode) {
		// Set once a new or saved game starts loading, so later keys are ignored.
		if (loading) {
			return;
		}
		System.out.println(keyCode);
		// Screen 1 matches no branch below, so keys only take effect from screen 2 on.
		if (screen > 0) {
			switch (keyCode) {
			case -10:
			case -6:
			case KEY_NUM5:
				// 确定
				if (screen == 2) {
					screen = 3;
					cursor = 0;
					needsRedraw = true;
				} else if (screen == 3) {
					switch (cursor) {
					case 0:
						// 新游戏
						screen = 4;
						needsRedraw = true;
						break;
					case 1:
						// 继续游戏
						screen = 6;
						loading = true;
						// serviceRepaints paints the loading notice, which still needs background,
						// before the image is released and the game starts.
						repaint();
						serviceRepaints();
						background = null;
						// 3 asks the MIDlet to resume a game; screen 4 passes a character index of
						// 0 to 2 instead.
						midlet.startOrResume(3);
						break;
					case 2:
						background = null;
						midlet.showScoreBoard();
						break;
					case 3:
						// 声音设定
						screen = 5;
						// The cursor opens on the current setting: 1 for on, 2 for off.
						cursor = RichmanCnMIDlet.soundOn ? 1 : 2;
						needsRedraw = true;
						break;
					case 4:
						background = null;
						midlet.showAbout();
						break;
					case 5:
						// 离开
						RichmanCnMIDlet.exitApp();
						break;
					}
				} else if (screen == 4) {
					// 载入游戏
					screen = 6;
					loading = true;
					// Same order as for continuing: show the loading notice, then release the
					// background before the MIDlet takes over.
					repaint();
					serviceRepaints();
					background = null;
					midlet.startOrResume(cursor);
				} else if (screen == 5) {
					// 保存声音设定
					RichmanCnMIDlet.soundOn = (cursor == 1);
					screen = 3;
					cursor = 0;
				}
				break;
			case -7:
				// 返回
				if (screen == 3) {
					screen = 2;
				} else if (screen == 4) {
					screen = 3;
				} else if (screen == 5) {
					screen = 3;
				}
				break;
			case -2:
			case KEY_NUM8:
				// 下
				if (screen == 2) {
					screen = 3;
					cursor = 0;
				} else if (screen == 3) {

					cursor = cursor == 5 ? 0 : cursor + 1;
				} else if (screen == 4) {
					cursor = cursor == 2 ? 0 : cursor + 1;
				} else if (screen == 5) {
					// Toggles between 1 and 2, skipping the heading at 0.
					cursor = cursor == 1 ? 2 : 1;
				}
				break;
			case -1:
			case KEY_NUM2:
				// 上
				if (screen == 2) {
					screen = 3;
					cursor = 1;
				}
				if (screen == 2) {
					screen = 3;
				}
				if (screen == 3) {
					cursor = cursor == 0 ? 5 : cursor - 1;
				} else if (screen == 4) {
					cursor = cursor == 0 ? 2 : cursor - 1;
				} else if (screen == 5) {
					cursor = cursor == 1 ? 2 : 1;
				}
				break;
			}
			repaint();
		}
	}

	public void paint(Graphics g) {
		// 设置画笔颜色
		g.setColor(255, 255, 255);
		if (screen == -1) {
		// 首先画带action的logo
			g.fillRect(0,0,width,height);
			// Splash images are loaded from /res again on every paint of their screen.
			g.drawImage(loadResource("moto40.png"), centerX, centerY,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (screen == 0) {
			//	画 logo
			g.fillRect(0,0,width,height);
			g.drawImage(loadResource("bbox(40).png"), 0, 0, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(loadResource("dordetor.png"), centerX, centerY,
					Graphics.HCENTER | Graphics.VCENTER);
		
		} else if (screen == 1) {
			
			g.fillRect(0,0,width,height);
			g.drawImage(loadResource("gamecool.png"), centerX, centerY,
					Graphics.HCENTER | Graphics.VCENTER);
		}else if (screen == 2) {
			// 画 menu背景
			g.drawImage(background, centerX, centerY, Graphics.HCENTER
					| Graphics.VCENTER);
			// Painting screen 2 is what stops the splash timer, so no later ticks call
			// advanceScreen.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		
		} else {
			// 游戏菜单
			if (screen == 3) {

				if (needsRedraw) {
					// 画背景
					g.drawImage(background, centerX, centerY, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				needsRedraw = false;
				Font font = Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(font);
				// The selected item gets a blue fill and the rest black, each with a yellow
				// outline and a white label.
				for (int i = 0; i < mainItems.length; i++) {
					if (cursor == i) {
						g.setColor(0x00, 0x00, 0xff);
					} else {
						g.setColor(0x00, 0x00, 0x00);
					}
					g.fillRect(mainMenuX, mainItemY[i], mainMenuWidth,
							mainItemHeight);
					g.setColor(0xff, 0xff, 0x00);
					g.drawRect(mainMenuX, mainItemY[i], mainMenuWidth,
							mainItemHeight);
					g.setColor(0xff, 0xff, 0xff);
					g.drawString(mainItems[i], mainLabelX[i], mainItemY[i] + 1,
							Graphics.TOP | Graphics.LEFT);
				}
			} else if (screen == 4) {
				// 画人物菜单
				if (needsRedraw) {
					// 画背景
					g.drawImage(background, centerX, centerY, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				needsRedraw = false;
				// 使用小字体
				Font font = Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(font);
				// 画人物
				for (int i = 0; i < characterNames.length; i++) {
					if (cursor == i) {
						g.setColor(0x00, 0x00, 0xff);
					} else {
						g.setColor(0x00, 0x00, 0x00);
					}
					g.fillRect(characterMenuX, characterItemY[i],
							characterMenuWidth, characterItemHeight);
					g.setColor(0xff, 0xff, 0x01);
					g.drawRect(characterMenuX, characterItemY[i],
							characterMenuWidth, characterItemHeight);
					g.setColor(0xff, 0xff, 0xff);
					g.drawString(characterNames[i], characterLabelX[i],
							characterItemY[i] + 1, Graphics.TOP | Graphics.LEFT);
				}
			} else if (screen == 5) {
				if (needsRedraw) {
					// 画背景
					g.drawImage(background, centerX, centerY, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				needsRedraw = false;
				// 使用小字体
				Font font = Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(font);
				// 设定声音
				for (int i = 0; i < soundItems.length; i++) {
					if (cursor == i) {
						g.setColor(0x00, 0x00, 0xff);
					} else {
						g.setColor(0x00, 0x00, 0x00);
					}
					g.fillRect(soundMenuX, soundItemY[i], soundMenuWidth,
							soundItemHeight);
					g.setColor(0xff, 0xff, 0x01);
					g.drawRect(soundMenuX, soundItemY[i], soundMenuWidth,
							soundItemHeight);
					g.setColor(0xff, 0xff, 0xff);
					g.drawString(soundItems[i], soundLabelX[i],
							soundItemY[i] + 1, Graphics.TOP | Graphics.LEFT);
				}
			} else if (screen == 6) {
				// 绘制等待画面
				g.drawImage(background, centerX, centerY, Graphics.HCENTER
						| Graphics.VCENTER);
				// 使用小字体
				Font font = Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(font);
				g.setColor(0x00, 0x00, 0x00);
				g.fillRect(38, 56, 53, 13);
				g.setColor(0xff, 0xff, 0x01);
				g.drawRect(38, 56, 53, 13);
				g.setColor(0xff, 0xff, 0xff);
				g.drawString("载入中", 45, 57, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

}
