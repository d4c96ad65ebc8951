/*
 * Runs the start-up sequence and the front menus on one full-screen canvas, steered by the state
 * number. A Timer with a TickTask calls tick to step through the splash screens until the
 * press-key screen, whose paint cancels the timer. After that, keyPressed alone changes state,
 * selection and needsBackground, then repaints. The main menu leads to player choice or the sound
 * setting, or hands off to the MIDlet for a new or saved game, rankings, help or exit, dropping
 * titleImage before it goes.
 */
package com.dordetor.richmancn.ui40_sc;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
    private final RichmanCnMIDlet game;
    private Timer timer = null;
    /**
     * Title picture drawn behind the menus; set to null when leaving for another screen.
     */
    private Image titleImage = null;

    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;

    private String[] menuItems = {"新游戏", "继续游戏", "最高记录",
                                  "设定", "说明", "离开"};
    /**
     * Per-item text x, so each label sits inside the 58-px box starting at menuX 35; rows are 19
     * px apart and boxes are 12 px tall.
     */
    private int[] menuTextX = {46, 40, 40, 52, 52, 52};
    private int[] menuItemY = {14, 33, 52, 71, 90, 109};
    private int menuX;
    private int menuWidth;
    private int menuHeight;

    /**
     * Order matters: the selected index 0 to 2 is passed to startGame.
     */
    private String[] playerNames = {"孙小美", "阿土伯", "钱夫人"};
    private int[] nameTextX = {46, 46, 46};
    private int[] nameY = {33, 52, 71};
    private int nameX;
    private int nameWidth;
    private int nameHeight;

    /**
     * Entry 0 is a heading; only 1 (on) and 2 (off) can be selected.
     */
    private String[] soundOptions = {"声音设定", "开", "关"};
    private int[] soundTextX = {40, 58, 58};
    private int[] soundY = {33, 52, 71};
    private int soundX;
    private int soundWidth;
    private int soundHeight;

    /**
     * Highlighted row of the current list; its range depends on state: 0–5 in the menu, 0–2 for
     * players, 1–2 for sound.
     */
    private int selection;
    /**
     * When true, the next paint redraws titleImage first; the menu states clear it after one
     * paint, and later repaints only redraw the boxes over the previous frame.
     */
    boolean needsBackground = true;
    private boolean locked;
    private int ticks;

    /*  states:
    -1: moto display
    0: dordetor logo
    1: gamecool logo
    2: pushing key
    3: main menu
    4: choose player
    5: sound setting

    6: initializing game
     */
    private int state = -1;

    String text;

    /**
     * When autoHide is set, ticks fire at 1000 ms and then every 2000 ms, each adding one to state.
     * It goes -1 → 0 → 1 → 2, reaching 2 at 5000 ms. Without autoHide the canvas opens straight on
     * the main menu.
     */
    public MenuCanvas(RichmanCnMIDlet game, Image bg, boolean autoHide) {
        selection = 0;
        locked = false; ticks = 0;
        this.game = game;
        this.text = text;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.centerX = screenWidth/2;
        this.centerY = screenHeight/2;

        this.menuX = 35;
        this.menuWidth = 58;
        this.menuHeight = 12;

        this.nameX = 41;
        this.nameWidth = 46;
        this.nameHeight = 12;

        this.soundX = 35;
        this.soundWidth = 58;
        this.soundHeight = 12;

        if (autoHide) {
            this.timer = new Timer();
            this.timer.schedule(new TickTask(this), 1000, 2000);
        } else {
            state = 3;
        }

        this.titleImage = bg;
    }

    /**
     * Called from the Timer thread; each call moves to the next splash screen and requests a
     * repaint.
     */
    public void tick() {
        state++;
        repaint();
    }

    /**
     * Reads from /res/ in the JAR and returns null on failure; the splash states call it on every
     * paint, so each repaint reloads the picture.
     */
    private Image loadImage(String file) {
        try {
            return Image.createImage("/res/" + file);
        } catch (Exception e) {
            return null;
        }
    }

    public void paint(Graphics gr) {
        System.out.println("gs= " +state);
        gr.setColor(255,255,255);
        if (state == -1) { // moto
            gr.fillRect(0, 0, screenWidth, screenHeight);
            gr.drawImage(loadImage("moto40.png"), centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
        } else if (state == 0) { // logo
            gr.fillRect(0, 0, screenWidth, screenHeight);
            gr.drawImage(loadImage("bbox(40).png"), 0, 0,
                         Graphics.TOP|Graphics.LEFT);
            gr.drawImage(loadImage("dordetor.png"), centerX, centerY,
                         Graphics.HCENTER|Graphics.VCENTER);
        } else if (state == 1) {
            gr.fillRect(0, 0, screenWidth, screenHeight);
            gr.drawImage(loadImage("gamecool.png"), centerX, centerY,
                         Graphics.HCENTER|Graphics.VCENTER);
        } else if (state == 2) { // pusing key
            // soundOn is set in the sound screen. Play is called on every paint of state 2.
            if (RichmanCnMIDlet.soundOn)
                RichmanCanvas.audio.play();

            gr.drawImage(titleImage, centerX, centerY, Graphics.HCENTER |
                         Graphics.VCENTER);

            gr.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

            gr.setColor(0, 0, 0);
            gr.fillRect(38, 101, 53, 13);

            gr.setColor(255, 255, 1);
            gr.drawRect(38, 101, 53, 13);

            gr.setColor(255, 255, 255);
            gr.drawString("按5开始", 45, 102, Graphics.TOP|Graphics.LEFT);

            // Cancelling here stops the ticks once the press-key screen shows, so state rests at 2
            // until a key moves it.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (state == 3) { // main menu

            if (needsBackground) {
                gr.drawImage(titleImage, centerX, centerY,
                             Graphics.HCENTER | Graphics.VCENTER);
            }
            needsBackground = false;

            gr.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // The selected row gets a blue fill and the others black; all get a yellow outline and
            // white text.
            for (byte i = 0; i < menuItems.length; i++) {
                if (selection == i) {
                    gr.setColor(0, 0, 255);
                } else {
                    gr.setColor(0, 0, 0);
                }
                gr.fillRect(menuX, menuItemY[i], menuWidth, menuHeight);

                gr.setColor(255, 255, 0);
                gr.drawRect(menuX, menuItemY[i], menuWidth, menuHeight);

                gr.setColor(255, 255, 255);
                gr.drawString(menuItems[i], menuTextX[i], menuItemY[i]+1,
                              Graphics.TOP|Graphics.LEFT);
            }
        } else if (state == 4) { // choose player
            if (needsBackground) {
                gr.drawImage(titleImage, centerX, centerY,
                     Graphics.HCENTER | Graphics.VCENTER);
            }
            needsBackground = false;

            gr.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            for (byte i = 0; i < playerNames.length; i++) {
                if (selection == i) {
                    gr.setColor(0, 0, 255);
                } else {
                    gr.setColor(0, 0, 0);
                }
                gr.fillRect(nameX, nameY[i], nameWidth, nameHeight);

                gr.setColor(255, 255, 1);
                gr.drawRect(nameX, nameY[i], nameWidth, nameHeight);

                gr.setColor(255, 255, 255);
                gr.drawString(playerNames[i], nameTextX[i], nameY[i]+1,
                              Graphics.TOP|Graphics.LEFT);
            }
        } else if (state == 5) { // choose voice
            if (needsBackground) {
                gr.drawImage(titleImage, centerX, centerY,
                         Graphics.HCENTER | Graphics.VCENTER);
            }
            needsBackground = false;

            gr.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            for (byte i = 0; i < soundOptions.length; i++) {
                if (selection == i) {
                    gr.setColor(0, 0, 255);
                } else {
                    gr.setColor(0, 0, 0);
                }
                gr.fillRect(soundX, soundY[i], soundWidth, soundHeight);

                gr.setColor(255, 255, 1);
                gr.drawRect(soundX, soundY[i], soundWidth, soundHeight);

                gr.setColor(255, 255, 255);
                gr.drawString(soundOptions[i], soundTextX[i], soundY[i]+1,
                              Graphics.TOP|Graphics.LEFT);
            }
        } else if (state == 6) { // initing game
            // Drawn in full, since this screen is painted once just before loading starts.
            gr.drawImage(titleImage, centerX, centerY,
                         Graphics.HCENTER | Graphics.VCENTER);

            gr.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

            gr.setColor(0, 0, 0);
            gr.fillRect(38, 56, 53, 13);

            gr.setColor(255, 255, 1);
            gr.drawRect(38, 56, 53, 13);

            gr.setColor(255, 255, 255);
            gr.drawString("载入中", 45, 57, Graphics.TOP|Graphics.LEFT);
        }
    }

    public void keyPressed(int keyCode) {
        // Set once a new or saved game starts, so no key is handled while loading.
        if (locked) return;

        System.out.println(keyCode);

        // Keys are ignored during the first two splash screens; in state 1 no case below has a
        // branch, so only a repaint follows.
        if (state <= 0) {
            return;
        }

        // Codes -1 and -2 are handled like 2 and 8, -10 and -6 like 5, and -7 goes back one level.
        switch ( keyCode ) {
        case -1:
        case Canvas.KEY_NUM2:
            // From the press-key screen, up sets selection 1 and then falls into the state 3 step
            // below, which moves it to 0, so the menu opens on the first item.
            if (state == 2) {
                state = 3;
                selection = 1;
                needsBackground = true;
            }
            if (state == 2) {
                state = 3;
            }
            if (state == 3) {
                // Wraps from 0 to 5 in the main menu and from 0 to 2 in the player list; the sound
                // list only toggles between 1 and 2.
                selection = selection == 0 ? 5 : selection - 1;
            } else if (state == 4) {
                selection = selection == 0 ? 2 : selection - 1;
            } else if (state == 5) {
                selection = (selection == 1) ? 2 : 1;
            }
            break;
        case -2:
        case Canvas.KEY_NUM8:
            // Down from the press-key screen opens the menu on item 0 without a further step,
            // because the else-if chain ends there.
            if (state == 2) {
                state = 3;
                selection = 0;
                needsBackground = true;
            } else if (state == 3) {
                selection = selection == 5 ? 0 : selection + 1;
            } else if (state == 4) {
                selection = selection == 2 ? 0 : selection + 1;
            } else if (state == 5) {
                selection = (selection == 1) ? 2 : 1;
            }
            break;
        case -10:
        case -6:
        case Canvas.KEY_NUM5:
            if (state == 2) {
                state = 3;
                selection = 0;
                needsBackground = true;
            } else if (state == 3) {
                switch (selection) {
                case 0:
                    state = 4;
                    needsBackground = true;
                    break;
                case 1: //continue
                    // The paint for state 6 draws titleImage, so serviceRepaints shows the loading
                    // box while it is still set; only then is it dropped and loading started. Here
                    // 3 is passed, outside the 0 to 2 used for a new game.
                    state = 6;
                    locked = true;
                    repaint();
                    serviceRepaints();
                    titleImage = null;
                    game.startGame(3);
                    break;
                case 2:
                    titleImage = null;
                    game.showRanking();
                    break;
                case 3:
                    state = 5;
                    // Preselects the current setting: 1 when sound is on, 2 when off.
                    selection = RichmanCnMIDlet.soundOn ? 1 : 2;
                    needsBackground = true;
                    break;
                case 4:
                    titleImage = null;
                    game.showGameHelp();
                    break;
                case 5:
                    RichmanCnMIDlet.exitGame();
                    break;
                }
            } else if (state == 4) { // new game
                // Same order as the continue case: lock keys, paint the loading box, release
                // titleImage, then start with the chosen player index.
                state = 6;
                locked = true;
                this.repaint();
                serviceRepaints();
                titleImage = null;
                game.startGame(selection);
            } else if (state == 5) { // sound setting
                // The choice is stored in soundOn, which the title screen reads before playing
                // music.
                RichmanCnMIDlet.soundOn = selection == 1;
                if (selection == 1) {
                    RichmanCnMIDlet.soundOn = true;
                    RichmanCanvas.audio.play();
                } else {
                    RichmanCnMIDlet.soundOn = false;
                    RichmanCanvas.audio.stop();
                }
                // Returns to the main menu with the first item selected.
                state = 3;
                selection = 0;
            }
            break;
        case -7:
            // Back key: the menu returns to the press-key screen and the sub-lists return to the
            // menu. selection is kept, so after leaving the player list the menu highlights the
            // item with the same index.
            if (state == 3) {
                state = 2;
            } else if (state == 4) {
                state = 3;
            } else if (state == 5) {
                state = 3;
            }
            break;
        } // switch
        // Every key that passes the early returns ends with a repaint, handled or not.
        repaint();
    }
}
