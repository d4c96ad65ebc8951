/*
 * Runs a three-seat property board game on a 128 by 128 Nokia full-screen canvas. Static arrays
 * hold each seat's cell, cash, five-slot card hand and jail and sleep counters, plus a building
 * level per cell whose decimal place names the owning seat. Seat 0 starts a roll from keyPressed,
 * nextTurn schedules timer code 1 for seats 1 and 2, and playTargetCard either offers a card or
 * rolls. The roll thread in run() shows the dice, walks the seat with stepForward and calls
 * landOnCell, which branches to purchase, rent, card, event, disaster or jail handling; results go
 * to midlet dialogs or to timer code 0. nextTurn advances the seat, saves when play returns to
 * seat 0, and ends the game once seat 0, or both other seats, fall below zero.
 */
package com.dordetor.richmancn.ui40_sc;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the canvas itself is the body of the roll thread that startAnimation
 * creates. The static arrays are shared by every instance, and the constructor reallocates them.
 */
public class RichmanCanvas extends FullCanvas implements Runnable {
    RichmanCnMIDlet midlet;
    /**
     * 0 or 1, set by the left and right keys. With 0 the confirm key rolls; with 1 it opens the
     * menu, and paint moves the pointer image to the top-right icon. playTargetCard also sets 1.
     */
    public static int mode;
    /**
     * Board cell of each seat, 0 to 29. stepForward wraps 30 back to 0, and paint and drawPlayer
     * index cellPositions with it.
     */
    public static int[] cellIndices;
    /**
     * Target of the roll thread's counter, 6 to 11 from randomInt(5) + 1 + 5. The seat walks
     * rollResult - 5 cells, so 1 to 6.
     */
    public static int rollResult;
    // five card slots per player, 16 marks an empty slot
    public static int[][] cards;
    /**
     * A negative balance marks a seat as out: nextTurn skips it and ends the game on it, and paint
     * sets its bankrupt flag.
     */
    public static int[] cash;
    /**
     * Seat whose turn it is, 0 to 2; most game methods read and write the arrays at this index.
     */
    public static int currentPlayer;
    /**
     * Turns still to spend jailed. nextTurn counts one down per skipped turn, applyJailCard adds 3
     * and event 0 adds 2.
     */
    public static int[] jailTurns;
    /**
     * Turns still to spend asleep. Card 6 adds 3 to another seat and nextTurn counts one down per
     * skipped turn; serializeState does not store it.
     */
    public static int[] sleepTurns;
    // level per cell; the owner is encoded by the digit place (player 0: units, 1: tens, 2: hundreds)
    public static int[] buildingLevels;
    /**
     * Completed rounds, raised when the turn comes back to seat 0; endGame passes it to
     * recordScore.
     */
    public static int round;
    /**
     * 0 board, 1 menu overlay, and 2 and 3 the two end pictures set by endGame. In 2 or 3 any key
     * leaves the canvas, and run() returns at once.
     */
    public static int screenState;
    /**
     * Message selector for paint: 1 to 4 shows the wrap bonus banner for four paints, 10 is set by
     * cells 6 and 14, 20 by a jailed turn and 30 by a sleeping turn.
     */
    public static int eventState;
    /**
     * Dice face shown, 0 to 5, drawn as image displayedRoll + 2; initGame sets 6, which paint does
     * not draw.
     */
    public static int displayedRoll;
    /**
     * Cleared by card 7, so the next finished roll pays (rollResult - 5) * 100 instead of walking;
     * run() sets it back.
     */
    private boolean normalMove;
    /**
     * Character index of each seat, 0 to 2. It picks the name, sprites and house image, and it
     * indexes bankrupt.
     */
    static int[] playerIds;
    /**
     * Screen point where the current seat's cell is drawn. Every board draw subtracts that cell's
     * cellPositions entry, so the board scrolls under the current seat.
     */
    private int originX;
    private int originY;
    /**
     * Top y of the four main menu rows, matching menuLabels and the 0 to 3 range of menuCursor.
     */
    private int[] menuY;
    private String[] onOffLabels;
    private String[] menuLabels;
    private int menuX;
    private int menuWidth;
    private int menuHeight;
    /**
     * 0 closed, 1 main menu, 2 sound submenu, 3 help. keyPressed moves between them and paint
     * draws the matching overlay.
     */
    private int menuState;
    private int helpCursor;
    /**
     * Main menu row, 0 to 3, wrapping at both ends.
     */
    int menuCursor;
    /**
     * Sound submenu row: 0 turns sound on and 1 turns it off.
     */
    int subCursor;
    private String[] playerNames;
    private String[] eventTexts;
    private boolean rollPending;
    /**
     * Set when seat 0 starts a roll. keyPressed then ignores board keys until nextTurn clears it
     * at seat 0's next turn.
     */
    private boolean turnLocked;
    /**
     * Shows the dice face during a roll; cleared on the first step.
     */
    private boolean showStepIcon;
    /**
     * Shows go.png and the pointer on seat 0's turn; cleared while rolling or while a menu is
     * open.
     */
    private boolean showGoButton;
    /**
     * The roll thread loops while this refers to it, so setting it to null ends the loop after the
     * current sleep. volatile makes that write visible to the roll thread.
     */
    private volatile Thread animThread;
    /**
     * Runs the TickTask objects made by scheduleEvent; endGame and releaseResources cancel it.
     */
    private Timer timer;
    public static SoundPlayer audio;
    /**
     * Indexed by character, not seat. paint sets it the first time the current seat's cash is
     * below zero and shows the message once. From then on paint hides that character unless it is
     * the current seat.
     */
    private boolean[] bankrupt;
    private String statusText;
    /**
     * Value from recordScore, passed to showRankingTable when the win picture is dismissed.
     */
    int endResult;
    /**
     * Screen size and bar heights are fixed at 128 and 18, and several drawing offsets elsewhere
     * are literal numbers that assume these sizes.
     */
    private final int screenWidth;
    private final int screenHeight;
    private final int barHeight;
    private final int topBarHeight;
    /**
     * Built by loadImages in a fixed order that index arithmetic relies on: 0 and 1 placeholders,
     * 2 to 7 dice faces, 8 to 19 richman01 to richman12, 20 icon_7, 21 shou.
     */
    private static Vector images;
    /**
     * Loaded from richmant02. paint draws it at the scroll offset as the board picture, and it is
     * also passed to the card dialogs.
     */
    public Image playerSprite;
    public Image tileImage;
    /**
     * Base price per cell. The zero entries are cells 2, 6, 9, 14, 18, 22 and 25, which landOnCell
     * sends elsewhere.
     */
    int[] prices;
    /**
     * Board pixel position of each of the 30 cells; the reference point of the scroll offset.
     */
    int[][] cellPositions;
    /**
     * Where a cell's house image is drawn; non-buildable cells hold -50, -50.
     */
    int[][] houseOffsets;
    
