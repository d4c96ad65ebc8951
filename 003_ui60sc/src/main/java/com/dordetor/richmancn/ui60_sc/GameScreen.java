/*
 * Runs a three-player property board game on a 30-cell loop as a full-screen canvas, with the
 * human as player 0 and two computer players as 1 and 2. A key press or a computer turn calls
 * startRoll, which starts run on its own thread; run animates the dice, steps the pawn with
 * advancePlayer and then calls landOnCell, which resolves events, cards, jail, purchase offers or
 * rent. The midlet's dialogs and scheduleTask's Timer tasks carry the turn on from there. Game
 * state lives in static arrays shared by every instance: the constructor allocates them before
 * resetGame fills them. saveGame and loadGame copy that state to and from one record in an RMS
 * store.
 */
package com.dordetor.richmancn.ui60_sc;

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

public class GameScreen
  extends FullCanvas
  implements Runnable
{
  /**
   * Highlighted row of the main menu, 0 to 3; the up and down keys wrap it at both ends.
   */
  int menuCursor;
  RichmanCnMIDlet midlet;
  public static SoundPlayer sound;
  /**
   * 0 closed, 1 main menu, 2 sound on/off choice, 3 help; keys and paint read it only while
   * screenState is 1.
   */
  private int menuState;
  private boolean loaded;
  private Image boardImage;
  private Image tileImage;
  private Image topBar;
  /**
   * Top y of each menu box; the sound choice reuses the first two entries.
   */
  private int[] menuY = { 40, 70, 100, 130 };
  /**
   * Set when the human rolls, so keyPressed ignores keys until nextTurn clears it at the start of
   * the human's next turn.
   */
  private boolean turnBlocked;
  /**
   * False only while a roll started by card 7 runs; run then pays money instead of moving the
   * pawn, and sets it back to true.
   */
  private boolean rollDone = true;
  /**
   * 0 shows nothing; 1 to 4 show the pass-start banner and count up once per paint; 10 park, 20
   * jail, 30 sleep. nextTurn resets it to 0.
   */
  private static int statusCode = 0;
  private static int currentPlayer;
  /**
   * 0 board, 1 menu open, 2 win picture, 3 lose picture; at 2 or above any key returns to the
   * intro.
   */
  private static int screenState;
  private static int roundCount;
  /**
   * Always 6 to 11 as rolled here: the dice shows face diceTarget-6 and the pawn takes
   * diceTarget-5 steps.
   */
  private static int diceTarget;
  /**
   * 0 to 5 picks dice image diceFace+2; the reset value 6 hides the dice.
   */
  private static int diceFace;
  /**
   * Cell index 0 to 29 of each player; 29 is the starting cell.
   */
  private static int[] playerPos;
  /**
   * Colour index 0 to 2 of each player; assignPlayerColors keeps them distinct, and they pick
   * pawn, portrait and marker images.
   */
  static int[] playerColor;
  private static int[] money;
  /**
   * Turns each player still sleeps; nextTurn counts one down per skipped turn.
   */
  private static int[] sleepTurns;
  /**
   * Turns each player still stays in jail; a held card 5 clears them at once.
   */
  private static int[] jailTurns;
  /**
   * Top-bar tool under the cursor: 0 roll, 1 cards, 2 menu. The left and right keys wrap it.
   */
  private static int toolIndex;
  // five card slots per player; 16 marks an empty slot
  private static int[][] cardSlots;
  // building level per cell: player 0 uses 1-4, player 1 uses 10-40, player 2 uses 100-400
  private static int[] cellLevel;
  /**
   * Indices 0-1 are the 42x14 crops, 2-7 the six 20x20 crops used as dice faces, and 8-19 the
   * files richman01 to richman12 in order.
   */
  private static Vector images;
  private Timer timer;
  private String[] menuLabels = { "回到游戏", "游戏说明", "声音设定", "结束游戏" };
  
  /**
   * Pixel position of each of the 30 cells on the board image. Subtracting the current player's
   * entry from (79, 99) keeps that player's pawn at a fixed screen spot while the board scrolls.
   */
  final int[][] pawnOffsets = { { 63, 15 }, { 45, 24 }, { 27, 33 }, { 9, 59 }, { 27, 69 }, { 45, 78 }, { 63, 104 }, { 45, 114 }, { 27, 123 }, { 9, 149 }, { 27, 159 }, { 45, 168 }, { 63, 177 }, { 81, 186 }, { 117, 203 }, { 153, 186 }, { 171, 177 }, { 189, 167 }, { 171, 141 }, { 153, 132 }, { 135, 123 }, { 117, 113 }, { 135, 87 }, { 153, 78 }, { 171, 68 }, { 153, 42 }, { 135, 33 }, { 117, 24 }, { 99, 15 }, { 81, 5 } };
  
  private String[] toggleLabels = { "开启", "关闭" };
  
  private int menuMarginY = 38;
  
  private int menuItemWidth = 52;
  
  private int menuItemHeight = 15;
  
  private int helpPage;
  
  int optionIndex;
  
  private volatile Thread thread;
  
  private static String[] eventTexts = { "购买违禁品收押二天", "中乐透得200元", "现金投资获利10％", "现金被小偷扒走10％", "报缴百分之五的所得税", "强烈地震侵袭本地(一条街，以随机数决定依然保留各家所保留的颜色区块)", "火警特报", "投资房地产获额外收入200元" };
  


  /**
   * Price of cells 0 to 28; the special cells 3, 6, 9, 14, 17, 21 and 24 cost 0, and cell 29 has
   * no entry, since landOnCell never prices it.
   */
  final int[] cellPrice = { 180, 250, 200, 0, 100, 90, 0, 80, 60, 0, 200, 90, 100, 80, 0, 100, 80, 0, 110, 90, 90, 0, 250, 150, 0, 70, 100, 70, 80 };
  

  /**
   * The state arrays are static, so building a new screen resets the shared game; they must exist
   * before resetGame writes to them.
   */
  public GameScreen(RichmanCnMIDlet midlet)
  {
    this.midlet = midlet;
    playerPos = new int[3];
    money = new int[3];
    playerColor = new int[3];
    cardSlots = new int[3][5];
    cellLevel = new int[30];
    jailTurns = new int[3];
    sleepTurns = new int[3];
    
    loadImages();
    resetGame();
    
    this.timer = new Timer();
    
    sound = new SoundPlayer();
  }
  
  /**
   * Type 11 raises every cell of the range one level, type 15 clears every cell, and any other
   * type drops each owned cell to level 1 of its owner's band. A list of the range's cells is
   * shown only for types 11, 5 and 15.
   */
  private void applyDisaster(int type, int start, int end)
  {
    if (type == 11) {
      upgradeCells(start, end);
    } else if (type == 15) {
      for (int i = start; i < end + 1; i++) {
        cellLevel[i] = 0;
      }
    } else {
      downgradeCells(start, end);
    }
    
    // Lists every cell from start to end inclusive, owned or not; for example, range 10 to 13
    // gives {10, 11, 12, 13}.
    int[] cells = new int[end - start + 1];
    for (int i = 0; i < cells.length; i++) {
      cells[i] = start + i;
    }
    
    if (type == 11) {
      this.midlet.showPropertyList("新闻报导", "这些地方受到天使庇护:", cells, currentPlayer != 0);
    } else if (type == 5) {
      this.midlet.showPropertyList("新闻报导", "这些地方受到怪兽攻击:", cells, currentPlayer != 0);
    } else if (type == 15) {
      this.midlet.showPropertyList("地震报导", "这些地方受到地震破坏:", cells, currentPlayer != 0);
    }
    repaint();
    serviceRepaints();
  }
  
  /**
   * winner 1 is passed only when both computers are broke and shows the win picture; any other
   * value shows the lose picture.
   */
  private void showEndScreen(int winner) {
    if (winner == 1) {
      screenState = 2;
      repaint();
      serviceRepaints();
      
      // Only a win is recorded, with the human's colour and the rounds played.
      this.midlet.saveHighScore(playerColor[0], roundCount);
    } else {
      screenState = 3;
      repaint();
      serviceRepaints();
    }
  }
  /**
   * Owned cells go up one level in their owner's band, capped by normalizeLevel. Unowned cells stay
   * empty.
   */
  private void upgradeCells(int start, int end) {
    for (int i = start; i < end + 1; i++) {
      if (cellLevel[i] >= 100) {
        cellLevel[i] += 100;
      } else if (cellLevel[i] >= 10) {
        cellLevel[i] += 10;
      } else if (cellLevel[i] > 0) {
        cellLevel[i] += 1;
      }
      normalizeLevel(i);
    }
  }
  

  /**
   * Charges the step from the cell's current level: full price from empty, price/5 from level 1,
   * 7*price/25 from level 2 and 2*price/5 from level 3. For example, on a 200 cell at level 2 it
   * charges 56. It then adds one unit of the current player's band, so 20 becomes 30 for player 1.
   * offerPurchase quotes the same amounts.
   */
  public void buyProperty()
  {
    switch (cellLevel[playerPos[currentPlayer]]) {
    case 0: 
      money[currentPlayer] -= cellPrice[playerPos[currentPlayer]];
      break;
    
    case 1: 
    case 10: 
    case 100: 
      money[currentPlayer] -= 1 * cellPrice[playerPos[currentPlayer]] / 5;
      
      break;
    case 2: 
    case 20: 
    case 200: 
      money[currentPlayer] -= 7 * cellPrice[playerPos[currentPlayer]] / 25;
      
      break;
    case 3: 
    case 30: 
    case 300: 
      money[currentPlayer] -= 2 * cellPrice[playerPos[currentPlayer]] / 5;
      
      break;
    }
    // Adds 1, 10 or 100, the current player's band unit.
    cellLevel[playerPos[currentPlayer]] += (currentPlayer == 0 ? 1 : currentPlayer == 1 ? 10 : 100);
  }
  

  /**
   * Only used when all five slots are full: drops the oldest card in slot 0, shifts the rest left
   * and puts the new card in slot 4. For example, [1,2,3,4,5] with new card 6 becomes [2,3,4,5,6].
   */
  private void recordCard(int cardIndex)
  {
    for (int i = 0; i < 4; i++) {
      cardSlots[currentPlayer][i] = cardSlots[currentPlayer][(i + 1)];
    }
    cardSlots[currentPlayer][4] = cardIndex;
    this.midlet.showCardImage(cardIndex, this.boardImage, currentPlayer != 0);
  }
  

  /**
   * Moves amount from the current player to targetPlayer. A payer left below zero loses every cell
   * in their level band. The payee keeps the full amount.
   */
  private void transferMoney(int targetPlayer, int amount)
  {
    money[currentPlayer] -= amount;
    money[targetPlayer] += amount;
    

    if (money[currentPlayer] < 0) {
      switch (currentPlayer) {
      case 0: 
        for (int i = 0; i < this.cellLevel.length; i++) {
          if ((this.cellLevel[i] < 10) && (this.cellLevel[i] > 0)) {
            this.cellLevel[i] = 0;
          }
          
        }
        break;
      
      case 1: 
        for (int i = 0; i < this.cellLevel.length; i++) {
          if ((this.cellLevel[i] >= 10) && (this.cellLevel[i] < 100)) {
            this.cellLevel[i] = 0;
          }
        }
        break;
      case 2: 
        for (int i = 0; i < this.cellLevel.length; i++) {
          if (this.cellLevel[i] >= 100) {
            this.cellLevel[i] = 0;
          }
        }
        break;
      }
    }
    this.midlet.showPaymentMessage(amount, currentPlayer, playerColor[targetPlayer]);
  }
  

  /**
   * Passes the turn. With onlyComputer true, currentPlayer is forced to 2 so the increment lands
   * on player 0; loadGame uses this to start with the human. Otherwise it paints and pauses 600 ms
   * first.
   */
  public void nextTurn(boolean onlyComputer)
  {
    toolIndex = 0;
    statusCode = 0;
    if (onlyComputer) {
      currentPlayer = 2;
    }
    else {
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(600L);
      }
      catch (Exception e) {}
    }
    
    currentPlayer += 1;
    currentPlayer %= 3;
    
    // Skips one broke player. If both computers are broke, the end check below stops the game
    // before that matters.
    if (money[currentPlayer] < 0) {
      currentPlayer += 1;
      currentPlayer %= 3;
    }
    
    // Each time play comes back to the human, the game is saved and the round count goes up.
    if (currentPlayer == 0) {
      saveGame();
      roundCount += 1;
    }
    

    // A broke human loses even if the computers are also broke, because this check comes first.
    if (money[0] < 0) {
      showEndScreen(0);
      return;
    }
    if ((money[1] < 0) && (money[2] < 0)) {
      showEndScreen(1);
      return;
    }
    
    repaint();
    serviceRepaints();
    
    // A held card 5 is spent to leave jail at once; otherwise the turn is lost with the jail
    // banner, and the count drops by one.
    if (jailTurns[currentPlayer] > 0) {
      if (removeCard(currentPlayer, 5)) {
        jailTurns[currentPlayer] = 0;
        scheduleTask(1000, 0);
      }
      else {
        statusCode = 20;
        repaint();
        serviceRepaints();
        scheduleTask(1000, 0);
        jailTurns[currentPlayer] -= 1;
      }
    } else if (sleepTurns[currentPlayer] > 0) {
      statusCode = 30;
      repaint();
      serviceRepaints();
      scheduleTask(1000, 0);
      sleepTurns[currentPlayer] -= 1;
    } else if (currentPlayer != 0) {
      // Computer turns start from a timer task with action 1 after one second; the human's turn
      // only unblocks the keys.
      scheduleTask(1000, 1);
    } else {
      this.turnBlocked = false;
    }
  }
  
  /**
   * Card 2 effect: takes over an opponent's cell at the same level. The level is first divided
   * down to its digit 1 to 4, then scaled into the current player's band; case 2 falls through to
   * multiply by 100 in all. For example, player 1's level 30 taken by player 2 becomes 3, then
   * 300.
   */
  private void upgradeOwnCell() {
    for (; cellLevel[playerPos[currentPlayer]] > 9; 
        cellLevel[playerPos[currentPlayer]] /= 10) {}
    

    switch (currentPlayer) {
    case 2: 
      cellLevel[playerPos[currentPlayer]] *= 10;
    case 1: 
      cellLevel[playerPos[currentPlayer]] *= 10;
      break;
    }
    this.midlet.showCardInfo("此地区目前为您所拥有.", currentPlayer != 0);
  }
  

  /**
   * Rent for landing on an owned cell. The owner's band unit comes from the level: 1, 10 or 100.
   * The two loops walk left and right while each neighbour holds a level in that owner's band,
   * from unit to 4*unit, and add getLevelValue for each. Special cells have level 0, so a walk
   * stops at a street's end.
   */
  int getChainRent(int currentCell)
  {
    int price = 0;
    int owner = cellLevel[currentCell] < 10 ? 1 : cellLevel[currentCell] < 100 ? 10 : 100;
    
    int i;
    
    for (i = currentCell; (i != 0) && (cellLevel[(i - 1)] != 0) && (cellLevel[(i - 1)] >= owner) && (cellLevel[(i - 1)] <= owner * 4); i--) {
      price += getLevelValue(cellLevel[(i - 1)], i - 1);
    }
    
    for (i = currentCell; (cellLevel[(i + 1)] != 0) && (cellLevel[(i + 1)] >= owner) && (cellLevel[(i + 1)] <= owner * 4); i++) {
      price += getLevelValue(cellLevel[(i + 1)], i + 1);
    }
    
    // A lone cell uses its sell value instead. For example, player 1 owning cell 4 at 10 and cell
    // 5 at 20, landing on 5, gives 100 from cell 4 plus 500 for cell 5, so 600. Cell 5 alone at 20
    // would give 2*90 = 180.
    if (price == 0) {
      price = getSellValue(currentCell);
    } else {
      price += getLevelValue(cellLevel[currentCell], currentCell);
    }
    
    return price;
  }
  

  /**
   * Cells 3 and 17 draw an event, 6 and 21 are parks, 9 and 24 give a random card, 14 is jail, and
   * 29 does nothing. Every other cell is a property.
   */
  private void landOnCell()
  {
    switch (playerPos[currentPlayer]) {
    case 3: 
    case 17: 
      drawEvent();
      break;
    case 6: 
    case 21: 
      statusCode = 10;
      repaint();
      serviceRepaints();
      scheduleTask(1000, 0);
      break;
    case 9: 
    case 24: 
      placeCard(10);
      break;
    case 14: 
      sendToJail();
      break;
    case 29: 
      scheduleTask(1000, 0);
      break;
    default: 
      handleCell();
    }
  }
  


  /**
   * Empty cell: offer it if the player can pay its full price. Own cell: offer the next level
   * unless it is already at 4 in the player's band. Affordability is tested against the full price
   * even for an upgrade. Another player's cell: pay rent unless that owner is jailed or asleep.
   */
  private void handleCell()
  {
    if (cellLevel[playerPos[currentPlayer]] <= 0) {
      if (money[currentPlayer] >= cellPrice[playerPos[currentPlayer]]) {
        offerPurchase();
      } else {
        scheduleTask(1000, 0);
      }
    } else if (isFreeOrOwn()) {
      if (money[currentPlayer] >= cellPrice[playerPos[currentPlayer]]) {
        int level = 1;
        
        // Builds 10 to the power currentPlayer, so the top level is 4, 40 or 400.
        for (int i = 0; i < currentPlayer; i++) {
          level *= 10;
        }
        if (cellLevel[playerPos[currentPlayer]] == 4 * level) {
          scheduleTask(1000, 0);
          return;
        }
        offerPurchase();
      } else {
        scheduleTask(1000, 0);
      }
    } else if ((jailTurns[currentCellOwner()] <= 0) && (sleepTurns[currentCellOwner()] <= 0)) {
      transferMoney(currentCellOwner(), getChainRent(playerPos[currentPlayer]));
    } else {
      scheduleTask(1000, 0);
    }
  }
  


  /**
   * Runs a TargetTimerTask with this screen and action after delay milliseconds on the screen's
   * single Timer.
   */
  public void scheduleTask(int delay, int action)
  {
    this.timer.schedule(new TargetTimerTask(this, action), delay);
  }
  

  /**
   * Each owned cell drops to level 1 of its band, so 30 becomes 10 and 400 becomes 100; the owner
   * is kept, and empty cells stay empty.
   */
  private void downgradeCells(int start, int end)
  {
    for (int i = start; i < end + 1; i++) {
      if (cellLevel[i] != 0) {
        cellLevel[i] = (cellLevel[i] < 10 ? 1 : cellLevel[i] < 100 ? 10 : 100);
      }
    }
  }
  


  /**
   * Draws an 80x30 box with a 2-pixel black border, centred on a width 32 pixels less than the
   * canvas and 20 pixels above the vertical middle, with the text centred in red.
   */
  private void drawMessage(Graphics g, String msg)
  {
    g.setColor(0, 0, 0);
    g.fillRect((getWidth() - 32) / 2 - 40, getHeight() / 2 - 15 - 20, 80, 30);
    g.setColor(255, 255, 255);
    g.fillRect((getWidth() - 32) / 2 - 40 + 2, getHeight() / 2 - 15 - 20 + 2, 76, 26);
    g.setColor(255, 0, 0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    g.drawString(msg, (getWidth() - 32) / 2, getHeight() / 2 - 15, Graphics.BASELINE | Graphics.HCENTER);
  }
  


  /**
   * Draws a pawn relative to the current player's cell. The image, 8 + 2*colour or the next one,
   * depends on the board side.
   */
  void drawPlayer(Graphics g, int playerIndex)
  {
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    int idx = playerPos[playerIndex];
    
    // The cell range picks the sprite and mirroring: 3-5 and 9-13 use image 8+2*colour as is,
    // 14-16 use 9+2*colour mirrored, 17-20 and 24-28 use 9+2*colour as is, and 0-2, 6-8 and 29 use
    // 8+2*colour mirrored.
    if (((idx > 2) && (idx < 6)) || ((idx > 8) && (idx < 14)))
    {

      // The position is relative to the current player's cell, so the current player's own pawn
      // always lands at (79, 99).
      g.drawImage((Image)images.elementAt(playerColor[playerIndex] * 2 + 8), 
        79 - pawnOffsets[playerPos[currentPlayer]][0] + pawnOffsets[idx][0], 
        99 - pawnOffsets[playerPos[currentPlayer]][1] + pawnOffsets[idx][1], 
        Graphics.TOP | Graphics.LEFT);
    } else { if (((idx > 13) && (idx < 17)) || ((idx > 20) && (idx < 24)))
      {
        dg.drawImage((Image)images.elementAt(playerColor[playerIndex] * 2 + 9), 
          79 - pawnOffsets[playerPos[currentPlayer]][0] + pawnOffsets[idx][0], 
          99 - pawnOffsets[playerPos[currentPlayer]][1] + pawnOffsets[idx][1], 
          Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
      } else if (((idx > 16) && (idx < 21)) || ((idx > 23) && (idx < 29)))
      {
        g.drawImage((Image)images.elementAt(playerColor[playerIndex] * 2 + 9), 
          79 - pawnOffsets[playerPos[currentPlayer]][0] + pawnOffsets[idx][0], 
          99 - pawnOffsets[playerPos[currentPlayer]][1] + pawnOffsets[idx][1], 
          Graphics.TOP | Graphics.LEFT);
      }
      else {
        dg.drawImage((Image)images.elementAt(playerColor[playerIndex] * 2 + 8), 
          79 - pawnOffsets[playerPos[currentPlayer]][0] + pawnOffsets[idx][0], 
          99 - pawnOffsets[playerPos[currentPlayer]][1] + pawnOffsets[idx][1], 
          Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL); }
    }
  }
  
  private void returnToMenu() {
    this.midlet.showIntro();
  }
  

  /**
   * Plays a sound when sound is on, and the code 10 is replaced by a random card 0 to 7. The card
   * goes into the first empty slot; with no empty slot, recordCard pushes out the oldest card.
   */
  private void placeCard(int cardIndex)
  {
    if (RichmanCnMIDlet.soundOn) {
      sound.playSound(1);
    }
    
    // 10 means a random card
    if (cardIndex == 10) {
      cardIndex = randomInt(7);
    }
    
    for (int i = 0; i < 5; i++) {
      if (cardSlots[currentPlayer][i] == 16) {
        cardSlots[currentPlayer][i] = cardIndex;
        this.midlet.showCardImage(cardIndex, this.boardImage, currentPlayer != 0);
        return;
      }
    }
    

    recordCard(cardIndex);
  }
  
  /**
   * A level-1 cell of any band is worth its price in a chain; levels 2 to 4 count a flat 500
   * whatever the price.
   */
  int getLevelValue(int cellLevel, int currentCell) {
    switch (cellLevel) {
    case 1: 
    case 10: 
    case 100: 
      return cellPrice[currentCell];
    default: 
      return 500;
    }
  }
  

  /**
   * Picks one of the eight events with equal odds, 0 to 7, and applies it to the current player.
   */
  private void drawEvent()
  {
    int type = randomInt(7);
    String msg = this.eventTexts[type];
    
    switch (type) {
    case 0: 
      // Adds two jail turns and moves the pawn straight to cell 14 without landing effects.
      jailTurns[currentPlayer] += 2;
      playerPos[currentPlayer] = 14;
      break;
    case 7: 
      money[currentPlayer] += 200;
      break;
    case 4: 
      // Tax keeps 95 percent, using integer division, and the message shows the difference. For
      // example, 4500 becomes 4275 and the player pays 225.
      msg = msg + "\n" + " 支付￥" + (money[currentPlayer] - 95 * money[currentPlayer] / 100);
      money[currentPlayer] = (95 * money[currentPlayer] / 100);
      break;
    case 3: 
      msg = msg + "\n" + " 损失￥" + (money[currentPlayer] - 90 * money[currentPlayer] / 100);
      money[currentPlayer] = (90 * money[currentPlayer] / 100);
      break;
    case 2: 
      msg = msg + "\n" + " 获得￥" + (110 * money[currentPlayer] / 100 - money[currentPlayer]);
      money[currentPlayer] = (110 * money[currentPlayer] / 100);
      break;
    case 5: 
      triggerDisaster(15);
      break;
    case 6: 
      triggerFire();
      break;
    case 1: 
      money[currentPlayer] += 200;
    }
    
    // The earthquake and fire show their own cell lists, so they get no chance message.
    if ((type != 5) && (type != 6)) {
      this.midlet.showChanceMessage(msg, currentPlayer != 0);
    }
  }
  

  /**
   * Picks two different cells from the same street. Every street has at least two cells, so the
   * search ends. The two cells picked, and only they, drop to level 1 and are reported.
   */
  private void triggerFire()
  {
    int cell1 = pickRandomCell();
    int cell2;
    for (cell2 = pickRandomCell(); 
        (cellGroup(cell1) != cellGroup(cell2)) || (cell2 == cell1);) {
      cell2 = pickRandomCell();
    }
    
    downgradeCells(cell1, cell1);
    downgradeCells(cell2, cell2);
    
    repaint();
    serviceRepaints();
    
    int[] indices = { cell1, cell2 };
    this.midlet.showPropertyList("火灾报导", "大火毁灭此地区:", indices, currentPlayer != 0);
  }
  


  /**
   * Returns -1 when both opponents hold no card. Hands stay packed from slot 0, so an empty slot 0
   * means an empty hand.
   */
  private int pickCardToSteal()
  {
    if (((currentPlayer == 0) && (cardSlots[1][0] == 16) && (cardSlots[2][0] == 16)) || ((currentPlayer == 1) && (cardSlots[0][0] == 16) && (cardSlots[2][0] == 16)) || ((currentPlayer == 2) && (cardSlots[0][0] == 16) && (cardSlots[1][0] == 16)))
    {

      return -1;
    }
    int card = 16;
    int opt = 0;

    // Picks a random opponent, then a random slot 0 to 4, and repeats until it hits a held card.
    // That card is then taken out of the opponent's hand.
    for (; card == 16; card = cardSlots[opt][randomInt(4)]) {
      for (opt = randomInt(2); opt == currentPlayer; opt = randomInt(2)) {}
    }
    


    removeCard(opt, card);
    
    return card;
  }
  
  /**
   * Rent for a lone owned cell at each level: 4/5, 2, 14/5 and 4 times the price. For example, a
   * 100 cell gives 80, 200, 280 and 400. An empty cell gives 0.
   */
  int getSellValue(int currentCell) {
    switch (cellLevel[currentCell]) {
    case 1: 
    case 10: 
    case 100: 
      return 4 * cellPrice[currentCell] / 5;
    
    case 2: 
    case 20: 
    case 200: 
      return 2 * cellPrice[currentCell];
    
    case 3: 
    case 30: 
    case 300: 
      return 14 * cellPrice[currentCell] / 5;
    
    case 4: 
    case 40: 
    case 400: 
      return 4 * cellPrice[currentCell];
    }
    return 0;
  }
  

  private static final Random random = new Random();

  /**
   * Returns an integer from 0 to v inclusive; for example, randomInt(7) gives one of eight values.
   */
  private int randomInt(int v)
  {
    return Math.abs(random.nextInt() % (v + 1));
  }
  

  /**
   * The eight ranges are the runs of ordinary cells between special cells, the same runs
   * cellGroup numbers.
   */
  private void triggerDisaster(int type)
  {
    int group = randomInt(7);
    switch (group) {
    case 0: 
      applyDisaster(type, 0, 2);
      break;
    case 1: 
      applyDisaster(type, 4, 5);
      break;
    case 2: 
      applyDisaster(type, 7, 8);
      break;
    case 3: 
      applyDisaster(type, 10, 13);
      break;
    case 4: 
      applyDisaster(type, 15, 16);
      break;
    case 5: 
      applyDisaster(type, 18, 20);
      break;
    case 6: 
      applyDisaster(type, 22, 23);
      break;
    case 7: 
      applyDisaster(type, 25, 28);
    }
  }
  
  /**
   * Draws from cells 0 to 28 and redraws on any special cell, so it only returns property cells.
   */
  private int pickRandomCell()
  {
    int cell = randomInt(28);
    
    if ((cell == 3) || (cell == 6) || (cell == 9) || (cell == 14) || (cell == 17) || (cell == 21) || (cell == 24)) {
      cell = pickRandomCell();
    }
    return cell;
  }
  

  /**
   * The argument is run's step counter, which is 6 on a roll's first step. Wrapping past cell 29
   * pays 900 and starts the banner, except on that first step, so leaving the start cell 29 pays
   * nothing.
   */
  private void advancePlayer(int i)
  {
    playerPos[currentPlayer] += 1;
    
    if (playerPos[currentPlayer] == 30) {
      if (i != 6) {
        statusCode = 1;
        money[currentPlayer] += 900;
      }
      playerPos[currentPlayer] = 0;
    }
    repaint();
    serviceRepaints();
  }
  


  /**
   * Adds three jail turns; nextTurn spends them.
   */
  private void sendToJail()
  {
    jailTurns[currentPlayer] += 3;
    this.midlet.showJailMessage();
  }
  
  /**
   * Every pawn starts on cell 29 with 4500, no buildings and five empty card slots. diceFace 6
   * hides the dice until the first roll; colours are left for assignPlayerColors.
   */
  public void resetGame()
  {
    for (int i = 0; i < 3; i++) {
      playerPos[i] = 29;
      money[i] = 4500;
      jailTurns[i] = 0;
      sleepTurns[i] = 0;
    }
    
    for (int i = 0; i < 29; i++) {
      cellLevel[i] = 0;
    }
    
    toolIndex = 0;
    
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 5; j++) {
        cardSlots[i][j] = 16;
      }
    }
    screenState = 0;
    roundCount = 0;
    diceFace = 6;
    currentPlayer = 0;
  }
  

  /**
   * True when the current cell is empty or in the current player's band.
   */
  private boolean isFreeOrOwn()
  {
    if (cellLevel[playerPos[currentPlayer]] == 0) {
      return true;
    }
    return currentPlayer == (cellLevel[playerPos[currentPlayer]] < 10 ? 0 : cellLevel[playerPos[currentPlayer]] < 100 ? 1 : 2);
  }
  


  /**
   * Only the human acts, and only when not blocked. A key on an end screen returns to the intro.
   */
  public void keyPressed(int keyCode)
  {
    if (screenState > 1) {
      this.midlet.showIntro();
      return;
    } else if ((currentPlayer != 0) || (this.turnBlocked)) {
      return;
    }
    switch (keyCode) {
    // This key backs out of the menu only while the menu tool is selected: sound choice to main
    // menu, main menu to board.
    case -7: 
      if ((screenState == 1) && (toolIndex == 2)) {
        if (this.menuState == 1) {
          screenState = 0;
          this.menuState = 0;
        } else if (this.menuState == 2) {
          this.menuState = 1;
        }
      }
      break;
    case Canvas.KEY_NUM4: 
    case -3: 
      toolIndex = (toolIndex == 0 ? 2 : toolIndex - 1);
      break;
    case Canvas.KEY_NUM2: 
    case -1: 
      if (screenState == 1) {
        if (this.menuState == 1) {
          if (this.menuCursor > 0) {
            this.menuCursor -= 1;
          } else {
            this.menuCursor = 3;
          }
        }
        else if (this.menuState == 2) {
          if (this.optionIndex > 0) {
            this.optionIndex -= 1;
          } else {
            this.optionIndex = 1;
          }
        }
      }
      break;
    case Canvas.KEY_NUM8: 
    case -2: 
      if (screenState == 1) {
        if (this.menuState == 1) {
          if (this.menuCursor < 3) {
            this.menuCursor += 1;
          } else {
            this.menuCursor = 0;
          }
        }
        if (this.menuState == 2) {
          if (this.optionIndex < 1) {
            this.optionIndex += 1;
          } else {
            this.optionIndex = 0;
          }
        }
      }
      break;
    case Canvas.KEY_NUM6: 
    case -4: 
      toolIndex = (toolIndex == 2 ? 0 : toolIndex + 1);
      break;
    
    case -5: 
    case -6: 
    case Canvas.KEY_NUM5: 
      // On the board, select acts on the top-bar tool; with the menu open, it acts on the menu row
      // or on the sound choice.
      if (screenState != 1) {
        switch (toolIndex) {
        case 0: 
          // Rolls 6 to 11 and blocks further keys for this turn.
          startRoll(randomInt(5) + 1 + 5);
          this.turnBlocked = true;
          if (RichmanCnMIDlet.soundOn) {
            sound.playSound(0); }
          break;
        
        case 1: 
          if (cardSlots[currentPlayer][0] == 16) {
            this.midlet.showNoCardMessage();
          } else {
            this.midlet.showCardSelectionPlain(cardSlots[currentPlayer], this.boardImage);
          }
          break;
        // Opens the main menu over the board.
        case 2: 
          if (screenState != 1) {
            screenState = 1;
          }
          
          if (this.menuState == 0) {
            this.menuState = 1;

          }
          else if (this.menuState == 1) {
            this.menuState = 0;
            screenState = 0;

          }
          else if (this.menuState == 2) {
            this.menuState = 1;

          }
          else if (this.menuState == 3) {
            this.menuState = 0;
            screenState = 0;
            this.helpPage = 0;
            this.menuCursor = 0;
          }
          break;
        }
      } else if (this.menuState == 1) {
        if (this.menuCursor == 0) {
          this.menuState = 0;
          screenState = 0;
        } else if (this.menuCursor == 1) {
          this.menuState = 3;
          this.helpPage = 0;
        }
        else if (this.menuCursor == 2) {
          this.menuState = 2;
          if (RichmanCnMIDlet.soundOn) {
            this.optionIndex = 0;
          } else {
            this.optionIndex = 1;
          }
        } else if (this.menuCursor == 3) {
          saveGame();
          returnToMenu();
        }
      }
      else if (this.menuState == 2) {
        if (this.optionIndex == 0) {
          // Option 0 turns on RichmanCnMIDlet.soundOn, the flag every playSound call here
          // checks.
          RichmanCnMIDlet.soundOn = true;
        } else {
          RichmanCnMIDlet.soundOn = false;
        }
        this.menuState = 0;
        this.menuCursor = 0;
        screenState = 0;
      }
      break;
    }
    
    repaint();
  }
  


  /**
   * Opening without create makes a missing store throw, which returns false. On success, record 1
   * is restored and play resumes at the human's turn.
   */
  public boolean loadGame()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("RichMan", false);
      if (rs == null) {
        return false;
      }
      restoreState(rs.getRecord(1));
      rs.closeRecordStore();
    }
    catch (Exception e) {
      return false;
    }
    // This passes through nextTurn's player-0 branch, so the game is saved again and the round
    // count goes up by one.
    nextTurn(true);
    return true;
  }
  
  /**
   * Cuts the board, background tile and top bar out of one sprite sheet and fills the image
   * vector; any load failure exits the app.
   */
  private void loadImages() {
    images = new Vector();
    try {
      Image tmp = Image.createImage("/res/image/richmant01.png");
      this.boardImage = Image.createImage(216, 233);
      this.tileImage = Image.createImage(36, 45);
      this.topBar = Image.createImage(176, 32);
      
      // Two 42x14 crops from y 233 at x 120 and 162 become images 0 and 1.
      for (int i = 0; i < 2; i++) {
        Image toolImg = Image.createImage(42, 14);
        toolImg.getGraphics().drawImage(tmp, -120 - i * 42, -233, Graphics.TOP | Graphics.LEFT);
        
        images.addElement(toolImg);
      }
      
      // Six 20x20 crops along y 233 become images 2 to 7.
      for (int i = 0; i < 6; i++) {
        Image personImg = Image.createImage(20, 20);
        personImg.getGraphics().drawImage(tmp, -i * 20, -233, Graphics.TOP | Graphics.LEFT);
        
        images.addElement(personImg);
      }
      
      for (int i = 1; i < 13; i++) {
        if (i < 10) {
          images.addElement(Image.createImage(new StringBuffer().append("/res/image/richman0").append(i).append(".png").toString()));
        }
        else
          images.addElement(Image.createImage(new StringBuffer().append("/res/image/richman").append(i).append(".png").toString()));
      }
      this.boardImage.getGraphics().drawImage(tmp, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.tileImage.getGraphics().drawImage(tmp, -180, 0, Graphics.TOP | Graphics.LEFT);
      this.topBar.getGraphics().drawImage(tmp, -216, -208, Graphics.TOP | Graphics.LEFT);
      

      tmp = null;
      
    } catch (Exception e) {
      RichmanCnMIDlet.exitApp();
    }
  }
  
  /**
   * Paints back to front: tiled background, scrolled board, ownership markers, level badges,
   * pawns, top bar, status banner, end picture, then the menu.
   */
  protected void paint(Graphics g) {
    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < 5; j++) {
        g.drawImage(this.tileImage, 36 * i, 45 * j, Graphics.TOP | Graphics.LEFT);
      }
    }
    // The board scrolls so the current player's cell sits at (79, 99).
    g.drawImage(this.boardImage, 79 - pawnOffsets[playerPos[currentPlayer]][0], 99 - pawnOffsets[playerPos[currentPlayer]][1], Graphics.TOP | Graphics.LEFT);
    


    for (int i = 0; i < 29; i++) {
      if (cellLevel[i] != 0) {
        // The marker is image 17 plus the owner's colour; the owner comes from the level band.
        g.drawImage((Image)images.elementAt(17 + (cellLevel[i] < 10 ? playerColor[0] : cellLevel[i] < 100 ? playerColor[1] : playerColor[2])), 
          79 - pawnOffsets[playerPos[currentPlayer]][0] + cellOffsets[i][0], 
          99 - pawnOffsets[playerPos[currentPlayer]][1] + cellOffsets[i][1], 
          Graphics.TOP | Graphics.LEFT);
      }
    }
    

    for (int i = 0; i < 29; i++) {
      // Badges appear only for levels 2-4, using images 14-16.
      if ((cellLevel[i] >= 2) && (cellLevel[i] != 10) && (cellLevel[i] != 100)) {
        int level = cellLevel[i];
        for (; level > 9; level /= 10) {}
        g.drawImage((Image)images.elementAt(12 + level), 
          79 - pawnOffsets[playerPos[currentPlayer]][0] + cellOffsets[i][0] + 9, 
          99 - pawnOffsets[playerPos[currentPlayer]][1] + cellOffsets[i][1] + 12, 
          Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    
    // Other pawns are drawn first, so the current player's pawn is always on top.
    for (int i = 0; i < 3; i++) {
      if (i != currentPlayer) {
        drawPlayer(g, i);
      }
    }
    drawPlayer(g, currentPlayer);
    
    g.drawImage(this.topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (diceFace < 6) {
      g.drawImage((Image)images.elementAt(diceFace + 2), 101, 6, Graphics.TOP | Graphics.LEFT);
    }
    if (playerColor[currentPlayer] == 0) {
      g.setColor(255, 171, 82);
    } else if (playerColor[currentPlayer] == 1) {
      g.setColor(71, 140, 222);
    } else {
      g.setColor(255, 42, 0);
    }
    g.fillRect(8, 4, 24, 24);
    
    g.drawImage((Image)images.elementAt(8 + playerColor[currentPlayer] * 2), 11, 4, Graphics.TOP | Graphics.LEFT);
    
    // Colour 0 shows no tool image; colours 1 and 2 show image 0 or 1.
    if (playerColor[currentPlayer] != 0) {
      g.drawImage((Image)images.elementAt(playerColor[currentPlayer] - 1), 46, 2, Graphics.TOP | Graphics.LEFT);
    }
    

    g.setColor(255, 255, 0);
    g.drawString(new StringBuffer().append("").append(money[currentPlayer]).toString(), 55, 18, Graphics.TOP | Graphics.LEFT);
    
    // Two nested frames mark the selected tool, 24 pixels apart per index.
    g.drawRect(99 + 24 * toolIndex, 4, 23, 23);
    g.drawRect(100 + 24 * toolIndex, 5, 21, 21);
    
    if (statusCode == 30) {
      drawMessage(g, "冬眠中");
    } else if (statusCode == 20) {
      drawMessage(g, "坐牢中");
    } else if (statusCode == 10) {
      drawMessage(g, "公园");
    } else if (statusCode > 0) {
      drawMessage(g, "+RMB￥900");
      // The pass-start banner lasts four paints: the code counts 1 to 4 and then drops to 0.
      statusCode = (statusCode == 4 ? 0 : statusCode + 1);
    }
    

    if (screenState == 2) {
      try {
        Image imgWin = Image.createImage("/res/image/richmant27.png");
        g.drawImage(imgWin, 49, 88, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {}
    } else if (screenState == 3) {
      try {
        Image imgLose = Image.createImage("/res/image/richmant28.png");
        g.drawImage(imgLose, 45, 88, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {}
    }
    
    if (screenState == 1) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if (this.menuState == 1) {
        for (byte i = 0; i < this.menuY.length; i++) {
          if (this.menuCursor == i) {
            g.setColor(0, 0, 255);
          } else {
            g.setColor(0, 0, 0);
          }
          g.fillRect((getWidth() - this.menuItemWidth) / 2, this.menuY[i], this.menuItemWidth, this.menuItemHeight);
          
          g.setColor(255, 255, 0);
          g.drawRect((getWidth() - this.menuItemWidth) / 2, this.menuY[i], this.menuItemWidth, this.menuItemHeight);
          
          try
          {
            g.drawString(this.menuLabels[i], getWidth() / 2, this.menuY[i] + 2, Graphics.TOP | Graphics.HCENTER);
          } catch (Exception e) {}
        }
      }
      else if (this.menuState == 2) {
        for (int i = 0; i < 2; i++) {
          if (this.optionIndex == i) {
            g.setColor(0, 0, 255);
          } else {
            g.setColor(0, 0, 0);
          }
          
          g.fillRect((getWidth() - this.menuItemWidth) / 2, this.menuY[i], this.menuItemWidth, this.menuItemHeight);
          
          g.setColor(255, 255, 1);
          g.drawRect((getWidth() - this.menuItemWidth) / 2, this.menuY[i], this.menuItemWidth, this.menuItemHeight);
          
          try
          {
            g.drawString(this.toggleLabels[i], getWidth() / 2, this.menuY[i] + 2, Graphics.TOP | Graphics.HCENTER);
          } catch (Exception e) {}
        }
      }
      else if (this.menuState == 3) {
        // The help screen is handed to the midlet and the menu is closed at once, so the next
        // paint shows the board.
        System.out.println("draw help");
        this.midlet.showGameHelp(true);
        
        if (this.menuState == 3) {
          this.menuState = 0;
          screenState = 0;
          this.helpPage = 0;
          this.menuCursor = 0;
        }
      }
    }
  }
  

  /**
   * Writes 58 ints in a fixed order: position, money, colour and jail turns of each player, then
   * 15 card slots, then 30 cell levels, then the round count. Sleep turns and the current player
   * are not stored. restoreState must read the same order.
   */
  public byte[] serializeState()
  {
    byte[] data = null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream dout = new DataOutputStream(out);
      
      for (int i = 0; i < 3; i++) {
        dout.writeInt(playerPos[i]);
        dout.writeInt(money[i]);
        dout.writeInt(playerColor[i]);
        dout.writeInt(jailTurns[i]);
      }
      
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 5; j++) {
          dout.writeInt(cardSlots[i][j]);
        }
      }
      for (int i = 0; i < cellLevel.length; i++) {
        dout.writeInt(cellLevel[i]);
      }
      dout.writeInt(roundCount);
      data = out.toByteArray();
      out.close();
      dout.close();
      
      return data;
    } catch (Exception e) {}
    return data;
  }
  

  /**
   * Reads the layout serializeState writes. Any exception is swallowed, so a short record leaves
   * the later fields unchanged.
   */
  public void restoreState(byte[] data)
  {
    try
    {
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      DataInputStream din = new DataInputStream(in);
      

      for (int i = 0; i < 3; i++) {
        playerPos[i] = din.readInt();
        money[i] = din.readInt();
        playerColor[i] = din.readInt();
        jailTurns[i] = din.readInt();
      }
      
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 5; j++) {
          cardSlots[i][j] = din.readInt();
        }
      }
      
      for (int i = 0; i < cellLevel.length; i++) {
        cellLevel[i] = din.readInt();
      }
      roundCount = din.readInt();
      in.close();
      din.close();

    }
    catch (Exception e) {}
  }
  
  /**
   * Ticks every 300 ms until thread no longer points at this thread. The first five ticks spin the
   * dice, the fifth showing the real face; each later tick moves one cell until the counter
   * reaches diceTarget.
   */
  public void run()
  {
    int m = 0;
    Thread me = Thread.currentThread();
    
    while (me == this.thread) {
      try {
        Thread.sleep(300L);
        
        // Clearing thread ends the loop and lets startRoll create a new one. For example,
        // diceTarget 8 moves three cells and then lands.
        if (m == diceTarget) {
          this.thread = null;
          if (this.rollDone) {
            landOnCell();
          } else {
            this.rollDone = true;
            // Card 7 roll: no move, the player gets 100 times the face, 0 to 500; for example,
            // diceTarget 9 pays 300.
            money[currentPlayer] += 100 * (diceTarget - 6);
            this.midlet.showMoneyMessage(100 * (diceTarget - 6), currentPlayer != 0);
          }
        } else if (m < 5) {
          // first five ticks animate the dice
          m++;
          if (m == 5) {
            diceFace = (diceTarget - 6);
          } else {
            diceFace = randomInt(5);
          }
          
          repaint();
          serviceRepaints();
        }
        else if (m > 4) {
          if (this.rollDone) {
            m++;
            advancePlayer(m);
            repaint();
            serviceRepaints();
          } else {
            // Card 7 roll skips the stepping and jumps straight to the payout tick.
            m = diceTarget;
          }
        }
      } catch (Exception e) {}
    }
  }
  
  /**
   * Opening with create makes the store if needed; any failure is silently dropped.
   */
  public void saveGame() {
    try {
      RecordStore rs = RecordStore.openRecordStore("RichMan", true);
      
      byte[] record = serializeState();
      // A store without exactly one record gets a new record; otherwise record 1 is overwritten.
      if (rs.getNumRecords() != 1) {
        rs.addRecord(record, 0, record.length);
      } else {
        rs.setRecord(1, record, 0, record.length);
      }
      rs.closeRecordStore();
    } catch (Exception e) {}
  }
  


  /**
   * The human takes the chosen colour; each computer draws 0 to 2 again until it differs from
   * those already taken.
   */
  public void assignPlayerColors(int color)
  {
    playerColor[0] = color;
    

    int computer1 = randomInt(2);
    int computer2 = randomInt(2);
    
    while (computer1 == color) {
      computer1 = randomInt(2);
    }
    playerColor[1] = computer1;
    
    while ((computer2 == color) || (computer2 == computer1)) {
      computer2 = randomInt(2);
    }
    playerColor[2] = computer2;
    
    repaint();
  }
  
  /**
   * Computer card choice: returns the slot of the first held card of kind 0, 1, 4, 5, 6 or 7, or
   * of kind 2 when standing on an opponent's cell. It returns -1 otherwise; kind 3 is never
   * chosen.
   */
  private int findUsableCard() {
    int heldCards = 0;
    for (int i = 0; i < 5; i++) {
      if (cardSlots[currentPlayer][i] != 16) {
        heldCards++;
      }
    }
    
    // Only the first heldCards slots are scanned, which relies on removeCard keeping the hand
    // packed at the front.
    for (int i = 0; i < heldCards; i++) {
      switch (cardSlots[currentPlayer][i]) {
      case 5: 
      case 6: 
      case 7: 
      case 0: 
      case 1: 
      case 4: 
        return i;
      case 2: 
        if (!isFreeOrOwn()) {
          return i;
        }
        break;
      }
      
    }
    return -1;
  }
  

  /**
   * The target is always stored, but a new thread starts only when no roll is running.
   */
  public void startRoll(int value)
  {
    diceTarget = value;
    if (this.thread == null) {
      this.thread = new Thread(this);
      this.thread.start();
    }
  }
  

  /**
   * Returns false when the player lacks the card. Otherwise it empties the first matching slot and
   * closes the gap with one left shift pass. For example, [3,5,7,16,16] without 5 becomes
   * [3,7,16,16,16].
   */
  private boolean removeCard(int iCurrentPlayer, int iCard)
  {
    int found = 0;
    for (int i = 0; i < cardSlots[0].length; i++) {
      if (cardSlots[iCurrentPlayer][i] == iCard) {
        found = 1;
      }
    }
    if (found == 0) {
      return false;
    }
    
    for (int i = 0; i < 5; i++) {
      if (cardSlots[iCurrentPlayer][i] == iCard) {
        cardSlots[iCurrentPlayer][i] = 16;
        i = 5;
      }
    }
    

    for (int i = 0; i < 4; i++) {
      if (cardSlots[iCurrentPlayer][i] == 16) {
        cardSlots[iCurrentPlayer][i] = cardSlots[iCurrentPlayer][(i + 1)];
        cardSlots[iCurrentPlayer][(i + 1)] = 16;
      }
    }
    return true;
  }
  
  /**
   * A computer with no usable card rolls. Otherwise the cards tool is highlighted for a second and
   * the midlet is given the hand and the chosen slot.
   */
  void playCard() {
    int iCard = findUsableCard();
    if ((cardSlots[currentPlayer][0] == 16) || (iCard == -1)) {
      startRoll(randomInt(5) + 1 + 5);
      if (RichmanCnMIDlet.soundOn) {
        sound.playSound(0);
      }
    } else {
      toolIndex = 1;
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(1000L);
      } catch (Exception e) {}
      this.midlet.showCardSelection(cardSlots[currentPlayer], iCard, this.boardImage);
    }
  }
  


  /**
   * Caps an upgrade that went past level 4 in any band, so 5 becomes 4, 50 becomes 40 and 500
   * becomes 400.
   */
  void normalizeLevel(int cell)
  {
    cellLevel[cell] = (cellLevel[cell] == 5 ? 4 : cellLevel[cell] == 50 ? 40 : cellLevel[cell] == 500 ? 400 : cellLevel[cell]);
  }
  

  /**
   * The card is removed before its effect, so it is spent even when the effect cannot apply.
   */
  public void useCard(int iCard)
  {
    removeCard(currentPlayer, iCard);
    switch (iCard) {
    case 0: 
      int card = pickCardToSteal();
      if (card == -1) {
        this.midlet.showCardInfo("无任何的卡片可以抢夺.", currentPlayer != 0);
      }
      else {
        placeCard(card);
      }
      break;
    
    // Card 7 rolls for money instead of movement.
    case 7: 
      rollDone = false;
      startRoll(randomInt(5) + 1 + 5);
      if (RichmanCnMIDlet.soundOn) {
        sound.playSound(0);
      }
      break;
    

    // Card 2 works only on a cell owned by another player.
    case 2: 
      if (isFreeOrOwn()) {
        this.midlet.showCardInfo("您不能在这使用卡片.", currentPlayer != 0);
      }
      else {
        upgradeOwnCell();
      }
      break;
    
    case 4: 
      triggerDisaster(5);
      break;
    case 5: 
      triggerDisaster(11);
      break;
    case 1: 
      // Each opponent keeps half, rounded down, and the player gains the sum of the halves kept.
      // For example, opponents at 1001 and 800 drop to 500 and 400, and the player gains 900.
      int total = 0;
      for (int i = 0; i < 3; i++)
        if (i != currentPlayer) {
          money[i] /= 2;
          total += money[i];
        }
      money[currentPlayer] += total;
      this.midlet.showCardInfo("获得 ￥" + total, currentPlayer != 0);
      break;
    case 6: 
      // A random other player sleeps three more turns, and any jail time they had is cleared.
      int player = randomInt(2);
      while (player == currentPlayer) {
        player = randomInt(2);
      }
      sleepTurns[player] += 3;
      jailTurns[player] = 0;
      this.midlet.showCardInfo("玩家不能移动三会回.", currentPlayer != 0);
    }
  }
  

  /**
   * Quotes the next step's cost with the same rates buyProperty charges, then asks the midlet to
   * confirm with the cell, cost, player and level digit.
   */
  private void offerPurchase()
  {
    int level = cellLevel[playerPos[currentPlayer]];
    int payment = 0;
    
    // Folds 10 or 100 down to 1, 20 or 200 down to 2, and 30 or 300 down to 3.
    for (int i = 0; i < 2; i++) {
      if (level >= 10) {
        level /= 10;
      }
    }
    

    switch (level) {
    case 0: 
      payment = cellPrice[playerPos[currentPlayer]];
      break;
    case 1: 
      payment = 1 * cellPrice[playerPos[currentPlayer]] / 5;
      break;
    case 2: 
      payment = 7 * cellPrice[playerPos[currentPlayer]] / 25;
      break;
    
    case 3: 
      payment = 2 * cellPrice[playerPos[currentPlayer]] / 5; }
    
    this.midlet.showBuyConfirm(playerPos[currentPlayer], payment, currentPlayer, level);
  }
  
  /**
   * Numbers the streets 0 to 7: 0-2, 3-5, 6-8, 9-13, 14-16, 17-20, 21-23 and 24-28, and 8 for cell
   * 29. Each range includes the special cell that ends it.
   */
  private int cellGroup(int cell) {
    return cell < 3 ? 0 : cell < 6 ? 1 : cell < 9 ? 2 : cell < 14 ? 3 : cell < 17 ? 4 : cell < 21 ? 5 : cell < 24 ? 6 : cell < 29 ? 7 : 8;
  }
  

  /**
   * Owner of the current cell from its level band: below 10 is player 0, below 100 is player 1,
   * otherwise player 2.
   */
  private int currentCellOwner()
  {
    return cellLevel[playerPos[currentPlayer]] < 10 ? 0 : cellLevel[playerPos[currentPlayer]] < 100 ? 1 : 2;
  }
  
  /**
   * Marker position of each cell on the board image; special cells hold -50 entries, and paint
   * only draws cells 0 to 28.
   */
  final int[][] cellOffsets = { { 36, 18 }, { 18, 27 }, { 0, 36 }, { -50, 50 }, { 36, 72 }, { 54, 81 }, { -50, 95 }, { 18, 117 }, { 0, 126 }, { -50, 140 }, { 36, 162 }, { 54, 171 }, { 72, 180 }, { 90, 189 }, { -50, 194 }, { 126, 189 }, { 144, 180 }, { -50, 158 }, { 180, 144 }, { 162, 135 }, { 144, 126 }, { -50, 104 }, { 108, 90 }, { 126, 81 }, { -50, 59 }, { 162, 45 }, { 144, 36 }, { 126, 27 }, { 108, 18 }, { -50, -50 } };
}
