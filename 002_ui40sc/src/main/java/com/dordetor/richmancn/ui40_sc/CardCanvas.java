/*
 * Draws and drives four small 128-pixel screens, chosen by mode: 0 is a three-row high-score
 * table, 1 is the card picker, 2 is a card-gained notice, and 3 is a message on whether the last
 * score made the table. Every constructor chains to the (game, mode) one, which adds the soft-key
 * commands for modes 0 and 3. The card constructors then either add the mode-1 commands or, when
 * passive or in mode 2, schedule a TickTask that calls confirm after 2000 ms. Key presses move
 * cardIndex in interactive mode 1, and commands or confirm hand control back to the MIDlet.
 */
package com.dordetor.richmancn.ui40_sc;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardCanvas extends Canvas implements CommandListener {

    RichmanCnMIDlet game = null;
    boolean passive; // no input; the timer moves on
    /**
     * In mode 1 this is a slot index into cardIds (0 to 4); in mode 2 it is the card id itself,
     * used directly as a row of cardNames.
     */
    int cardIndex;
    /**
     * Card id per hand slot, where the value 16 marks an empty slot; the wrapping in keyPressed
     * assumes filled slots come before the first 16.
     */
    int[] cardIds = null;
    int mode;

    /**
     * Rows for mode 0: row r holds the player name at [r][0] and the move count at [r][1]; paint
     * reads rows 0 to 2, so at least three rows are needed.
     */
    String[][] rankings = null;
    /**
     * In mode 0, 1 to 3 picks the table row marked in yellow; in mode 3 any value above 0 selects
     * the congratulation text and is forwarded by the OK command.
     */
    int highlightRow = 0;

    /**
     * Created only on the passive or mode-2 path; confirm cancels it, so confirm depends on that
     * path having run.
     */
    private Timer timer;
    private Image background = null;
    private Image headImage = null;

    /**
     * Two-character card names indexed by card id 0 to 7, drawn one character per line above 卡.
     */
    private String[][] cardNames = {{"抢", "夺"},
                                    {"均", "富"},
                                    {"购", "地"},
                                    {"免", "罪"},
                                    {"怪", "兽"},
                                    {"天", "使"},
                                    {"冬", "眠"},
                                    {"现", "金"}};

    public CardCanvas(RichmanCnMIDlet game, int mode, int cardIndex, Image bg, boolean passive) {
        this(game, mode);
        this.cardIndex = cardIndex;
        this.background = bg;

        this.passive = passive;
        // Passive canvases and mode 2 get no commands; the one-shot 2000 ms task calls confirm,
        // which leaves the screen.
        if (passive || mode == 2) {
            // dismiss itself
            this.timer = new Timer();
            this.timer.schedule(new TickTask(this), 2000);
        } else {
            this.setCommandListener(this);
            if (mode == 1) {
                this.addCommand(new Command("使用卡片", Command.OK, 1));
                this.addCommand(new Command("卡片说明", Command.ITEM, 1));
                this.addCommand(new Command("返回", Command.BACK, 1));
            } else if (mode == 2) {
                this.addCommand(new Command("确定", Command.OK, 1));
            }
        }
    }

    public CardCanvas(RichmanCnMIDlet game, int mode, int[] cardIds, int index, Image bg) {
        // Passes passive as true, so the timer later plays the card at index; cardIds is assigned
        // after the task is scheduled, and confirm reads it only when the timer fires.
        this(game, mode, index, bg, true);
        this.cardIds = cardIds;
    }

    public CardCanvas(RichmanCnMIDlet game, int mode, int[] cardIds, Image bg) {
        // Interactive picker starting at slot 0, with the mode-1 commands added by the chained
        // constructor.
        this(game, mode, 0, bg, false);
        this.cardIds = cardIds;
    }

    public CardCanvas(RichmanCnMIDlet game, int mode, String[][] ranks) {
        this(game, mode);
        this.rankings = ranks;

        // head.png holds the player faces cut out by getHeadIcon; it is null if loading fails.
        this.headImage = loadImage("head.png");
    }

    public CardCanvas(RichmanCnMIDlet game, int mode, String[][] ranks, int highlightRow) {
        this(game, mode);
        this.rankings = ranks;
        this.highlightRow = highlightRow;

        this.headImage = loadImage("head.png");
    }

    /**
     * Without rankings this suits mode 3 only, since the mode 0 paint reads rankings.
     */
    public CardCanvas(RichmanCnMIDlet game, int mode, int highlightRow) {
        this(game, mode);
        this.highlightRow = highlightRow;
    }

    public CardCanvas(RichmanCnMIDlet game, int mode) {
        this.game = game;
        this.mode = mode;

        if (mode == 0) {
            this.setCommandListener(this);
            this.addCommand(new Command("返回", Command.BACK, 1));
        } else if (mode == 3) {
            this.setCommandListener(this);
            this.addCommand(new Command("继续", Command.OK, 1));
        }
    }

    void confirm() {
        // Cancelling first ends the Timer thread; confirm is reached only from the TickTask.
        timer.cancel();
        switch (mode) {
        case 1:
            // Plays the card id stored in the current slot, not the slot number.
            game.playTurn(cardIds[cardIndex]);
            break;
        case 2:
            game.showGameAndStart();
            break;
        }
    }

    protected void paint(Graphics g) {
        if (mode == 0) {
            g.setColor(252, 150, 44);
            g.fillRect(0 ,0, 128, 128);

            g.setColor(252, 110, 4);
            g.fillRect(0, 20, 128, 16);

            // Rows sit 20 px apart starting at y 40, so the band for row r starts at 20 + 20·r
            // (row 2 gives 60).
            if (highlightRow > 0) {
                g.setColor(255, 255, 0);
                if (highlightRow == 1) {
                    g.fillRect(0, 40, 128, 16);
                } else if (highlightRow == 2) {
                    g.fillRect(0, 60, 128, 16);
                } else if (highlightRow == 3) {
                    g.fillRect(0, 80, 128, 16);
                }
            }

            g.setColor(0, 0, 128);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

            g.setColor(255, 255, 255);
            g.drawString("名次", 4, 22, Graphics.TOP|Graphics.LEFT);
            g.drawString("玩家", 48, 22, Graphics.TOP|Graphics.LEFT);
            g.drawString("移动", 95, 22, Graphics.TOP|Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString("最高记录", 40, 3, Graphics.TOP|Graphics.LEFT);
            g.drawString("1", 8, 42, Graphics.TOP|Graphics.LEFT);
            g.drawString("2", 8, 62, Graphics.TOP|Graphics.LEFT);
            g.drawString("3", 8, 82, Graphics.TOP|Graphics.LEFT);

            // Name column; the rank digit, name, face at x 71 and moves at x 100 share each row's
            // y.
            g.drawString(rankings[0][0], 35, 42, Graphics.TOP|Graphics.LEFT);
            g.drawString(rankings[1][0], 35, 62, Graphics.TOP|Graphics.LEFT);
            g.drawString(rankings[2][0], 35, 82, Graphics.TOP|Graphics.LEFT);

            g.drawString(rankings[0][1], 100, 42, Graphics.TOP|Graphics.LEFT);
            g.drawString(rankings[1][1], 100, 62, Graphics.TOP|Graphics.LEFT);
            g.drawString(rankings[2][1], 100, 82, Graphics.TOP|Graphics.LEFT);

            g.drawImage(getHeadIcon(rankings[0][0]),71, 40,
                        Graphics.TOP|Graphics.LEFT);
            g.drawImage(getHeadIcon(rankings[1][0]),71, 60,
                        Graphics.TOP|Graphics.LEFT);
            g.drawImage(getHeadIcon(rankings[2][0]),71, 80,
                        Graphics.TOP|Graphics.LEFT);
        } else if (mode == 3) {
            g.setColor(252, 150, 44);
            g.fillRect(0 ,0, 128, 128);

            g.setColor(252, 110, 4);
            // The orange copy, offset 3 px under the white box, forms a drop shadow.
            g.fillRoundRect(13, 13, 108, 76, 8, 8);

            g.setColor(255, 255, 255);
            g.fillRoundRect(10, 10, 108, 76, 8, 8);

            g.setColor(0, 0, 0);
            g.drawRoundRect(10, 10, 108, 76, 8, 8);

            g.setColor(0,0,0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // A value above 0 means the score entered the table.
            if (highlightRow > 0) {
                g.drawString("恭喜您,您的成绩挤", 15, 33, Graphics.TOP|Graphics.LEFT);
                g.drawString("进排名!", 15, 51, Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawString("很抱歉,您的成绩未", 15, 24, Graphics.TOP|Graphics.LEFT);
                g.drawString("能挤进排名,请再接", 15, 42, Graphics.TOP|Graphics.LEFT);
                g.drawString("再励!", 15, 60, Graphics.TOP|Graphics.LEFT);
            }
        } else if (mode == 1 || mode == 2) {
            g.drawImage(background, -10, -20, Graphics.TOP|Graphics.LEFT);

            g.setColor(255, 255, 204);
            g.fillRect(39, 22, 50, 60);

            g.setColor(255, 255, 0);
            g.drawRect(39, 22, 49, 59);

            g.setColor(255, 204, 0);
            g.drawRect(40, 23, 47, 57);

            // Passive mode 1 shows only the card, mode 2 adds a banner, and interactive mode 1
            // adds both the banner and the arrows.
            if (passive || mode != 1) {

                if (mode == 2) {
                    drawBanner(g, "您获得卡片");

                }

            } else {
                drawBanner(g, "选择卡片");

                g.setColor(255, 128, 0);
                // Five columns grow or shrink by one pixel on each side of y 52 to draw two filled
                // triangles. The left column is one pixel tall at x 45 and nine at x 49, so that
                // triangle points left; the right one mirrors it, from nine pixels at x 78 to one
                // at x 82.
                for (int i = 0; i < 5; i++) {
                    g.drawLine(45+i, 52-i, 45+i, 52+i);
                    g.drawLine(78+i, 52-(4-i), 78+i, 52+(4-i));
                }
            }

            g.setColor(0, 0, 200);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            // Three glyphs stacked h apart centre on y 52: with h = 16 their tops are at 28, 44
            // and 60.
            int h = g.getFont().getHeight();
            int w = g.getFont().stringWidth(cardNames[cardIndex][0]);
            // Mode 1 looks the name up through the slot's card id; in mode 2 cardIndex already is
            // the id.
            if (mode == 1) {
                g.drawString(cardNames[cardIds[cardIndex]][0], (128-w)/2, (104-h*3)/2, Graphics.TOP|Graphics.LEFT);
                g.drawString(cardNames[cardIds[cardIndex]][1], (128-w)/2, (104-h)/2, Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawString(cardNames[cardIndex][0], (128-w)/2, (104-h*3)/2, Graphics.TOP|Graphics.LEFT);
                g.drawString(cardNames[cardIndex][1], (128-w)/2, (104-h)/2, Graphics.TOP|Graphics.LEFT);
            }
            g.drawString("卡", (128-w)/2, (104+h)/2, Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Centres str on x 64 in a white box with a one-pixel black frame. For w = 40, the black box
     * spans x 41–86 and y 3–18, the white one spans x 42–85 and y 4–17, and the text baseline sits
     * at y 15.
     */
    private void drawBanner(Graphics g, String str) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int w = g.getFont().stringWidth(str);
        g.setColor(0, 0, 0);
        g.fillRect(64-(w/2+2)-1, 3, w+6, 16);

        g.setColor(255, 255, 255);
        g.fillRect(64-(w/2+2), 4, w+4, 14);

        g.setColor(255, 128, 0);
        g.drawString(str, 64, 15, Graphics.BASELINE|Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        // Only the interactive picker reacts to keys.
        if (passive) return;
        if ( mode != 1 )
                return;

        switch (this.getGameAction(keyCode)) {
        case Canvas.LEFT:
            {
                cardIndex--;
                // Wraps by scanning from slot 0 while the next slot is filled, stopping at 4. With
                // cardIds {2, 5, 16, …} the scan reaches 0, then 1, meets 16 and picks slot 1;
                // with five filled slots it picks 4.
                if (cardIndex == -1) {
                    // wrap to the last filled card slot (16 marks an empty one)
                    int index = -1;
                    while (index < 4) {
                        if (cardIds[index+1] != 16) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    cardIndex = index;
                }
            }
            break;
        case Canvas.RIGHT:
            {
                cardIndex++;
                // Short-circuit order keeps cardIds[5] from being read; stepping past slot 4 or
                // onto an empty slot returns to 0.
                if (cardIndex == 5 || cardIds[cardIndex] == 16)
                    cardIndex = 0;
            }
            break;
        }
        // serviceRepaints makes the new selection draw before the method returns.
        repaint();
        serviceRepaints();
    }

    public void commandAction(Command c, Displayable d) {
        // Passive screens leave only through the timer.
        if (passive) {
            return;
        }
        int type = c.getCommandType();
        switch ( mode ) {
        case 0:
            if (type == Command.BACK) {
                headImage = null;
                game.showSplash(false);
            }
            break;
        case 1:
            // The background reference is dropped for all three commands, since each one leaves
            // this screen.
            background = null;
            if ( type == Command.OK ) {
                game.playTurn(cardIds[cardIndex]);
            } else if ( type == Command.ITEM ) {
                game.showCardInfo(cardIds[cardIndex]);
            } else if (type == Command.BACK) {
                game.showGameScreen();
            }
            break;
        case 3:
            if (type == Command.OK) {
                game.showRankingHighlight(highlightRow);
            }
            break;
        default:
            return;
        }
    }

    /**
     * headImage is a vertical strip of 16×16 faces; shifting it up 16 px per row copies the
     * matching face into a fresh 16×16 image. A name other than the three leaves the image blank,
     * and a new image is built on every paint.
     */
    private Image getHeadIcon(String player) {
        Image img = Image.createImage(16, 16);
        Graphics g = img.getGraphics();

        if (player.equals("钱夫人")) {
            g.drawImage(headImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        } else if (player.equals("阿土伯")) {
            g.drawImage(headImage, 0, -16, Graphics.TOP|Graphics.LEFT);
        } else if (player.equals("孙小美")) {
            g.drawImage(headImage, 0, -32, Graphics.TOP|Graphics.LEFT);
        }
        return img;

    }

    private Image loadImage(String file) {
        try {
            // Reads from /res/ in the JAR; any failure returns null instead of throwing.
            return Image.createImage("/res/" + file);
        } catch (Exception e) {
            return null;
        }
    }
}