    /**
     * Ends the current seat's turn and sets up the next. instant, used by loadGame, skips the
     * pause; otherwise the finished turn is drawn and held for 200 ms. A jailed or sleeping next
     * seat spends its turn with a message and timer code 0 after 1000 ms. Seats 1 and 2 get code 1
     * after 300 ms, and seat 0 gets the go button with keys unlocked.
     */
    public void nextTurn(boolean instant) {
        mode = 0;
        eventState = 0;
        // Setting 2 here makes the increment below wrap to seat 0.
        if (instant) {
            currentPlayer = 2;
        }
        else {
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(200L);
            }
            catch (Exception ex) {}
        }
        // Example: from seat 2, 3 % 3 gives seat 0.
        ++currentPlayer;
        currentPlayer %= 3;
        // One skip is enough. If the seat reached after skipping is also below zero, one of the
        // two end checks below fires.
        if (RichmanCanvas.cash[currentPlayer] < 0) {
            ++currentPlayer;
            currentPlayer %= 3;
        }
        // The save comes before round is raised, so the stored round is one lower; loadGame's
        // nextTurn(true) comes back here and raises it again.
        if (currentPlayer == 0) {
            this.saveGame();
            ++round;
        }
        // Seat 0 is checked first, so it ends the game with result 0 even when both other seats
        // are below zero too.
        if (RichmanCanvas.cash[0] < 0) {
            this.endGame(0);
            return;
        }
        if (RichmanCanvas.cash[1] < 0 && RichmanCanvas.cash[2] < 0) {
            this.endGame(1);
            return;
        }
        if (RichmanCanvas.jailTurns[currentPlayer] > 0) {
            // A card 5 in hand ends the jail term at once, but the seat still only waits for timer
            // code 0.
            if (this.removeCard(currentPlayer, 5)) {
                RichmanCanvas.jailTurns[currentPlayer] = 0;
                this.scheduleEvent(1000, 0);
            }
            else {
                // Otherwise the jail message is drawn first, and then one jail turn is spent.
                RichmanCanvas.eventState = 20;
                this.repaint();
                this.serviceRepaints();
                this.scheduleEvent(1000, 0);
                --RichmanCanvas.jailTurns[currentPlayer];
            }
        }
        else if (RichmanCanvas.sleepTurns[currentPlayer] > 0) {
            RichmanCanvas.eventState = 30;
            this.repaint();
            this.serviceRepaints();
            this.scheduleEvent(1000, 0);
            --RichmanCanvas.sleepTurns[currentPlayer];
        }
        else if (currentPlayer != 0) {
            this.scheduleEvent(300, 1);
        }
        else {
            this.showGoButton = true;
            this.turnLocked = false;
        }
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Keys act only while seat 0 has the turn and no roll is running; in screenState 2 and 3 any
     * key works. The negative codes are device soft and direction keys.
     */
    public void keyPressed(final int keyCode) {
        // Dismissing the win picture frees the canvas and hands endResult to the ranking table.
        if (RichmanCanvas.screenState == 2) {
            this.releaseResources();
            this.midlet.showRankingTable(this.endResult);
            return;
        }
        else {
            if (RichmanCanvas.screenState == 3) {
                this.returnToMenu();
                return;
            }
            if (currentPlayer != 0 || this.turnLocked) {
                return;
            }
        }
        // Confirm, from the soft keys or 5.
        switch (keyCode) {
            case -10:
            case -6:
            case Canvas.KEY_NUM5: {
                // With the main menu open, row 0 opens the card chooser unless slot 0 is empty,
                // which removeCard's compaction makes mean an empty hand. Row 1 opens help, row 2
                // sound, and row 3 saves and leaves.
                if (RichmanCanvas.screenState == 1) {
                    if (this.menuState == 1) {
                        if (this.menuCursor == 0) {
                            if (RichmanCanvas.cards[currentPlayer][0] == 16) {
                                this.midlet.showNoCard();
                                break;
                            }
                            this.midlet.showChoice(RichmanCanvas.cards[currentPlayer], this.playerSprite);
                            break;
                        }
                        else if (this.menuCursor == 1) {
                            this.menuState = 3;
                            this.helpCursor = 0;
                            break;
                        }
                        else if (this.menuCursor == 2) {
                            this.menuState = 2;
                            // The sound menu opens with the cursor on the current setting: 0 when
                            // soundOn is set, 1 otherwise.
                            if (RichmanCnMIDlet.soundOn) {
                                this.subCursor = 0;
                                break;
                            }
                            this.subCursor = 1;
                            break;
                        }
                        else {
                            if (this.menuCursor == 3) {
                                // The only path in keyPressed that saves before leaving the
                                // canvas.
                                this.saveGame();
                                this.returnToMenu();
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        if (this.menuState == 2) {
                            // Entry 0 sets soundOn and plays audio, and entry 1 clears it and
                            // stops audio; both close the menu.
                            if (this.subCursor == 0) {
                                RichmanCnMIDlet.soundOn = true;
                                RichmanCanvas.audio.play();
                            }
                            else {
                                RichmanCnMIDlet.soundOn = false;
                                RichmanCanvas.audio.stop();
                            }
                            this.showGoButton = true;
                            this.menuState = 0;
                            this.menuCursor = 0;
                            RichmanCanvas.screenState = 0;
                            break;
                        }
                        break;
                    }
                }
                else {
                    // Board: mode 0 rolls 6 to 11 and locks further keys until nextTurn unlocks
                    // them.
                    switch (mode) {
                        case 0: {
                            this.startAnimation(this.randomInt(5) + 1 + 5);
                            this.showStepIcon = true;
                            this.showGoButton = false;
                            this.turnLocked = true;
                            break;
                        }
                        case 10: {
                            if (RichmanCanvas.cards[currentPlayer][0] == 16) {
                                this.midlet.showNoCard();
                                break;
                            }
                            this.midlet.showChoice(RichmanCanvas.cards[currentPlayer], this.playerSprite);
                            break;
                        }
                    }
                }
                // Reached only from the board branch, since every menu path breaks out of the key
                // switch first. In mode 1 the confirm key opens the main menu.
                if (RichmanCanvas.mode == 1) {
                    this.showGoButton = false;
                    if (RichmanCanvas.screenState != 1) {
                        RichmanCanvas.screenState = 1;
                    }
                    if (this.menuState == 0) {
                        this.menuState = 1;
                        break;
                    }
                    if (this.menuState == 1) {
                        this.menuState = 0;
                        RichmanCanvas.screenState = 0;
                        break;
                    }
                    if (this.menuState == 2) {
                        this.menuState = 1;
                        break;
                    }
                    if (this.menuState == 3) {
                        this.showGoButton = true;
                        this.menuState = 0;
                        RichmanCanvas.screenState = 0;
                        this.helpCursor = 0;
                        this.menuCursor = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            // Down moves the menu cursor, wrapping from row 3 to row 0 and in the submenu from 1
            // to 0. On the board it does nothing.
            case -2:
            case Canvas.KEY_NUM8: {
                if (RichmanCanvas.screenState == 1) {
                    if (this.menuState == 1) {
                        if (this.menuCursor < 3) {
                            ++this.menuCursor;
                        }
                        else {
                            this.menuCursor = 0;
                        }
                    }
                    if (this.menuState == 2) {
                        if (this.subCursor < 1) {
                            ++this.subCursor;
                            break;
                        }
                        this.subCursor = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            // Left and right choose between rolling (mode 0) and the menu icon (mode 1).
            case -3:
            case Canvas.KEY_NUM4: {
                mode = 0;
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                mode = 1;
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                // Up wraps from row 0 to row 3 in the menu; on the board it selects rolling.
                if (RichmanCanvas.screenState == 1) {
                    if (this.menuState == 1) {
                        if (this.menuCursor > 0) {
                            --this.menuCursor;
                            break;
                        }
                        this.menuCursor = 3;
                        break;
                    }
                    else {
                        if (this.menuState == 2) {
                            if (this.subCursor > 0) {
                                --this.subCursor;
                                break;
                            }
                            this.subCursor = 1;
                            break;
                        }
                        break;
                    }
                }
                else {
                    mode = 0;
                    break;
                }
            }
            // Right soft key: in the menu it closes the main menu or steps back from the submenu.
            // On the board it leaves to the title without saving.
            case -7: {
                if (RichmanCanvas.screenState == 1) {
                    if (mode == 1) {
                        if (this.menuState == 1) {
                            this.showGoButton = true;
                            RichmanCanvas.screenState = 0;
                            this.menuState = 0;
                            break;
                        }
                        if (this.menuState == 2) {
                            this.menuState = 1;
                            break;
                        }
                        break;
                    }
                    break;
                }
                else {
                    this.returnToMenu();
                    break;
                }
            }
        }
        // Only a repaint is requested; paint shows the changed state.
        this.repaint();
    }
    
    /**
     * Black bars at the top and bottom, with light and dark lines that give the bottom bar a
     * raised edge.
     */
    public void drawBars(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.barHeight);
        graphics.fillRect(0, this.screenHeight - this.barHeight, this.screenWidth, this.barHeight);
        graphics.setColor(212, 208, 220);
        graphics.drawLine(0, this.screenHeight - this.barHeight, this.screenWidth, this.screenHeight - this.barHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, this.screenHeight - this.barHeight + 1, this.screenWidth, this.screenHeight - this.barHeight + 1);
        graphics.setColor(212, 208, 220);
        graphics.drawLine(this.screenWidth, this.screenHeight - this.barHeight, this.screenWidth, this.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(this.screenWidth - 1, this.screenHeight - this.barHeight, this.screenWidth - 1, this.screenHeight);
        graphics.setColor(128, 128, 128);
        graphics.drawLine(1, this.screenHeight - this.barHeight + 2, 1, this.screenHeight);
        graphics.setColor(64, 64, 64);
        graphics.drawLine(2, this.screenHeight - this.barHeight + 2, 2, this.screenHeight);
        graphics.setColor(128, 128, 128);
        graphics.drawLine(0, 182, 126, 182);
        graphics.setColor(64, 64, 64);
        graphics.drawLine(0, 181, 126, 181);
        graphics.setColor(16777215);
        graphics.drawString("", 0, 0, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Draw order sets the stacking: grass, board picture, houses, level markers, other seats,
     * current seat, bars and labels, dice, name and cash, one message, end picture, menu, icon and
     * go button. Board items use the offset originX - cellPositions[current cell][0], and the same
     * for y. Example: on cell 4 (51, 56) the offset is 4, 3, so cell 5 (73, 66) is drawn at 77,
     * 69.
     */
    protected void paint(final Graphics graphics) {
        // Sixteen 32 by 24 tiles cover 128 by 96 below the top bar.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                graphics.drawImage(this.tileImage, 32 * i, this.topBarHeight + 24 * j, Graphics.TOP|Graphics.LEFT);
            }
        }
        graphics.drawImage(this.playerSprite, this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1], Graphics.TOP|Graphics.LEFT);
        for (int k = 0; k < 29; ++k) {
            if (RichmanCanvas.buildingLevels[k] != 0) {
                // The owner seat, read from the digit range, picks image 17 to 19 (richman10 to
                // richman12) by that seat's character.
                final int houseImage = 17 + ((RichmanCanvas.buildingLevels[k] < 10) ? RichmanCanvas.playerIds[0] : ((RichmanCanvas.buildingLevels[k] < 100) ? RichmanCanvas.playerIds[1] : RichmanCanvas.playerIds[2]));
                graphics.drawImage((Image)RichmanCanvas.images.elementAt(houseImage), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.houseOffsets[k][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.houseOffsets[k][1], Graphics.TOP|Graphics.LEFT);
            }
        }
        for (int l = 0; l < 29; ++l) {
            // Level 1 (1, 10, 100) gets no marker. The loop reduces the level to its digit, so 300
            // draws image 15 (12 + 3).
            if (RichmanCanvas.buildingLevels[l] >= 2 && RichmanCanvas.buildingLevels[l] != 10 && RichmanCanvas.buildingLevels[l] != 100) {
                int digit;
                for (digit = RichmanCanvas.buildingLevels[l]; digit > 9; digit /= 10) {}
                graphics.drawImage((Image)RichmanCanvas.images.elementAt(12 + digit), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.houseOffsets[l][0] + 9, this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.houseOffsets[l][1] + 12, Graphics.BOTTOM|Graphics.LEFT);
            }
        }
        // Other seats are drawn first so the current seat lies on top. Characters flagged bankrupt
        // are left out, except the current seat.
        for (int seat = 0; seat < 3; ++seat) {
            if (seat != currentPlayer) {
                if (!this.bankrupt[RichmanCanvas.playerIds[seat]]) {
                    this.drawPlayer(graphics, seat);
                }
            }
        }
        this.drawPlayer(graphics, currentPlayer);
        this.drawBars(graphics);
        // Soft key labels; the right one changes when any menu is open.
        graphics.drawString("\u786e\u5b9a", 0, 114, Graphics.TOP|Graphics.LEFT);
        graphics.drawString("" + ((this.menuState == 0) ? "\u9000\u51fa" : "\u8fd4\u56de"), 100, 114, Graphics.TOP|Graphics.LEFT);
        // Dice face 30 pixels above the current seat's cell, using one of the six faces cut in
        // loadImages.
        if (RichmanCanvas.displayedRoll < 6 && this.showStepIcon) {
            final int cell = RichmanCanvas.cellIndices[currentPlayer];
            graphics.drawImage((Image)RichmanCanvas.images.elementAt(RichmanCanvas.displayedRoll + 2), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1] - 30, Graphics.TOP|Graphics.LEFT);
        }
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString("" + this.playerNames[RichmanCanvas.playerIds[currentPlayer]], 2, 2, Graphics.TOP|Graphics.LEFT);
        graphics.drawString("\uffe5" + RichmanCanvas.cash[currentPlayer], 50, 2, Graphics.TOP|Graphics.LEFT);
        // The chain shows at most one message per paint. The bankrupt flag is set here, so that
        // message appears in a single paint.
        if (!this.bankrupt[RichmanCanvas.playerIds[currentPlayer]] && RichmanCanvas.cash[currentPlayer] < 0) {
            this.bankrupt[RichmanCanvas.playerIds[currentPlayer]] = true;
            this.drawMessage(graphics, this.playerNames[RichmanCanvas.playerIds[currentPlayer]] + "\u7834\u4ea7");
        }
        else if (RichmanCanvas.eventState == 30) {
            this.drawMessage(graphics, "\u51ac\u7720\u4e2d");
        }
        else if (RichmanCanvas.eventState == 20) {
            this.drawMessage(graphics, "\u5750\u7262\u4e2d");
        }
        else if (RichmanCanvas.eventState == 10) {
            this.drawMessage(graphics, "\u516c\u56ed");
        }
        else if (RichmanCanvas.eventState > 0) {
            this.drawMessage(graphics, "\u5956\uffe5900");
            RichmanCanvas.eventState = ((RichmanCanvas.eventState == 4) ? 0 : ++RichmanCanvas.eventState);
        }
        // End pictures are loaded from resources on each paint, and load failures are ignored.
        try {
            if (RichmanCanvas.screenState == 2) {
                graphics.drawImage(Image.createImage("/res/richmant27.png"), 64, 80, Graphics.HCENTER|Graphics.VCENTER);
            }
            else if (RichmanCanvas.screenState == 3) {
                graphics.drawImage(Image.createImage("/res/richmant28.png"), 64, 80, Graphics.HCENTER|Graphics.VCENTER);
            }
        }
        catch (Exception ex) {}
        if (RichmanCanvas.screenState == 1) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Main menu rows: the cursor row is filled blue and the others black, each with a
            // yellow frame and a centred label.
            if (this.menuState == 1) {
                for (byte b = 0; b < this.menuY.length; ++b) {
                    if (this.menuCursor == b) {
                        graphics.setColor(0, 0, 255);
                    }
                    else {
                        graphics.setColor(0, 0, 0);
                    }
                    graphics.fillRect(this.menuX, this.menuY[b], this.menuWidth, this.menuHeight);
                    graphics.setColor(255, 255, 0);
                    graphics.drawRect(this.menuX, this.menuY[b], this.menuWidth, this.menuHeight);
                    try {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(this.menuLabels[b], this.getWidth() / 2, this.menuY[b] + 2, Graphics.TOP|Graphics.HCENTER);
                    }
                    catch (Exception ex) {}
                }
            }
            else if (this.menuState == 2) {
                for (int entry = 0; entry < 2; ++entry) {
                    if (this.subCursor == entry) {
                        graphics.setColor(0, 0, 255);
                    }
                    else {
                        graphics.setColor(0, 0, 0);
                    }
                    graphics.fillRect(this.menuX, 35 + 30 * entry, this.menuWidth, this.menuHeight);
                    graphics.setColor(255, 255, 1);
                    graphics.drawRect(this.menuX, 35 + 30 * entry, this.menuWidth, this.menuHeight);
                    try {
                        graphics.drawString(this.onOffLabels[entry], this.getWidth() / 2, 35 + 30 * entry + 2, Graphics.TOP|Graphics.HCENTER);
                    }
                    catch (Exception ex) {}
                }
            }
            else if (this.menuState == 3) {
                // Help is handled inside paint, which calls the midlet and at once closes the menu
                // back to the board.
                System.out.println("draw help");
                this.midlet.showGameHelpTimed(true);
                if (this.menuState == 3) {
                    this.showGoButton = true;
                    this.menuState = 0;
                    RichmanCanvas.screenState = 0;
                    this.helpCursor = 0;
                    this.menuCursor = 0;
                }
            }
        }
        // Menu icon, image 20, fixed at the top right.
        graphics.drawImage((Image)RichmanCanvas.images.elementAt(20), 100, 0, Graphics.TOP|Graphics.LEFT);
        // On seat 0's idle turn, go.png sits above the seat. Pointer image 21 sits beside the seat
        // in mode 0, or at 110, 9 by the icon in mode 1.
        if (currentPlayer == 0 && this.showGoButton) {
            try {
                final int cell = RichmanCanvas.cellIndices[currentPlayer];
                graphics.drawImage(Image.createImage("/res/go.png"), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0] - 10, this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1] - 35, Graphics.TOP|Graphics.LEFT);
                graphics.drawImage((Image)RichmanCanvas.images.elementAt(21), (RichmanCanvas.mode == 0) ? (this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0] + 5) : 110, (RichmanCanvas.mode == 0) ? (this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1] - 20) : 9, Graphics.TOP|Graphics.LEFT);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Picks one of the character's two images (playerIds * 2 + 8 or + 9) by cell range, and
     * mirrors some ranges with FLIP_HORIZONTAL.
     */
    void drawPlayer(final Graphics graphics, final int seat) {
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        final int cell = RichmanCanvas.cellIndices[seat];
        // Cells 3 to 6 and 10 to 14 draw image +8 unmirrored; 15 to 18 and 23 to 25 draw +9
        // mirrored; 19 to 22 and 26 to 28 draw +9 unmirrored. The rest (0 to 2, 7 to 9 and 29)
        // draw +8 mirrored. Example: character 1 on cell 16 uses image 11, mirrored.
        if ((cell > 2 && cell < 7) || (cell > 9 && cell < 15)) {
            graphics.drawImage((Image)RichmanCanvas.images.elementAt(RichmanCanvas.playerIds[seat] * 2 + 8), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1], Graphics.TOP|Graphics.LEFT);
        }
        else if ((cell > 14 && cell < 19) || (cell > 22 && cell < 26)) {
            directGraphics.drawImage((Image)RichmanCanvas.images.elementAt(RichmanCanvas.playerIds[seat] * 2 + 9), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1], Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
        else if ((cell > 18 && cell < 23) || (cell > 25 && cell < 29)) {
            graphics.drawImage((Image)RichmanCanvas.images.elementAt(RichmanCanvas.playerIds[seat] * 2 + 9), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1], Graphics.TOP|Graphics.LEFT);
        }
        else {
            directGraphics.drawImage((Image)RichmanCanvas.images.elementAt(RichmanCanvas.playerIds[seat] * 2 + 8), this.originX - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][0] + this.cellPositions[cell][0], this.originY - this.cellPositions[RichmanCanvas.cellIndices[currentPlayer]][1] + this.cellPositions[cell][1], Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
    }
    
    /**
     * Centred box on the 128-pixel width: a one-pixel black frame, a white fill and text with its
     * baseline at y 50.
     */
    private void drawMessage(final Graphics graphics, final String text) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        final int stringWidth = graphics.getFont().stringWidth(text);
        graphics.setColor(0, 0, 0);
        // The frame is one pixel larger on every side than the white fill. For text 40 pixels wide
        // the frame spans x 41 to 86 and the fill spans x 42 to 85.
        graphics.fillRect(64 - (stringWidth / 2 + 2) - 1, 33, stringWidth + 6, 22);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(64 - (stringWidth / 2 + 2), 34, stringWidth + 4, 20);
        graphics.setColor(255, 128, 0);
        graphics.drawString(text, 64, 50, Graphics.BASELINE|Graphics.HCENTER);
    }
    
    /**
     * Schedules a one-shot TickTask with code after delay ms. After endGame or releaseResources
     * cancels the timer, java.util.Timer rejects new tasks with IllegalStateException.
     */
    public void scheduleEvent(final int delay, final int code) {
        this.timer.schedule(new TickTask(this, code), delay);
    }
    
    /**
     * Stores the target and starts a roll thread when none is running. A call during a roll only
     * changes the target that the running thread compares against.
     */
    public void startAnimation(final int rollResult) {
        RichmanCanvas.rollResult = rollResult;
        if (this.animThread == null) {
            (this.animThread = new Thread(this)).start();
        }
    }
    
    /**
     * Drives one roll, advancing counter i every 200 ms. Frames 1 to 4 show random faces, and
     * frame 5 shows rollResult - 6 and holds for 1000 ms. Each later frame walks one cell until i
     * equals rollResult. Example: rollResult 9 shows face 3 and walks four cells at i 6 to 9. On
     * reaching the target the thread clears animThread, which ends its loop, and lands or pays.
     */
    public void run() {
        // On an end picture the thread returns without rolling.
        if (RichmanCanvas.screenState >= 2) {
            return;
        }
        final Thread currentThread = Thread.currentThread();
        int i = 0;
        while (currentThread == this.animThread) {
            try {
                Thread.sleep(200L);
                // Checked before the other branches, so a roll that has reached its target ends
                // here, whether it got there by walking or by the jump below.
                if (i == RichmanCanvas.rollResult) {
                    this.animThread = null;
                    if (this.normalMove) {
                        this.landOnCell();
                    }
                    else {
                        this.normalMove = true;
                        // Example: rollResult 9 pays (9 - 5) * 100 = 400.
                        RichmanCanvas.cash[currentPlayer] += (RichmanCanvas.rollResult - 5) * 100;
                        this.midlet.showCashGain((RichmanCanvas.rollResult - 5) * 100, currentPlayer != 0);
                    }
                }
                else if (i < 5) {
                    // The fifth frame sets the real face; rollResult - 6 maps 6 to 11 onto faces 0
                    // to 5.
                    RichmanCanvas.displayedRoll = ((++i == 5) ? (RichmanCanvas.rollResult - 6) : this.randomInt(5));
                    this.repaint();
                    this.serviceRepaints();
                    if (i == 5) {
                        Thread.sleep(1000L);
                    }
                }
                else if (i > 4) {
                    if (this.normalMove) {
                        this.showStepIcon = false;
                        this.logMessage("move");
                        this.stepForward(++i);
                        this.repaint();
                        this.serviceRepaints();
                    }
                    else {
                        // With normalMove false the walk is skipped by jumping the counter to the
                        // target.
                        i = RichmanCanvas.rollResult;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
    
    private void logMessage(final String message) {
        System.out.println(message);
    }
    
    /**
     * step is the walk counter from run(), which is 6 on the first step. A seat starting its move
     * on cell 29 wraps to 0 without the 900 bonus. Wrapping later in the same walk pays the bonus
     * and sets eventState 1 for the banner.
     */
    private void stepForward(final int step) {
        ++RichmanCanvas.cellIndices[currentPlayer];
        if (RichmanCanvas.cellIndices[currentPlayer] == 30) {
            if (step != 6) {
                RichmanCanvas.eventState = 1;
                RichmanCanvas.cash[currentPlayer] += 900;
            }
            RichmanCanvas.cellIndices[currentPlayer] = 0;
        }
    }
    
    /**
     * Dispatches on the landing cell: 2 and 18 draw an event, 9 and 25 a random card, 22 the jail,
     * 29 nothing, and 6 and 14 a message. Priced cells go to handleTile. Branches that open a
     * midlet dialog schedule nothing here; the others schedule timer code 0 after 1000 ms.
     */
    private void landOnCell() {
        switch (RichmanCanvas.cellIndices[currentPlayer]) {
            case 2:
            case 18: {
                this.applyEventCard();
                return;
            }
            case 9:
            case 25: {
                this.acquireCard(10);
                return;
            }
            case 22: {
                this.applyJailCard();
                return;
            }
            case 29: {
                this.scheduleEvent(1000, 0);
                return;
            }
            case 6:
            case 14: {
                RichmanCanvas.eventState = 10;
                this.repaint();
                this.serviceRepaints();
                this.scheduleEvent(1000, 0);
                return;
            }
            default: {
                this.handleTile();
                return;
            }
        }
    }
    
    /**
     * Cost of the next level on the current cell is price, price * 8/5, price * 24/5 or price * 8
     * for levels 0..3. A price of 100 gives 100, 160, 480 and 800. Level 4 matches no case and
     * returns false. buildHouse and offerPurchase use the same table.
     */
    private boolean canAffordUpgrade() {
        boolean affordable = false;
        switch (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]]) {
            case 0: {
                affordable = (RichmanCanvas.cash[currentPlayer] >= this.prices[RichmanCanvas.cellIndices[currentPlayer]]);
                break;
            }
            case 1:
            case 10:
            case 100: {
                affordable = (RichmanCanvas.cash[currentPlayer] >= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8 / 5);
                break;
            }
            case 2:
            case 20:
            case 200: {
                affordable = (RichmanCanvas.cash[currentPlayer] >= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 24 / 5);
                break;
            }
            case 3:
            case 30:
            case 300: {
                affordable = (RichmanCanvas.cash[currentPlayer] >= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8);
                break;
            }
        }
        return affordable;
    }
    
    /**
     * Three cases by owner. Empty cells offer a purchase when affordable, the seat's own cells
     * offer the next level, and another seat's cells charge rent unless that owner is jailed or
     * asleep. Every other outcome passes with timer code 0 after 1000 ms.
     */
    private void handleTile() {
        if (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] <= 0) {
            if (this.canAffordUpgrade()) {
                this.offerPurchase();
            }
            else {
                this.scheduleEvent(1000, 0);
            }
        }
        else if (this.isFreeOrOwn()) {
            // A first check against the base price only; canAffordUpgrade then checks the cost of
            // the actual next level.
            if (RichmanCanvas.cash[currentPlayer] >= this.prices[RichmanCanvas.cellIndices[currentPlayer]]) {
                // placeValue is 10 to the power currentPlayer, so this seat's top level is 4, 40 or
                // 400.
                int placeValue = 1;
                for (int i = 0; i < RichmanCanvas.currentPlayer; ++i) {
                    placeValue *= 10;
                }
                // No offer at the top level; canAffordUpgrade would refuse it as well.
                if (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] == 4 * placeValue) {
                    this.scheduleEvent(1000, 0);
                }
                else if (this.canAffordUpgrade()) {
                    this.offerPurchase();
                }
                else {
                    this.scheduleEvent(1000, 0);
                }
            }
            else {
                this.scheduleEvent(1000, 0);
            }
        }
        else if (RichmanCanvas.jailTurns[this.currentCellOwner()] <= 0 && RichmanCanvas.sleepTurns[this.currentCellOwner()] <= 0) {
            this.payRent(this.currentCellOwner(), this.calcRent(RichmanCanvas.cellIndices[currentPlayer]));
        }
        else {
            this.scheduleEvent(1000, 0);
        }
    }
    
    /**
     * Charges the next level's cost from canAffordUpgrade's table and adds one level in the
     * current seat's digit place, so an empty cell becomes 1, 10 or 100. Example: seat 1 on a cell
     * priced 100 at level 10 pays 160, and the level becomes 20. The balance is not checked here;
     * handleTile offers only affordable levels.
     */
    public void buildHouse() {
        switch (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]]) {
            case 0: {
                RichmanCanvas.cash[currentPlayer] -= this.prices[RichmanCanvas.cellIndices[currentPlayer]];
                break;
            }
            case 1:
            case 10:
            case 100: {
                RichmanCanvas.cash[currentPlayer] -= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8 / 5;
                break;
            }
            case 2:
            case 20:
            case 200: {
                RichmanCanvas.cash[currentPlayer] -= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 24 / 5;
                break;
            }
            case 3:
            case 30:
            case 300: {
                RichmanCanvas.cash[currentPlayer] -= this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8;
                break;
            }
        }
        RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] += ((currentPlayer == 0) ? 1 : ((currentPlayer == 1) ? 10 : 100));
    }
    
    /**
     * The owner gets the full rent even when the payer cannot
     * cover it. A payer left below zero loses every cell in its own digit range.
     */
    private void payRent(final int owner, final int rent) {
        RichmanCanvas.cash[currentPlayer] -= rent;
        RichmanCanvas.cash[owner] += rent;
        if (RichmanCanvas.cash[currentPlayer] < 0) {
            // Each seat's digit range: seat 0 loses levels 1 to 9, seat 1 loses 10 to 99, and seat
            // 2 loses 100 and above.
            switch (currentPlayer) {
                case 0: {
                    for (int i = 0; i < RichmanCanvas.buildingLevels.length; ++i) {
                        if (RichmanCanvas.buildingLevels[i] < 10 && RichmanCanvas.buildingLevels[i] > 0) {
                            RichmanCanvas.buildingLevels[i] = 0;
                        }
                    }
                    break;
                }
                case 1: {
                    for (int j = 0; j < RichmanCanvas.buildingLevels.length; ++j) {
                        if (RichmanCanvas.buildingLevels[j] >= 10 && RichmanCanvas.buildingLevels[j] < 100) {
                            RichmanCanvas.buildingLevels[j] = 0;
                        }
                    }
                    break;
                }
                case 2: {
                    for (int k = 0; k < RichmanCanvas.buildingLevels.length; ++k) {
                        if (RichmanCanvas.buildingLevels[k] >= 100) {
                            RichmanCanvas.buildingLevels[k] = 0;
                        }
                    }
                    break;
                }
            }
        }
        // showToll gets the amount, the paying seat and the owner's character.
        this.midlet.showToll(rent, currentPlayer, RichmanCanvas.playerIds[owner]);
    }
    
    /**
     * Value of a lone cell by level: 4/5, 2, 14/5 and 4 times its price, and 0 when empty.
     * Example: price 100 gives 80, 200, 280 and 400. calcRent uses it when the cell has no
     * same-owner neighbour.
     */
    int cellValue(final int cell) {
        switch (RichmanCanvas.buildingLevels[cell]) {
            case 1:
            case 10:
            case 100: {
                return this.prices[cell] * 4 / 5;
            }
            case 2:
            case 20:
            case 200: {
                return this.prices[cell] * 2;
            }
            case 3:
            case 30:
            case 300: {
                return this.prices[cell] * 14 / 5;
            }
            case 4:
            case 40:
            case 400: {
                return this.prices[cell] * 4;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Owner seat of the current cell, read from its digit range. An empty cell also yields 0, so
     * callers test for ownership first.
     */
    private int currentCellOwner() {
        if (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] < 10) {
            return 0;
        }
        if (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] < 100) {
            return 1;
        }
        return 2;
    }
    
    /**
     * Rent for a cell. It scans left and right from the cell over the unbroken run of cells whose
     * levels fall in the same owner's digit range (place to 4 * place). An empty cell or another
     * owner's cell ends the scan. With no such neighbours the rent is cellValue(cell); otherwise it
     * is the baseRent of every cell in the run, the cell included. Example for seat 0: cell 4 at
     * level 1 (price 100) between cell 3 at level 1 (price 200) and cell 5 at level 3 gives 200 +
     * 500 + 100 = 800; alone it would give 100 * 4 / 5 = 80.
     */
    int calcRent(final int cell) {
        int runRent = 0;
        // Level 0 would give place 1; handleTile calls calcRent for an owned cell.
        final int place = (RichmanCanvas.buildingLevels[cell] < 10) ? 1 : ((RichmanCanvas.buildingLevels[cell] < 100) ? 10 : 100);
        // The left scan stops at cell 0 and does not wrap round to cell 28.
        for (int i = cell; i != 0 && RichmanCanvas.buildingLevels[i - 1] != 0 && RichmanCanvas.buildingLevels[i - 1] >= place && RichmanCanvas.buildingLevels[i - 1] <= place * 4; --i) {
            runRent += this.baseRent(RichmanCanvas.buildingLevels[i - 1], i - 1);
        }
        // The right scan has no index bound. It ends at the first slot outside the owner's range,
        // and it reads the array's 30th slot when the run reaches cell 28.
        for (int j = cell; RichmanCanvas.buildingLevels[j + 1] != 0 && RichmanCanvas.buildingLevels[j + 1] >= place && RichmanCanvas.buildingLevels[j + 1] <= place * 4; ++j) {
            runRent += this.baseRent(RichmanCanvas.buildingLevels[j + 1], j + 1);
        }
        int rent;
        if (runRent == 0) {
            rent = this.cellValue(cell);
        }
        else {
            rent = runRent + this.baseRent(RichmanCanvas.buildingLevels[cell], cell);
        }
        return rent;
    }
    
    /**
     * A level-1 cell in any seat's digit place earns its price; any higher level earns a flat 500.
     */
    int baseRent(final int level, final int cell) {
        switch (level) {
            case 1:
            case 10:
            case 100: {
                return this.prices[cell];
            }
            default: {
                return 500;
            }
        }
    }
    
    /**
     * Reduces the level to its digit with up to two divisions, such as 300 to 30 to 3, then prices
     * the next level with canAffordUpgrade's table. Example: price 90 at level 20 gives digit 2
     * and costs 90 * 24 / 5 = 432. The dialog receives the cell, the cost, the seat and the digit.
     */
    private void offerPurchase() {
        int level = RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]];
        int price = 0;
        for (int i = 0; i < 2; ++i) {
            if (level >= 10) {
                level /= 10;
            }
        }
        switch (level) {
            case 0: {
                price = this.prices[RichmanCanvas.cellIndices[currentPlayer]];
                break;
            }
            case 1: {
                price = this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8 / 5;
                break;
            }
            case 2: {
                price = this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 24 / 5;
                break;
            }
            case 3: {
                price = this.prices[RichmanCanvas.cellIndices[currentPlayer]] * 8;
                break;
            }
        }
        this.midlet.showBuyPrompt(RichmanCanvas.cellIndices[currentPlayer], price, currentPlayer, level);
    }
    
    /**
     * randomInt(7) gives 0 to 7, one per eventTexts entry. Event 0 jails, 1 and 7 add 200, 2 adds
     * 10 percent, 3 takes 10 percent and 4 takes 5 percent. Event 5 clears a random range with
     * disaster type 15, and 6 starts a fire.
     */
    private void applyEventCard() {
        final int event = this.randomInt(7);
        String text = this.eventTexts[event];
        switch (event) {
            case 0: {
                RichmanCanvas.jailTurns[currentPlayer] += 2;
                // Moves the player to the jail, cell 22, with two extra jail turns.
                RichmanCanvas.cellIndices[currentPlayer] = 22;
                break;
            }
            case 1: {
                RichmanCanvas.cash[currentPlayer] += 200;
                break;
            }
            case 2: {
                // The amount shown and the new balance both come from the old balance with integer
                // division. Example: cash 1000 shows 100 and becomes 1100.
                text = text + "\n\u83b7\u5f97\uffe5" + RichmanCanvas.cash[currentPlayer] / 10;
                RichmanCanvas.cash[currentPlayer] = RichmanCanvas.cash[currentPlayer] * 110 / 100;
                break;
            }
            case 3: {
                text = text + "\n\u635f\u5931\uffe5" + RichmanCanvas.cash[currentPlayer] / 10;
                RichmanCanvas.cash[currentPlayer] = RichmanCanvas.cash[currentPlayer] * 90 / 100;
                break;
            }
            case 4: {
                // Example: cash 1000 shows 50 and becomes 950.
                text = text + "\n \u652f\u4ed8\uffe5" + RichmanCanvas.cash[currentPlayer] * 5 / 100;
                RichmanCanvas.cash[currentPlayer] = RichmanCanvas.cash[currentPlayer] * 95 / 100;
                break;
            }
            case 5: {
                this.triggerDisaster(15);
                break;
            }
            case 6: {
                this.startFire();
                break;
            }
            case 7: {
                RichmanCanvas.cash[currentPlayer] += 200;
                break;
            }
        }
        // Events 5 and 6 report through showPropertyList, so the text dialog is skipped for them.
        if (event != 5 && event != 6) {
            this.midlet.showMessage(text, currentPlayer != 0);
        }
    }
    
    /**
     * Removes the first slot holding card from the seat's hand and reports whether one was found.
     * The last loop bubbles the empty slot to the end, keeping occupied slots at the front, so
     * cards[p][0] == 16 means an empty hand.
     */
    private boolean removeCard(final int seat, final int card) {
        int found = 0;
        for (int i = 0; i < RichmanCanvas.cards[0].length; ++i) {
            if (RichmanCanvas.cards[seat][i] == card) {
                found = 1;
            }
        }
        if (found == 0) {
            return false;
        }
        for (int j = 0; j < 5; ++j) {
            if (RichmanCanvas.cards[seat][j] == card) {
                RichmanCanvas.cards[seat][j] = 16;
                // Setting j to 5 ends the loop after the first match, so a second copy of the card
                // stays in the hand.
                j = 5;
            }
        }
        // One pass moves the gap to the end. Example: [3, 16, 5, 7, 16] becomes [3, 5, 7, 16, 16].
        for (int k = 0; k < 4; ++k) {
            if (RichmanCanvas.cards[seat][k] == 16) {
                RichmanCanvas.cards[seat][k] = RichmanCanvas.cards[seat][k + 1];
                RichmanCanvas.cards[seat][k + 1] = 16;
            }
        }
        return true;
    }
    
    /**
     * Raises each owned cell in first..last inclusive by one level in its owner's digit place.
     * normalizeLevel keeps 4 as the top, so 40 + 10 = 50 becomes 40 again.
     */
    private void raiseLevels(final int first, final int last) {
        for (int i = first; i < last + 1; ++i) {
            if (RichmanCanvas.buildingLevels[i] >= 100) {
                RichmanCanvas.buildingLevels[i] += 100;
            }
            else if (RichmanCanvas.buildingLevels[i] >= 10) {
                RichmanCanvas.buildingLevels[i] += 10;
            }
            else if (RichmanCanvas.buildingLevels[i] > 0) {
                ++RichmanCanvas.buildingLevels[i];
            }
            this.normalizeLevel(i);
        }
    }
    
    /**
     * Only 5, 50 and 500 can come from one raise of a top level (4, 40, 400), and those are mapped
     * back; every other value is kept.
     */
    void normalizeLevel(final int cell) {
        RichmanCanvas.buildingLevels[cell] = ((RichmanCanvas.buildingLevels[cell] == 5) ? 4 : ((RichmanCanvas.buildingLevels[cell] == 50) ? 40 : ((RichmanCanvas.buildingLevels[cell] == 500) ? 400 : RichmanCanvas.buildingLevels[cell])));
    }
    
    /**
     * randomInt(7) picks one of eight ranges. Each range is a run of cells between cells 2, 6, 9,
     * 14, 18, 22 and 25. type selects the effect in applyDisaster.
     */
    private void triggerDisaster(final int type) {
        switch (this.randomInt(7)) {
            case 0: {
                this.applyDisaster(type, 0, 1);
                break;
            }
            case 1: {
                this.applyDisaster(type, 3, 5);
                break;
            }
            case 2: {
                this.applyDisaster(type, 7, 8);
                break;
            }
            case 3: {
                this.applyDisaster(type, 10, 13);
                break;
            }
            case 4: {
                this.applyDisaster(type, 15, 17);
                break;
            }
            case 5: {
                this.applyDisaster(type, 19, 21);
                break;
            }
            case 6: {
                this.applyDisaster(type, 23, 24);
                break;
            }
            case 7: {
                this.applyDisaster(type, 26, 28);
                break;
            }
        }
    }
    
    /**
     * Type 11 raises each owned cell in first..last by one level, and 15 clears the cells to
     * unowned. Any other value (5 here) drops owned cells to level 1 and keeps the owner. The
     * report lists every cell in the range, owned or not, and is shown only for 5, 11 and 15.
     */
    private void applyDisaster(final int type, final int first, final int last) {
        if (type == 11) {
            this.raiseLevels(first, last);
        }
        else if (type == 15) {
            for (int i = first; i < last + 1; ++i) {
                RichmanCanvas.buildingLevels[i] = 0;
            }
        }
        else {
            this.resetLevels(first, last);
        }
        // The report covers the whole range as consecutive cell numbers; range 3 to 5 gives 3, 4,
        // 5.
        final int[] cells = new int[last - first + 1];
        for (int j = 0; j < cells.length; ++j) {
            cells[j] = first + j;
        }
        if (type == 11) {
            this.midlet.showPropertyList("\u65b0\u95fb\u62a5\u5bfc", "\u8fd9\u4e9b\u5730\u65b9\u53d7\u5230\u5929\u4f7f\u5e87\u62a4:", cells, currentPlayer != 0);
        }
        else if (type == 5) {
            this.midlet.showPropertyList("\u65b0\u95fb\u62a5\u5bfc", "\u8fd9\u4e9b\u5730\u65b9\u53d7\u5230\u602a\u517d\u653b\u51fb:", cells, currentPlayer != 0);
        }
        else if (type == 15) {
            this.midlet.showPropertyList("\u5730\u9707\u62a5\u5bfc", "\u8fd9\u4e9b\u5730\u65b9\u53d7\u5230\u5730\u9707\u7834\u574f:", cells, currentPlayer != 0);
        }
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Owned cells in first..last inclusive drop to level 1 (1, 10 or 100) and keep their owner;
     * empty cells stay empty.
     */
    private void resetLevels(final int first, final int last) {
        for (int i = first; i < last + 1; ++i) {
            if (RichmanCanvas.buildingLevels[i] != 0) {
                RichmanCanvas.buildingLevels[i] = ((RichmanCanvas.buildingLevels[i] < 10) ? 1 : ((RichmanCanvas.buildingLevels[i] < 100) ? 10 : 100));
            }
        }
    }
    
    /**
     * Fire. Two different cells in the same regionOf group are picked, and the two of them drop
     * to level 1.
     */
    private void startFire() {
        final int cell1 = this.pickFireCell();
        int cell2;
        // Retries the second pick until it is a different cell in the same group. Each group has
        // at least two pickable cells, so a match exists; example: a first pick of 7, in group 6
        // to 8, needs 8.
        for (cell2 = this.pickFireCell(); this.regionOf(cell1) != this.regionOf(cell2) || cell2 == cell1; cell2 = this.pickFireCell()) {}
        this.resetLevels(cell1, cell1);
        this.resetLevels(cell2, cell2);
        this.repaint();
        this.serviceRepaints();
        this.midlet.showPropertyList("\u706b\u707e\u62a5\u5bfc", "\u5927\u706b\u6bc1\u706d\u6b64\u5730\u533a:", new int[] { cell1, cell2 }, currentPlayer != 0);
    }
    
    /**
     * Draws 0 to 28 and, by recursion, draws again on the seven non-buildable cells, so the result
     * is a priced cell.
     */
    private int pickFireCell() {
        int cell = this.randomInt(28);
        if (cell == 2 || cell == 6 || cell == 9 || cell == 14 || cell == 18 || cell == 22 || cell == 25) {
            cell = this.pickFireCell();
        }
        return cell;
    }
    
    /**
     * Groups are 0..1, 2..5, 6..8, 9..13, 14..17, 18..21, 22..24 and 25..28, with 8 for anything
     * beyond.
     */
    private int regionOf(final int cell) {
        return (cell < 2) ? 0 : ((cell < 6) ? 1 : ((cell < 9) ? 2 : ((cell < 14) ? 3 : ((cell < 18) ? 4 : ((cell < 22) ? 5 : ((cell < 25) ? 6 : ((cell < 29) ? 7 : 8)))))));
    }
    
    /**
     * Card 10 means a random card, 0 to 7. The card goes into the first empty slot, which
     * compaction keeps just after the held cards. With a full hand, storeCard drops slot 0 to make
     * room.
     */
    private void acquireCard(int card) {
        if (card == 10) {
            card = this.randomInt(7);
        }
        for (int i = 0; i < 5; ++i) {
            if (RichmanCanvas.cards[currentPlayer][i] == 16) {
                RichmanCanvas.cards[currentPlayer][i] = card;
                this.midlet.showImageResult(card, this.playerSprite, currentPlayer != 0);
                return;
            }
        }
        this.storeCard(card);
    }
    
    /**
     * Drops the card in slot 0, shifts the rest left and puts the new card in slot 4.
     */
    private void storeCard(final int card) {
        for (int i = 0; i < 4; ++i) {
            RichmanCanvas.cards[currentPlayer][i] = RichmanCanvas.cards[currentPlayer][i + 1];
        }
        RichmanCanvas.cards[currentPlayer][4] = card;
        this.midlet.showImageResult(card, this.playerSprite, currentPlayer != 0);
    }
    
    /**
     * Plays a card for the current seat. The card is removed first, so the effects see the hand
     * without it. Card 3 does nothing here; applyJailCard consumes it. Card 7 clears normalMove so
     * the next roll pays cash instead of moving.
     */
    public void useCard(final int card) {
        this.showGoButton = false;
        this.menuState = 0;
        RichmanCanvas.screenState = 0;
        this.removeCard(currentPlayer, card);
        switch (card) {
            case 0: {
                final int stolen = this.drawRandomCard();
                if (stolen == -1) {
                    this.midlet.showCardText("\u65e0\u4efb\u4f55\u7684\u5361\u7247\u53ef\u4ee5\u62a2\u593a.", currentPlayer != 0);
                }
                else {
                    this.acquireCard(stolen);
                }
                break;
            }
            case 1: {
                // Halves each other seat's cash with integer division, and this seat gains the sum
                // of the halves they keep. Example: 3000 and 1001 become 1500 and 500, and this
                // seat gains 2000. A negative balance halves toward zero and lowers the gain.
                int total = 0;
                for (int i = 0; i < 3; ++i) {
                    if (i != currentPlayer) {
                        RichmanCanvas.cash[i] /= 2;
                        total += RichmanCanvas.cash[i];
                    }
                }
                RichmanCanvas.cash[currentPlayer] += total;
                this.midlet.showCardText("\u83b7\u5f97 \uffe5" + total, currentPlayer != 0);
                break;
            }
            case 2: {
                // Card 2 works only on another seat's cell, which reduceOwnership hands to this
                // seat at its current level.
                if (!this.isFreeOrOwn()) {
                    this.reduceOwnership();
                }
                else {
                    this.midlet.showCardText("\u60a8\u4e0d\u80fd\u5728\u8fd9\u4f7f\u7528\u5361\u7247.", currentPlayer != 0);
                }
                break;
            }
            // Card 4 drops a random range to level 1, and card 5 raises one by a level.
            case 4: {
                this.triggerDisaster(5);
                break;
            }
            case 5: {
                this.triggerDisaster(11);
                break;
            }
            case 6: {
                int target;
                // Retries randomInt(2) until it names a seat other than the current one.
                for (target = this.randomInt(2); target == currentPlayer; target = this.randomInt(2)) {}
                // The target loses any jail term and gains three sleep turns.
                RichmanCanvas.sleepTurns[target] += 3;
                RichmanCanvas.jailTurns[target] = 0;
                this.midlet.showCardText("\u73a9\u5bb6\u4e0d\u80fd\u79fb\u52a8\u4e09\u4f1a\u56de.", currentPlayer != 0);
                break;
            }
            case 7: {
                this.normalMove = false;
                this.startAnimation(this.randomInt(5) + 1 + 5);
                break;
            }
        }
    }
    
    /**
     * Reduces the level to its digit, then moves it into the current seat's place; case 2 falls
     * into case 1, so the digit is multiplied by 100. Example: seat 2 taking level 30 gets 3, then
     * 300.
     */
    private void reduceOwnership() {
        while (RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] > 9) {
            RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] /= 10;
        }
        // shift the level into the current player's digit place
        switch (RichmanCanvas.currentPlayer) {
            case 2: {
                RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] *= 10;
            }
            case 1: {
                RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] *= 10;
                break;
            }
        }
        this.midlet.showCardText("\u6b64\u5730\u533a\u76ee\u524d\u4e3a\u60a8\u6240\u62e5\u6709.", currentPlayer != 0);
    }
    
    /**
     * Returns -1 when both other hands are empty, judged by slot 0. Otherwise it picks another
     * seat and a slot 0 to 4 at random until the slot holds a card. It then removes that card from
     * its owner and returns it.
     */
    private int drawRandomCard() {
        if ((RichmanCanvas.currentPlayer == 0 && RichmanCanvas.cards[1][0] == 16 && RichmanCanvas.cards[2][0] == 16) || (RichmanCanvas.currentPlayer == 1 && RichmanCanvas.cards[0][0] == 16 && RichmanCanvas.cards[2][0] == 16) || (RichmanCanvas.currentPlayer == 2 && RichmanCanvas.cards[0][0] == 16 && RichmanCanvas.cards[1][0] == 16)) {
            return -1;
        }
        int card = 16;
        int seat = 0;
        while (card == 16) {
            for (seat = this.randomInt(2); seat == currentPlayer; seat = this.randomInt(2)) {}
            card = RichmanCanvas.cards[seat][this.randomInt(4)];
        }
        this.removeCard(seat, card);
        return card;
    }
    
    /**
     * Landing on the jail cell: a held card 3 is used up and clears the jail count, and without
     * one three turns are added. showJail gets whether the card was used.
     */
    private void applyJailCard() {
        boolean hasCard = false;
        for (int i = 0; i < RichmanCanvas.cards[currentPlayer].length; ++i) {
            if (RichmanCanvas.cards[currentPlayer][i] == 3) {
                hasCard = true;
                break;
            }
        }
        if (hasCard) {
            RichmanCanvas.jailTurns[currentPlayer] = 0;
            this.removeCard(currentPlayer, 3);
        }
        else {
            RichmanCanvas.jailTurns[currentPlayer] += 3;
        }
        this.midlet.showJail(hasCard);
    }
    
    /**
     * Starts a new game. Seats begin on cell 29, so their first step wraps to 0 without the bonus.
     * Each seat gets 4500 cash and no jail or sleep; the board and the hands are emptied, round is
     * 0, the dice are hidden and seat 0 plays first.
     */
    public void initGame() {
        for (int i = 0; i < 3; ++i) {
            RichmanCanvas.cellIndices[i] = 29;
            RichmanCanvas.cash[i] = 4500;
            RichmanCanvas.jailTurns[i] = 0;
            RichmanCanvas.sleepTurns[i] = 0;
        }
        for (int j = 0; j < 29; ++j) {
            RichmanCanvas.buildingLevels[j] = 0;
        }
        mode = 0;
        for (int k = 0; k < 3; ++k) {
            for (int l = 0; l < 5; ++l) {
                RichmanCanvas.cards[k][l] = 16;
            }
        }
        RichmanCanvas.screenState = 0;
        round = 0;
        RichmanCanvas.displayedRoll = 6;
        RichmanCanvas.currentPlayer = 0;
    }
    
    /**
     * Gives seat 0 the chosen character and seats 1 and 2 the other two in random order, retrying
     * randomInt(2) until a free one comes up. Example: index 1 leaves 0 and 2 for the other seats.
     */
    public void assignPlayerIds(final int index) {
        RichmanCanvas.playerIds[0] = index;
        int second = this.randomInt(2);
        int third = this.randomInt(2);
        while (second == index) {
            second = this.randomInt(2);
        }
        RichmanCanvas.playerIds[1] = second;
        while (third == index || third == second) {
            third = this.randomInt(2);
        }
        RichmanCanvas.playerIds[2] = third;
        this.repaint();
    }
    
    /**
     * One generator shared by every instance.
     */
    private static final Random random = new Random();

    /**
     * Returns 0 to max inclusive, since the remainder lies between -max and max and Math.abs folds
     * it up. randomInt(5) gives 0..5 and randomInt(7) gives 0..7.
     */
    private int randomInt(final int max) {
        return Math.abs(random.nextInt() % (max + 1));
    }
    
    /**
     * Starts a turn with a card choice. With a playable card it sets mode 1, draws, waits 100 ms
     * and calls showIndexedChoice with the hand and the chosen slot; otherwise it rolls at once.
     */
    void playTargetCard() {
        final int playableCard = this.findPlayableCard();
        if (RichmanCanvas.cards[currentPlayer][0] != 16 && playableCard != -1) {
            RichmanCanvas.mode = 1;
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
            this.midlet.showIndexedChoice(RichmanCanvas.cards[currentPlayer], playableCard, this.playerSprite);
        }
        else {
            this.startAnimation(this.randomInt(5) + 1 + 5);
            this.showStepIcon = true;
        }
    }
    
    /**
     * Scans the occupied slots, which compaction keeps at the front. It returns the first slot
     * holding 0, 1 or 4 to 7, or card 2 when the seat stands on another seat's cell; card 3 is
     * skipped. It returns -1 when none qualifies.
     */
    private int findPlayableCard() {
        int count = 0;
        for (int i = 0; i < 5; ++i) {
            if (RichmanCanvas.cards[currentPlayer][i] != 16) {
                ++count;
            }
        }
        for (int j = 0; j < count; ++j) {
            switch (RichmanCanvas.cards[currentPlayer][j]) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7: {
                    return j;
                }
                case 2: {
                    if (!this.isFreeOrOwn()) {
                        return j;
                    }
                    continue;
                }
            }
        }
        return -1;
    }
    
    /**
     * True for an empty cell or one whose digit range names the current seat.
     */
    private boolean isFreeOrOwn() {
        return RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] == 0 || currentPlayer == ((RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] < 10) ? 0 : ((RichmanCanvas.buildingLevels[RichmanCanvas.cellIndices[currentPlayer]] < 100) ? 1 : 2));
    }
    
    /**
     * Result 1 is a win: screenState 2, with the score recorded from seat 0's character and round.
     * Any other result sets screenState 3. Both stop the timer and the roll thread.
     */
    private void endGame(final int result) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.animThread != null) {
            this.animThread = null;
        }
        if (result == 1) {
            RichmanCanvas.screenState = 2;
            this.repaint();
            this.serviceRepaints();
            this.endResult = this.midlet.recordScore(RichmanCanvas.playerIds[0], RichmanCanvas.round);
        }
        else {
            RichmanCanvas.screenState = 3;
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    /**
     * Sets the drawing, menu and board tables, then replaces the shared static arrays, loads
     * images and starts a new game. initGame needs the arrays to exist first, and the new Timer
     * gives this canvas a timer even if an earlier canvas's timer was cancelled.
     */
    public RichmanCanvas(final RichmanCnMIDlet midlet) {
        this.normalMove = true;
        this.originX = 55;
        this.originY = 59;
        this.menuY = new int[] { 20, 40, 60, 80 };
        this.onOffLabels = new String[] { "\u5f00\u542f", "\u5173\u95ed" };
        this.menuLabels = new String[] { "\u4f7f\u7528\u5361\u7247", "\u6e38\u620f\u8bf4\u660e", "\u58f0\u97f3\u8bbe\u5b9a", "\u7ed3\u675f\u6e38\u620f" };
        this.menuX = 38;
        this.menuWidth = 52;
        this.menuHeight = 15;
        this.menuState = 0;
        this.helpCursor = 0;
        this.menuCursor = 0;
        this.subCursor = 0;
        this.playerNames = new String[] { "\u5b59\u5c0f\u7f8e", "\u963f\u571f\u4f2f", "\u94b1\u592b\u4eba" };
        this.eventTexts = new String[] { "\u8d2d\u4e70\u8fdd\u7981\u54c1\u6536\u62bc\u4e8c\u5929", "\u4e2d\u4e50\u900f\u5f97200\u5143", "\u73b0\u91d1\u6295\u8d44\u83b7\u522910\uff05", "\u73b0\u91d1\u88ab\u5c0f\u5077\u6252\u8d7010\uff05", "\u62a5\u7f34\u767e\u5206\u4e4b\u4e94\u7684\u6240\u5f97\u7a0e", "\u5f3a\u70c8\u5730\u9707\u4fb5\u88ad\u672c\u5730(\u4e00\u6761\u8857\uff0c\u4ee5\u968f\u673a\u6570\u51b3\u5b9a\u4f9d\u7136\u4fdd\u7559\u5404\u5bb6\u6240\u4fdd\u7559\u7684\u989c\u8272\u533a\u5757)", "\u706b\u8b66\u7279\u62a5", "\u6295\u8d44\u623f\u5730\u4ea7\u83b7\u989d\u5916\u6536\u5165200\u5143" };
        this.rollPending = false;
        this.turnLocked = false;
        this.showStepIcon = false;
        this.showGoButton = true;
        this.animThread = null;
        this.bankrupt = new boolean[3];
        this.statusText = "";
        this.endResult = 0;
        this.screenWidth = 128;
        this.screenHeight = 128;
        this.barHeight = 18;
        this.topBarHeight = 18;
        // Twenty-nine prices, for cells 0 to 28; landOnCell does not send cell 29 to handleTile.
        this.prices = new int[] { 180, 250, 0, 200, 100, 90, 0, 80, 60, 0, 200, 90, 100, 80, 0, 100, 80, 80, 0, 110, 90, 90, 0, 250, 150, 0, 70, 100, 70 };
        this.cellPositions = new int[][] { { 58, 5 }, { 39, 16 }, { 7, 32 }, { 31, 46 }, { 51, 56 }, { 73, 66 }, { 95, 77 }, { 58, 97 }, { 39, 108 }, { 7, 123 }, { 43, 143 }, { 63, 154 }, { 83, 163 }, { 105, 174 }, { 133, 190 }, { 165, 174 }, { 185, 164 }, { 204, 154 }, { 241, 136 }, { 211, 119 }, { 190, 106 }, { 170, 97 }, { 133, 78 }, { 147, 71 }, { 165, 61 }, { 203, 42 }, { 169, 25 }, { 150, 15 }, { 129, 5 }, { 94, -10 } };
        this.houseOffsets = new int[][] { { 37, 4 }, { 16, 14 }, { -50, -50 }, { 39, 45 }, { 59, 55 }, { 79, 65 }, { -50, -50 }, { 36, 96 }, { 17, 106 }, { -50, -50 }, { 50, 142 }, { 70, 152 }, { 89, 162 }, { 109, 172 }, { -50, -50 }, { 142, 172 }, { 162, 162 }, { 182, 152 }, { -50, -50 }, { 215, 116 }, { 195, 106 }, { 175, 96 }, { -50, -50 }, { 122, 70 }, { 142, 60 }, { -50, -50 }, { 175, 24 }, { 155, 14 }, { 135, 4 }, { -50, -50 } };
        this.midlet = midlet;
        RichmanCanvas.cellIndices = new int[3];
        RichmanCanvas.cash = new int[3];
        RichmanCanvas.playerIds = new int[3];
        RichmanCanvas.cards = new int[3][5];
        RichmanCanvas.buildingLevels = new int[30];
        RichmanCanvas.jailTurns = new int[3];
        RichmanCanvas.sleepTurns = new int[3];
        this.loadImages();
        this.initGame();
        this.timer = new Timer();
    }
    
    static {
        // Runs once per class load, so one SoundPlayer serves every canvas.
        RichmanCanvas.eventState = 0;
        RichmanCanvas.audio = new SoundPlayer();
    }
    
    private void loadImages() {
        RichmanCanvas.images = new Vector();
        try {
            this.playerSprite = Image.createImage("/res/richmant02.png");
            // A mutable 32 by 24 copy of the tile from caodi.png.
            this.tileImage = Image.createImage(32, 24);
            this.tileImage.getGraphics().drawImage(Image.createImage("/res/caodi.png"), 0, 0, Graphics.TOP|Graphics.LEFT);
            // Two 1 by 1 placeholders fill indices 0 and 1, so the dice faces start at index 2.
            for (int i = 0; i < 2; ++i) {
                RichmanCanvas.images.addElement(Image.createImage(1, 1));
            }
            final Image strip = Image.createImage("/res/richmant08.png");
            // Cuts six 17 by 17 faces from the strip by drawing it shifted left 17 pixels per
            // face.
            for (int j = 0; j < 6; ++j) {
                final Image face = Image.createImage(17, 17);
                face.getGraphics().drawImage(strip, -j * 17, 0, Graphics.TOP|Graphics.LEFT);
                RichmanCanvas.images.addElement(face);
            }
            // richman01 to richman12 become indices 8 to 19; names below 10 get a leading zero.
            for (int k = 1; k < 13; ++k) {
                if (k < 10) {
                    RichmanCanvas.images.addElement(Image.createImage("/res/" + "richman0" + k + ".png"));
                }
                else {
                    RichmanCanvas.images.addElement(Image.createImage("/res/" + "richman" + k + ".png"));
                }
            }
            RichmanCanvas.images.addElement(Image.createImage("/res/icon_7.png"));
            RichmanCanvas.images.addElement(Image.createImage("/res/shou.png"));
        }
        catch (Exception ex) {
            // Any load failure leaves the game through exitGame.
            RichmanCnMIDlet.exitGame();
        }
        System.gc();
    }
    
    /**
     * Keeps one record: the first save adds it and later saves overwrite record 1. Failures are
     * ignored, so a failed save gives no sign.
     */
    public void saveGame() {
        try {
            final RecordStore store = RecordStore.openRecordStore("RichMan22", true);
            final byte[] data = this.serializeState();
            if (store.getNumRecords() != 1) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    private void printMemory() {
        System.out.println("Used: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + " kb");
        System.out.println("free: " + Runtime.getRuntime().freeMemory() + " kb");
    }
    
    /**
     * Frees the canvas's timer, thread and tables, then returns to the title.
     */
    private void returnToMenu() {
        this.releaseResources();
        this.midlet.returnToTitle();
    }
    
    /**
     * Stops the timer and the roll thread, and drops references to the images and tables so they
     * can be collected.
     */
    public void releaseResources() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.animThread != null) {
            this.animThread = null;
        }
        RichmanCanvas.images = null;
        this.playerSprite = null;
        this.tileImage = null;
        this.eventTexts = null;
        this.cellPositions = null;
        this.prices = null;
    }
    
    /**
     * Returns 0 when no save can be read, 1 when a saved seat is below zero, and 2 after restoring
     * and resuming at seat 0 through nextTurn(true). Opening with create false fails when no store
     * exists, and the catch turns that into 0.
     */
    public int loadGame() {
        try {
            final RecordStore store = RecordStore.openRecordStore("RichMan22", false);
            if (store == null) {
                return 0;
            }
            this.deserializeState(store.getRecord(1));
            store.closeRecordStore();
            if (RichmanCanvas.cash[0] < 0 || RichmanCanvas.cash[1] < 0 || RichmanCanvas.cash[2] < 0) {
                return 1;
            }
        }
        catch (Exception ex) {
            return 0;
        }
        this.nextTurn(true);
        return 2;
    }
    
    /**
     * Layout: each seat's cell, cash, character and jail count, then the 15 card slots seat by
     * seat, then 30 levels, then round; 58 ints in all, 232 bytes. sleepTurns and currentPlayer
     * are not stored. A failure before the bytes are taken returns null.
     */
    public byte[] serializeState() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 3; ++i) {
                dataOutputStream.writeInt(RichmanCanvas.cellIndices[i]);
                dataOutputStream.writeInt(RichmanCanvas.cash[i]);
                dataOutputStream.writeInt(RichmanCanvas.playerIds[i]);
                dataOutputStream.writeInt(RichmanCanvas.jailTurns[i]);
            }
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 5; ++k) {
                    dataOutputStream.writeInt(RichmanCanvas.cards[j][k]);
                }
            }
            for (int l = 0; l < RichmanCanvas.buildingLevels.length; ++l) {
                dataOutputStream.writeInt(RichmanCanvas.buildingLevels[l]);
            }
            dataOutputStream.writeInt(RichmanCanvas.round);
            byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        return byteArray;
    }
    
    /**
     * Reads the fields in serializeState's order. A short or damaged record stops at the failing
     * read and keeps the fields read so far.
     */
    public void deserializeState(final byte[] data) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < 3; ++i) {
                RichmanCanvas.cellIndices[i] = dataInputStream.readInt();
                RichmanCanvas.cash[i] = dataInputStream.readInt();
                RichmanCanvas.playerIds[i] = dataInputStream.readInt();
                RichmanCanvas.jailTurns[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 5; ++k) {
                    RichmanCanvas.cards[j][k] = dataInputStream.readInt();
                }
            }
            for (int l = 0; l < RichmanCanvas.buildingLevels.length; ++l) {
                RichmanCanvas.buildingLevels[l] = dataInputStream.readInt();
            }
            RichmanCanvas.round = dataInputStream.readInt();
            byteArrayInputStream.close();
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
}
