/*
 * Runs a three-player board game on a Nokia full-screen canvas: human player 0 against two
 * computer players 1 and 2, on a loop of 30 cells. Turn state lives in static arrays shared with
 * the rest of the program. The flow goes nextTurn, then a key press or scheduleTurn, then
 * startDiceRoll; the worker thread in run animates the dice, moves the token one cell per tick and
 * calls onLand. onLand dispatches to purchase, rent, card, chance and report handlers, which open
 * dialogs through the midlet. Progress is saved to a record store each time play returns to player
 * 0, and paint redraws everything, scrolled so the current player's cell stays at one fixed screen
 * point.
 */
package com.dordetor.richmancn.ui;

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

public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Screen point where the current player's cell is drawn; paint and drawPlayer subtract that
	 * cell's boardPositions entry from it, so the board scrolls under a fixed view.
	 */
	private int boardOffsetX = 55;
	private int boardOffsetY = 59;

	/**
	 * gameState is 0 while playing, 1 while the in-game menu is open, 2 once both computer players
	 * are bankrupt and 3 once player 0 is; cursor 0..2 selects dice, cards or menu in the top bar;
	 * eventStatus picks the banner paint shows.
	 */
	public static int currentPlayer, gameState, diceValue, roundCount, cursor, eventStatus = 0;
	static int characterIds[];
	/**
	 * A buildingLevels entry encodes owner and level in one int: player 0 owns 1..4, player 1 owns
	 * 10..40, player 2 owns 100..400, and 0 means unowned. A handCards slot holding 16 is empty,
	 * and targetTicks is the tick count at which the dice worker stops.
	 */
	public static int buildingLevels[], jailTurns[], skipTurns[], positions[], cash[], handCards[][], targetTicks;
	private int menuYs[] = new int[] {20, 40, 60, 80}, menuItemHeight, menuItemWidth, menuX, menuLevel, subCursor;
	int menuSelection, toggleIndex;
	private String menuItems[], optionLabels[] = new String[] {"开启", "关闭"}, playerNames[] = new String[] {"孙小美", "阿土伯", "钱夫人"},
			cardNames[] = new String[] {"购买违禁品收押二天", "中乐透得200元", "现金投资获利10％", "现金被小偷扒走10％", "报缴百分之五的所得税", "强烈地震侵袭本地(一条街，以随机数决定依然保留各家所保留的颜色区块)",
					"火警特报", "投资房地产获额外收入200元"};
	/**
	 * prices has one entry per cell 0..28, and 0 marks cells that onLand never sends to
	 * handleProperty; boardPositions gives each cell's point within the board image; a
	 * markerOffsets entry of -50 belongs to a cell that never holds a building.
	 */
	int prices[], boardPositions[][], markerOffsets[][];
	int lastResult;
	private String message = "";
	/**
	 * turnEnabled false makes the next dice roll pay cash instead of moving; busy blocks the
	 * human's keys from a roll until nextTurn returns to player 0; bankruptFlags is indexed by
	 * character id, not player index.
	 */
	private boolean turnEnabled = true, dirty = false, busy = false, bankruptFlags[];
	private Timer timer;
	public static SoundManager sound;
	public Image boardImage, groundTile;
	private static Vector images;
	/**
	 * volatile because run polls it from the worker thread while endGame, release and run itself
	 * clear it to stop the loop.
	 */
	private volatile Thread worker = null;
	RichmanCnMIDlet midlet;

	public GameCanvas(RichmanCnMIDlet midlet) {
		this.menuItems = new String[] {"回到游戏", "游戏说明", "声音设定", "结束游戏"};
		this.menuX = 38;
		this.menuItemHeight = 15;
		this.menuItemWidth = 52;
		this.menuLevel = 0;
		this.subCursor = 0;
		this.menuSelection = 0;
		this.toggleIndex = 0;

		// Indexed by characterIds values, which initCharacters keeps within 0..2.
		bankruptFlags = new boolean[3];

		// Entries 3, 6, 9, 14, 17, 21 and 24 are 0; these are the same cells randomCell rerolls
		// and the regions of triggerRegionEvent skip.
		prices = new int[] {180, 250, 200, 0, 100, 90, 0, 80, 60,
				0, 200, 90, 100, 80, 0, 100, 80, 0, 110, 90, 90, 0,
				250, 150, 0, 70, 100, 70, 80};
		this.boardPositions = new int[][] {
			{63, 15}, {45, 24}, {27, 33}, {9, 59}, {27, 69},
			{45, 78}, {63, 104}, {45, 114}, {27, 123},
			{9, 149}, {27, 159}, {45, 168}, {63, 177},
			{81, 186}, {117, 203}, {153, 186}, {171, 177},
			{189, 167}, {171, 141}, {153, 132}, {135, 123},
			{117, 113}, {135, 87}, {153, 78}, {171, 68},
			{153, 42}, {135, 33}, {117, 24}, {99, 15}, {81, 5}};

		markerOffsets = new int[][] {
			{36, 18}, {18, 27}, {0, 36}, {-50, 50}, {36, 72}, {54, 81},
			{-50, 95}, {18, 117}, {0, 126},
			{-50, 140}, {36, 162}, {54, 171}, {72, 180}, {90, 189}, {-50, 194}, {126, 189}, {144, 180},
			{-50, 158}, {180, 144}, {162, 135}, {144, 126},
			{-50, 104}, {108, 90}, {126, 81},
			{-50, 59}, {162, 45}, {144, 36}, {126, 27}, {108, 18},
			{-50, -50}};
		this.midlet = midlet;

		positions = new int[3];
		cash = new int[3];
		characterIds = new int[3];
		handCards = new int[3][5];
		buildingLevels = new int[30];
		skipTurns = new int[3];
		jailTurns = new int[3];
		// Images load before resetGame so a failed load exits before any state is set up; the
		// timer exists only after construction, so scheduleTurn must not run earlier.
		loadImages();
		resetGame();

		timer = new Timer();
		sound = new SoundManager();

	}

	/**
	 * eventType 11 raises each owned cell in the range by one level, 15 clears ownership, and any
	 * other value (5 from applyCard) drops owned cells back to level 1. The inclusive range is
	 * then listed in a dialog; type 15 only comes from the chance card, type 5 from card 4.
	 */
	private void showReport(int eventType, int startId, int endId) {
		if (eventType == 11) {
			upgradeRange(startId, endId); // 新闻，升级
		} else if (eventType == 15) {
			for (int i = startId; i < endId + 1; i++) {
				buildingLevels[i] = 0;
			}
		}  else {
			normalizeLevels(startId, endId); // 降级
		}
		// Builds the inclusive list of affected cells, e.g. startId 10 and endId 13 give {10, 11,
		// 12, 13}.
		int[] cells = new int[endId - startId + 1];
		for (int j = 0; j < cells.length; j++) {
			cells[j] = startId + j;
		}
		if (eventType == 11) {
			midlet.showPropertyList("新闻报导", "这些地方受到天使庇护:", cells, currentPlayer != 0);
		} else if (eventType == 5) {
			midlet.showPropertyList("新闻报导", "这些地方受到怪兽攻击:", cells, currentPlayer != 0);
		} else if (eventType == 15) {
			midlet.showPropertyList("地震报导", "这些地方受到地震破坏:", cells, currentPlayer != 0);
		}
		repaint();
		serviceRepaints();
	}

	private void endGame(int state) {
		// Stopping the timer and clearing worker ends pending scheduled tasks and makes the run
		// loop exit on its next check.
		if (timer != null) {
			timer.cancel();
		}
		if (worker != null) {
			worker = null;
		}
		if (state == 1) {
			gameState = 2;
			repaint();
			serviceRepaints();
			// Only state 1 records a score, and the result is kept for keyPressed to pass on when
			// the player dismisses the end screen.
			lastResult = midlet.recordScore(characterIds[0], roundCount);
		} else {
			gameState = 3;
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Adds one unit of the owner's band, e.g. 2 becomes 3, 20 becomes 30, 300 becomes 400; unowned
	 * cells stay 0, and normalizeLevel turns a level 5 back into 4.
	 */
	private void upgradeRange(int startId, int endId) {
		for (int i = startId; i < endId + 1; i++) {
			if (buildingLevels[i] >= 100) {
				buildingLevels[i] += 100;
			} else if (buildingLevels[i] >= 10) {
				buildingLevels[i] += 10;
			} else if (buildingLevels[i] > 0) {
				buildingLevels[i]++;
			}
			normalizeLevel(i);
		}
	}

	/**
	 * Charges by the cell's current level, then raises it one step in the buyer's band. With price
	 * 100 the charges are 100, 160, 480 and 800 for levels 0 to 3; a level-4 cell matches no case,
	 * so it is not charged but still incremented.
	 */
	public void buyProperty() {
		switch (buildingLevels[positions[currentPlayer]]) {
			case 0:
				cash[currentPlayer] -= prices[positions[currentPlayer]];
				break;
			case 1:
			case 10:
			case 100:

				cash[currentPlayer] -= prices[positions[currentPlayer]] * 8 / 5;
				break;
			case 2:
			case 20:
			case 200:

				cash[currentPlayer] -= prices[positions[currentPlayer]] * 24 / 5;
				break;
			case 3:
			case 30:
			case 300:

				cash[currentPlayer] -= prices[positions[currentPlayer]] * 8;
				break;
		}
		// The added unit (1, 10 or 100 for players 0, 1 and 2) both sets ownership on an empty
		// cell and raises the level on an owned one.
		buildingLevels[positions[currentPlayer]] += (currentPlayer == 0 ? 1 : currentPlayer == 1 ? 10 : 100);
	}

	/**
	 * Called when the hand has no empty slot: shifts slots 1..4 down, dropping the card in slot 0,
	 * and puts the new card in the last slot.
	 */
	private void recordCard(int type) {
		for (int i = 0; i < 4; i++) {
			handCards[currentPlayer][i] = handCards[currentPlayer][i + 1];
		}
		handCards[currentPlayer][4] = type;
		midlet.showImageDialog(type, boardImage, currentPlayer != 0);
	}

	/**
	 * Moves rent even when it drives the payer negative. A negative balance wipes every cell in
	 * the payer's band back to 0, and nextTurn and endGame treat that player as bankrupt.
	 */
	private void transferMoney(int targetPlayer, int amount) {
		cash[currentPlayer] -= amount;
		cash[targetPlayer] += amount;
		if (cash[currentPlayer] < 0) {
			switch (currentPlayer) {
				case 0:
					for (int i = 0; i < buildingLevels.length; i++) {
						if ((buildingLevels[i] < 10) && (buildingLevels[i] > 0)) {
							buildingLevels[i] = 0;
						}
					}
					break;
				case 1:
					for (int i = 0; i < buildingLevels.length; i++) {
						if ((buildingLevels[i] >= 10) && (buildingLevels[i] < 100)) {
							buildingLevels[i] = 0;
						}
					}
					break;
				case 2:
					for (int i = 0; i < buildingLevels.length; i++) {
						if (buildingLevels[i] >= 100) {
							buildingLevels[i] = 0;
						}
					}
					break;

			}
		}
		midlet.showPayment(amount, currentPlayer, characterIds[targetPlayer]);
	}

	/**
	 * With isFirstTurn it sets player 2 so that the increment below lands on 0. Otherwise it
	 * pauses 200 ms after a redraw, so the last move stays visible before control passes on.
	 */
	public void nextTurn(boolean isFirstTurn) {
		cursor = 0;
		eventStatus = 0;
		if (isFirstTurn) {
			currentPlayer = 2;
		} else {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}
		}
		currentPlayer++;
		currentPlayer %= 3;

		// Only one bankrupt player is skipped; if both others were negative, the checks below end
		// the game before anyone moves.
		if (cash[currentPlayer] < 0) {
			currentPlayer++;
			currentPlayer %= 3;
		}

		// Each time play comes back to player 0 the game is saved before the round counter grows,
		// so a restored game resumes at that player with the earlier count.
		if (currentPlayer == 0) {
			saveGame();
			roundCount++;
		}

		if (cash[0] < 0) {
			endGame(0);
			return;
		} else if (cash[1] < 0 && cash[2] < 0) {
			endGame(1);
			return;
		}
		repaint();
		serviceRepaints();
		// A player with skip turns may consume a type 5 card to clear them; otherwise the turn is
		// lost with banner 20 and the count drops by one. Jail turns cannot be bought off and show
		// banner 30.
		if (skipTurns[currentPlayer] > 0) {
			if (removeCard(currentPlayer, 5)) {
				skipTurns[currentPlayer] = 0;
				scheduleTurn(1000, 0);
			} else {
				eventStatus = 20;
				repaint();
				serviceRepaints();
				scheduleTurn(1000, 0);
				skipTurns[currentPlayer]--;
			}
		} else if (jailTurns[currentPlayer] > 0) {
			eventStatus = 30;
			repaint();
			serviceRepaints();
			scheduleTurn(1000, 0);
			jailTurns[currentPlayer]--;
		} else {
			// Computer players are driven by a scheduled task; for player 0, clearing busy
			// re-enables the keys.
			if (currentPlayer != 0) {
				scheduleTurn(300, 1);
			} else {
				busy = false;
			}
		}

	}

	/**
	 * Strips the level down to its digit, then scales it into the current player's band, so the
	 * cell changes hands at the same level. For player 2, case 2 falls through into case 1 and
	 * multiplies twice: 30 becomes 3, then 300.
	 */
	private void downgradeProperty() {
		while (buildingLevels[positions[currentPlayer]] > 9) {
			buildingLevels[positions[currentPlayer]] /= 10;
		}
		switch (currentPlayer) {
			case 2:
				buildingLevels[positions[currentPlayer]] *= 10;
			case 1: // player 2
				buildingLevels[positions[currentPlayer]] *= 10;
		}
		midlet.showMessage("此地区目前为您所拥有.", currentPlayer != 0);
	}

	/**
	 * Must use the same cost table as buyProperty and offerPurchase, or the buy offer and the
	 * charge will disagree.
	 */
	private boolean canAffordCell() {
		// The levels 4, 40 and 400 match no case, so a full cell reports false; handleProperty
		// also checks for them itself.
		boolean canBuild = false;
		switch (buildingLevels[positions[currentPlayer]]) {
			case 0:
				canBuild = cash[currentPlayer] >= prices[positions[currentPlayer]];
				break;
			case 1:
			case 10:
			case 100:
				canBuild = cash[currentPlayer] >= prices[positions[currentPlayer]] * 8 / 5;
				break;
			case 2:
			case 20:
			case 200:
				canBuild = cash[currentPlayer] >= prices[positions[currentPlayer]] * 24 / 5;
				break;
			case 3:
			case 30:
			case 300:
				canBuild = cash[currentPlayer] >= prices[positions[currentPlayer]] * 8;
				break;
		}
		return canBuild;
	}

	/**
	 * Collects rent across the run of neighbours owned by the same player. It walks left until
	 * cell 0 and then right, stopping at an empty cell or one outside the owner's band. Example:
	 * player 0 owns cells 10, 11 and 12 at levels 1, 2 and 1, and cells 9 and 13 are empty;
	 * landing on 11 sums 200 + 100 from the neighbours, then adds cellRent(2) = 500, giving 800.
	 */
	int calculateRent(int position) {
		int cellPrice = 0;
		// playerIndex is the owner's band unit, 1, 10 or 100, and a neighbour belongs to the same
		// owner only if its level lies between that unit and 4 times it.
		int playerIndex = buildingLevels[position] < 10 ? 1 : buildingLevels[position] < 100 ? 10 : 100;
		int i = position;
		while (i != 0) {

			if (buildingLevels[i - 1] == 0) {
				break;
			} else {

				if ((buildingLevels[i - 1] < playerIndex) || buildingLevels[i - 1] > playerIndex * 4) {
					break;
				}
			}
			cellPrice += cellRent(buildingLevels[i - 1], i - 1);

			i--;
		}
		i = position;
		while (true) {

			if (buildingLevels[i + 1] == 0) {
				break;
			} else {

				if ((buildingLevels[i + 1] < playerIndex) || buildingLevels[i + 1] > playerIndex * 4) {
					break;
				}
			}
			cellPrice += cellRent(buildingLevels[i + 1], i + 1);

			i++;
		}

		// A lone cell with no owned neighbour in the run charges its sellValue instead, e.g. a
		// level-3 cell priced 250 charges 700.
		if (cellPrice == 0) {
			cellPrice = sellValue(position);
		} else {

			cellPrice += cellRent(buildingLevels[position], position);
		}
		return cellPrice;
	}

	/**
	 * Cells 6 and 21 show banner 10 and end the turn, 9 and 24 give a random card, 3 and 17 draw a
	 * chance card, 14 applies skip turns, and 29 does nothing. Every other cell is a property.
	 */
	private void onLand() {
		switch (positions[currentPlayer]) {
			case 6:
			case 21:
				eventStatus = 10;
				repaint();
				serviceRepaints();
				scheduleTurn(1000, 0);
				break;
			case 9:
			case 24:
				placeCard(10);
				break;
			case 3:
			case 17:
				applyChanceCard();
				break;
			case 14:
				handleSleepCard();
				break;
			case 29:
				scheduleTurn(1000, 0);
				break;
			default:
				handleProperty();
		}
	}

	private void handleProperty() {
		if (buildingLevels[positions[currentPlayer]] <= 0) {
			if (canAffordCell()) {
				offerPurchase();
			} else {
				scheduleTurn(1000, 0);
			}
		} else {
			// An empty cell cannot reach here, so isOwnedByCurrent is true only for the lander's
			// own cell. Upgrading also needs cash of at least the base price, on top of the level
			// cost checked by canAffordCell.
			if (isOwnedByCurrent()) {
				if (cash[currentPlayer] >= prices[positions[currentPlayer]]) {
					// maxLevel becomes the current player's band unit (1, 10 or 100), so 4 *
					// maxLevel is a full cell in that band.
					int maxLevel = 1;
					for (int i = 0; i < currentPlayer; i++) {
						maxLevel *= 10;
					}
					if (buildingLevels[positions[currentPlayer]] == 4 * maxLevel) {

						scheduleTurn(1000, 0);
					} else {
						if (canAffordCell()) {
							offerPurchase();
						} else {
							scheduleTurn(1000, 0);
						}
					}
				} else {
					scheduleTurn(1000, 0);
				}
			} else {
				// No rent is due while the owner is skipping or jailed.
				if (skipTurns[currentCellOwner()] > 0 || jailTurns[currentCellOwner()] > 0) {

					scheduleTurn(1000, 0);
				} else {
					transferMoney(currentCellOwner(), calculateRent(positions[currentPlayer]));
				}
			}
		}
	}

	/**
	 * After this the timer is cancelled and the image and table fields are null, so the canvas can
	 * no longer be painted or scheduled.
	 */
	public void release() {
		if (timer != null) {
			timer.cancel();
		}
		if (worker != null) {
			worker = null;
		}
		images = null;
		boardImage = null;
		groundTile = null;
		cardNames = null;
		boardPositions = null;

		prices = null;
	}

	/**
	 * Each call queues a new one-shot RefreshTask on the shared timer with the given player flag;
	 * nextTurn passes 1 only when starting a computer player's move.
	 */
	public void scheduleTurn(int delay, int player) {
		timer.schedule(new RefreshTask(this, player), delay);
	}

	/**
	 * Any owned cell falls back to its band's level 1 (e.g. 3 becomes 1, 40 becomes 10), keeping
	 * its owner; empty cells are left at 0.
	 */
	private void normalizeLevels(int startId, int endId) {
		for (int i = startId; i < endId + 1; i++) {
			if (buildingLevels[i] == 0) {
			} else {
				buildingLevels[i] = buildingLevels[i] < 10 ? 1 : (buildingLevels[i] < 100 ? 10 : 100);
			}
		}
	}

	/**
	 * Draws the text centred on x = 64 over a white box with a 1-pixel black border, whose width
	 * follows the text width in the large bold font.
	 */
	private void drawBanner(Graphics g, String message) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

		int width = g.getFont().stringWidth(message);
		g.setColor(0, 0, 0);
		g.fillRect(64 - (width / 2 + 2) - 1, 33, width + 6, 22);
		g.setColor(255, 255, 255);
		g.fillRect(64 - (width / 2 + 2), 34, width + 4, 20);
		g.setColor(255, 128, 0);
		g.drawString(message, 64, 50, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Draws a player relative to the current player's cell, so every sprite scrolls with the
	 * board. The board segment the player stands on picks sprite frame 8 or 9 and whether it is
	 * drawn flipped horizontally through DirectGraphics.
	 */
	void drawPlayer(Graphics g, int playerIndex) {

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		int lastPosition = GameCanvas.positions[playerIndex];
		// Cells 3..5 and 9..13 use frame 8 unflipped, 14..16 and 21..23 frame 9 flipped, 17..20
		// and 24..28 frame 9 unflipped, and every other cell frame 8 flipped.
		if ((lastPosition > 2 && lastPosition < 6) || (lastPosition > 8 && lastPosition < 14)) {

			g.drawImage((Image) images.elementAt((GameCanvas.characterIds[playerIndex] * 2 + 8)), boardOffsetX - boardPositions[GameCanvas.positions[currentPlayer]][0] + boardPositions[lastPosition][0], boardOffsetY - boardPositions[GameCanvas.positions[currentPlayer]][1] + this.boardPositions[lastPosition][1], Graphics.TOP | Graphics.LEFT);
		} else if ((lastPosition > 13 && lastPosition < 17) || (lastPosition > 20 && lastPosition < 24)) {
			dg.drawImage((Image) images.elementAt(
					(GameCanvas.characterIds[playerIndex] * 2 + 9)),
					boardOffsetX - boardPositions[GameCanvas.positions[currentPlayer]][0] + this.boardPositions[lastPosition][0],
					boardOffsetY - boardPositions[GameCanvas.positions[currentPlayer]][1] + this.boardPositions[lastPosition][1],
					Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

		} else if ((lastPosition > 16 && lastPosition < 21) || (lastPosition > 23 && lastPosition < 29)) {
			g.drawImage((Image) images.elementAt((GameCanvas.characterIds[playerIndex] * 2 + 9)), boardOffsetX - boardPositions[positions[currentPlayer]][0] + this.boardPositions[lastPosition][0], boardOffsetY - boardPositions[positions[currentPlayer]][1] + this.boardPositions[lastPosition][1], Graphics.TOP | Graphics.LEFT);
		} else {
			dg.drawImage((Image) images.elementAt((GameCanvas.characterIds[playerIndex] * 2 + 8)), boardOffsetX - boardPositions[positions[currentPlayer]][0] + this.boardPositions[lastPosition][0], boardOffsetY - boardPositions[positions[currentPlayer]][1] + this.boardPositions[lastPosition][1], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	private void exitToMenu() {
		release();
		midlet.returnToMenu();
	}

	/**
	 * Type 10 stands for a random card 0..7. The card fills the first empty slot; with no empty
	 * slot, recordCard drops the oldest card instead.
	 */
	private void placeCard(int type) {
		if (RichmanCnMIDlet.soundOn) {
			sound.play(1);
		}
		if (type == 10) {
			type = randomInt(7);
		}
		for (int i = 0; i < 5; i++) {
			if (handCards[currentPlayer][i] == 16) {
				handCards[currentPlayer][i] = type;
				midlet.showImageDialog(type, boardImage, currentPlayer != 0);
				return;
			}
		}
		recordCard(type);
	}

	/**
	 * A level-1 cell in any band rents for its price; every other value, including higher levels,
	 * gives a flat 500.
	 */
	int cellRent(int type, int position) {
		switch (type) {
			case 1:
			case 10:
			case 100:
				return prices[position];
		}
		return 500;
	}

	/**
	 * randomInt(7) yields 0..7, one index into all eight cardNames entries. Cases 5 and 6 open
	 * their own report dialog, so the chance dialog is skipped for them.
	 */
	private void applyChanceCard() {
		int eventId = randomInt(7);
		String message = cardNames[eventId];
		switch (eventId) {
			case 0:
				skipTurns[currentPlayer] += 2;
				// This card both adds two skip turns and moves the token straight to cell 14.
				positions[currentPlayer] = 14;
				break;
			case 1:
				cash[currentPlayer] += 200;
				break;
			case 2:
				// The reported amount and the new balance are computed apart, e.g. cash 1005
				// reports 100 while cash becomes 1105.
				message += "\n获得￥" + (cash[currentPlayer] / 10);
				cash[currentPlayer] = cash[currentPlayer] * 110 / 100;
				break;
			case 3:
				message += "\n损失￥" + (cash[currentPlayer] / 10);
				cash[currentPlayer] = cash[currentPlayer] * 90 / 100;
				break;
			case 4:
				message += "\n 支付￥" + (cash[currentPlayer] * 5 / 100);
				cash[currentPlayer] = (cash[currentPlayer] * 95 / 100);

				break;
			case 5:
				triggerRegionEvent(15);
				break;
			case 6:
				triggerFire();

				break;
			case 7:
				cash[currentPlayer] += 200;
				break;
		}
		if (!(eventId == 5 || eventId == 6)) {
			midlet.showChance(message, currentPlayer != 0);
		}
	}

	/**
	 * The second cell is rerolled until it differs from the first but lies in the same cellGroup.
	 * Each group has at least two cells randomCell can return, so the loop ends.
	 */
	private void triggerFire() {
		int fireA = randomCell();
		int fireB = randomCell();
		while (cellGroup(fireA) != cellGroup(fireB) || fireB == fireA) {
			fireB = randomCell();
		}
		// The end index is inclusive, so each fire resets just the two cells it reports to level 1.
		normalizeLevels(fireA, fireA);
		normalizeLevels(fireB, fireB);
		repaint();
		serviceRepaints();
		int[] cells = new int[] {fireA, fireB};
		midlet.showPropertyList("火灾报导", "大火毁灭此地区:", cells, currentPlayer != 0);
	}

	/**
	 * Returns -1 when slot 0 of both other hands is empty. Otherwise it keeps drawing a random
	 * other player and a random slot 0..4 until it hits a real card, then takes that card from its
	 * owner.
	 */
	private int stealCard() {
		if (currentPlayer == 0 && handCards[1][0] == 16 && handCards[2][0] == 16
				|| currentPlayer == 1 && handCards[0][0] == 16 && handCards[2][0] == 16
				|| currentPlayer == 2 && handCards[0][0] == 16 && handCards[1][0] == 16) {
			return -1;
		}
		int targetCard = 16, targetPlayer = 0;
		while (targetCard == 16) {
			targetPlayer = randomInt(2);
			while (targetPlayer == currentPlayer) {
				targetPlayer = randomInt(2);
			}
			targetCard = handCards[targetPlayer][randomInt(4)];
		}
		removeCard(targetPlayer, targetCard);
		return targetCard;
	}

	/**
	 * Value of a single cell by level: 4/5, 2, 14/5 or 4 times the price for levels 1 to 4, and 0
	 * for an empty cell. Example: price 90 at level 2 gives 180.
	 */
	int sellValue(int pos) {
		switch (buildingLevels[pos]) {
			case 1:
			case 10:
			case 100:
				return prices[pos] * 4 / 5;
			case 2:
			case 20:
			case 200:
				return prices[pos] * 2;
			case 3:
			case 30:
			case 300:
				return prices[pos] * 14 / 5;
			case 4:
			case 40:
			case 400:
				return prices[pos] * 4;
		}
		return 0;
	}

	private static final Random random = new Random();

	/**
	 * The remainder lies in -range..range, so the absolute value gives 0..range inclusive;
	 * randomInt(5) + 1 + 5 therefore yields 6..11.
	 */
	private int randomInt(int range) {
		return Math.abs(random.nextInt() % (range + 1));
	}

	/**
	 * Picks one of eight fixed cell ranges, the colour groups of cellGroup without their special
	 * cells, and hands it to showReport.
	 */
	private void triggerRegionEvent(int eventType) {
		switch (randomInt(7)) {
			case 0:
				showReport(eventType, 0, 2);
				break;
			case 1:
				showReport(eventType, 4, 5);
				break;
			case 2:
				showReport(eventType, 7, 8);
				break;
			case 3:
				showReport(eventType, 10, 13);
				break;
			case 4:
				showReport(eventType, 15, 16);
				break;
			case 5:
				showReport(eventType, 18, 20);
				break;
			case 6:
				showReport(eventType, 22, 23);
				break;
			case 7:
				showReport(eventType, 25, 28);
				break;
		}
	}

	/**
	 * Draws 0..28 and rerolls recursively on special cells, so it returns only cells that can be
	 * owned; cell 29 is never chosen.
	 */
	private int randomCell() {
		int cell = randomInt(28);
		if (cell == 3 || cell == 6 || cell == 9 || cell == 14 || cell == 17 || cell == 21 || cell == 24) {
			cell = randomCell();
		}
		return cell;
	}

	/**
	 * move is the worker's tick count, which is 6 on the first step of a roll. Wrapping past cell
	 * 29 on that first step, as when leaving the start cell, pays nothing; a later wrap pays 900
	 * and starts the bonus banner.
	 */
	private void advanceStep(int move) {
		GameCanvas.positions[GameCanvas.currentPlayer] = GameCanvas.positions[GameCanvas.currentPlayer] + 1;
		if (GameCanvas.positions[GameCanvas.currentPlayer] == 30) {
			if (move != 6) {
				eventStatus = 1;

				cash[currentPlayer] += 900;

			}
			GameCanvas.positions[GameCanvas.currentPlayer] = 0;
		}
	}

	/**
	 * A type 3 card in hand is consumed and cancels all skip turns; without one, three more skip
	 * turns are added. Either way the jail dialog reports which happened.
	 */
	private void handleSleepCard() {
		boolean hasPardonCard = false;
		for (int i = 0; i < handCards[currentPlayer].length; i++) {
			if (handCards[currentPlayer][i] == 3) {
				hasPardonCard = true;
				break;
			}
		}
		if (hasPardonCard) {
			skipTurns[currentPlayer] = 0;
			removeCard(currentPlayer, 3);
		} else {
			skipTurns[currentPlayer] += 3;
		}
		midlet.showJail(hasPardonCard);
	}

	/**
	 * Every token starts on cell 29 with 4500 cash and every hand slot empty. diceValue 6 keeps
	 * paint from drawing a die face until the first roll.
	 */
	public void resetGame() {
		for (int i = 0; i < 3; i++) {
			positions[i] = 29;
			cash[i] = 4500;
			skipTurns[i] = 0;
			jailTurns[i] = 0;
		}
		// Only cells 0..28 are cleared; cell 29 never holds a building.
		for (int i = 0; i < 29; i++) {
			buildingLevels[i] = 0;
		}
		cursor = 0;
		for (int i = 0; i < 3; i++) {
			for (int i1 = 0; i1 < 5; i1++) {
				handCards[i][i1] = 16;
			}
		}
		gameState = 0;
		roundCount = 0;
		diceValue = 6;
		currentPlayer = 0;
	}

	/**
	 * Returns true for an empty cell as well, so callers testing !isOwnedByCurrent act only on
	 * cells owned by another player.
	 */
	private boolean isOwnedByCurrent() {
		if (buildingLevels[positions[currentPlayer]] == 0) {
			return true;
		} else {
			return currentPlayer == (buildingLevels[positions[currentPlayer]] < 10 ? 0 : buildingLevels[positions[currentPlayer]] < 100 ? 1 : 2);
		}
	}

	/**
	 * Any key on an end screen leaves the game: state 2 passes the recorded score result on, state
	 * 3 returns to the menu. During play, keys count only on the human's turn and while no roll is
	 * running.
	 */
	public void keyPressed(int keyCode) {
		if (gameState == 2) {
			release();
			midlet.showPropertyDialog(lastResult);
			return;
		} else {
			if (gameState == 3) {
				exitToMenu();
				return;
			}

			if (currentPlayer != 0 || busy) {
				return;
			}
		}

		// Nokia FullCanvas codes: -6 and -7 are the soft keys, -10 is send and -1..-4 are the
		// arrows.
		switch (keyCode) {
			case -10:
			case -6:
			case Canvas.KEY_NUM5:
				if (gameState == 1) {
					if (menuLevel == 1) {
						if (menuSelection == 0) {
							menuLevel = 0;
							gameState = 0;
						} else if (menuSelection == 1) {
							menuLevel = 3;
							subCursor = 0;
						} else if (menuSelection == 2) {
							menuLevel = 2;
							if (RichmanCnMIDlet.soundOn) {
								toggleIndex = 0;
							} else {
								toggleIndex = 1;
							}
						} else if (menuSelection == 3) {
							saveGame();
							exitToMenu();
						}
					} else if (menuLevel == 2) {

						if (toggleIndex == 0) {
							RichmanCnMIDlet.soundOn = true;
						} else {
							RichmanCnMIDlet.soundOn = false;
						}
						menuLevel = 0;
						menuSelection = 0;
						gameState = 0;

					}
					break;
				}
				// In play, confirm on cursor 0 rolls 6..11 ticks (1..6 steps) and sets busy until
				// nextTurn; cursor 1 opens the hand or a no-cards notice.
				switch (cursor) {
					case 0:
						startDiceRoll(randomInt(5) + 1 + 5);
						busy = true;
						if (RichmanCnMIDlet.soundOn) {
							sound.play(0);
						}
						break;
					case 1:
						if (handCards[currentPlayer][0] == 16) {
							midlet.showNoCards();
						} else {
							midlet.showCardChoiceDefault(handCards[currentPlayer], boardImage);
						}
						break;
				}
				// Cursor 2 opens the menu at level 1, and a second confirm while on cursor 2
				// closes it; levels 1 and 2 are handled above, so this mainly opens the menu from
				// play.
				if (cursor == 2) {
					if (gameState != 1) {
						gameState = 1;
					}
					if (menuLevel == 0) {
						menuLevel = 1;
					} else if (menuLevel == 1) {

						menuLevel = 0;
						gameState = 0;

					} else if (menuLevel == 2) {
						menuLevel = 1;
					} else if (menuLevel == 3) {
						menuLevel = 0;
						gameState = 0;
						subCursor = 0;
						menuSelection = 0;
					}
				}
				break;

			case -4:
			case Canvas.KEY_NUM6:
				// Left and right wrap the top-bar cursor over 0..2; up and down, outside the menu,
				// jump to 0 or 2.
				cursor = (cursor == 2 ? 0 : ++cursor);
				break;
			case -3:
			case Canvas.KEY_NUM4:
				cursor = (cursor == 0 ? 2 : --cursor);
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (gameState == 1) {
					if (menuLevel == 1) {
						if (menuSelection > 0) {
							menuSelection--;
						} else {
							menuSelection = 3;
						}
					} else if (menuLevel == 2) {
						if (toggleIndex > 0) {
							toggleIndex--;
						} else {
							toggleIndex = 1;
						}
					}
				} else {
					cursor = 0;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (gameState == 1) {
					if (menuLevel == 1) {
						if (menuSelection < 3) {
							menuSelection++;
						} else {
							menuSelection = 0;
						}
					}
					if (menuLevel == 2) {

						if (toggleIndex < 1) {
							toggleIndex++;
						} else {
							toggleIndex = 0;
						}
					}

				} else {
					cursor = 2;
				}
				break;
			case -7:
				if (gameState == 1) {
					if (cursor == 2) {
						if (menuLevel == 1) {
							gameState = 0;
							menuLevel = 0;
						} else if (menuLevel == 2) {
							menuLevel = 1;
						}
					}
				}
				break;

		}
		repaint();
	}

	/**
	 * Returns 0 when no save can be read (opening with create false fails for a missing store), 1
	 * when any saved player has negative cash, and 2 after restoring and starting a turn at player
	 * 0.
	 */
	public int loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("RichMan", false);
			if (store == null) {
				return 0;
			} else {
				deserialize(store.getRecord(1));
				store.closeRecordStore();
				if (cash[0] < 0 || cash[1] < 0 || cash[2] < 0) {
					return 1;
				}
			}
		} catch (Exception ex) {
			return 0;
		}
		nextTurn(true);
		return 2;
	}

	/**
	 * Fills images in a fixed order that paint and drawPlayer index into: 0..1 are two 42x14
	 * strips, 2..7 the six 14x12 die faces, and 8..19 the twelve numbered pictures. Any failed
	 * load exits the application.
	 */
	private void loadImages() {
		Image original = null;
		Image temp = null;
		images = new Vector();
		try {
			boardImage = Image.createImage("/res/richmant02.png");
			groundTile = Image.createImage(32, 24);

			// groundTile is a 32x24 copy of the board image taken from x = 180, used to tile the
			// background.
			groundTile.getGraphics().drawImage(boardImage, -180, 0, Graphics.TOP | Graphics.LEFT);

			original = Image.createImage("/res/richmant05.png");
			for (int i = 0; i < 2; i++) {
				temp = Image.createImage(42, 14);
				temp.getGraphics().drawImage(original, 0, -i * 14, Graphics.TOP | Graphics.LEFT);
				images.addElement(temp);
			}

			original = Image.createImage("/res/richmant08.png");
			for (int i = 0; i < 6; i++) {
				temp = Image.createImage(14, 12);
				temp.getGraphics().drawImage(original, 0, -i * 12, Graphics.TOP | Graphics.LEFT);
				images.addElement(temp);
			}

			original = null;
			temp = null;

			for (int i = 1; i < 13; i++) {
				if (i < 10) {
					images.addElement(Image.createImage("/res/richman0" + i + ".png"));
				} else {
					images.addElement(Image.createImage("/res/richman" + i + ".png"));
				}
			}

			original = null;
		} catch (Exception ex) {
			RichmanCnMIDlet.exitApp();

		}
		Runtime.getRuntime().gc();
	}

	protected void paint(Graphics g) {
		// A 4x4 grid of 32x24 tiles covers the area from y = 32 down to y = 128.
		for (int i = 0; i < 4; i++) {
			for (int i1 = 0; i1 < 4; i1++) {
				g.drawImage(groundTile, 32 * i, 32 + 24 * i1, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.drawImage(boardImage, boardOffsetX - boardPositions[positions[currentPlayer]][0], boardOffsetY - boardPositions[positions[currentPlayer]][1], Graphics.TOP | Graphics.LEFT);

		//buildings
		for (int i = 0; i < 29; i++) {
			if (buildingLevels[i] != 0) {
				g.drawImage((Image) images.elementAt(17 + (buildingLevels[i] < 10 ? characterIds[0] : buildingLevels[i] < 100 ? characterIds[1] : characterIds[2])), boardOffsetX - boardPositions[positions[currentPlayer]][0] + markerOffsets[i][0], boardOffsetY - boardPositions[positions[currentPlayer]][1] + markerOffsets[i][1], Graphics.TOP | Graphics.LEFT);
			}
		}

		for (int i = 0; i < 29; i++) {
			// Level pictures are drawn only from level 2 up: the loop reduces the value to its
			// digit (e.g. 300 to 3) and draws image 12 + level, one of 14..16.
			if (buildingLevels[i] >= 2 && buildingLevels[i] != 10 && buildingLevels[i] != 100) {
				int level = buildingLevels[i];
				while (level > 9) {
					level /= 10;
				}
				g.drawImage((Image) images.elementAt((12 + level)), 9 + boardOffsetX - boardPositions[positions[currentPlayer]][0] + markerOffsets[i][0], 12 + boardOffsetY - boardPositions[positions[currentPlayer]][1] + markerOffsets[i][1], Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		// Other players are drawn first and the current player last, so its sprite stays on top;
		// characters flagged bankrupt are left out unless they are the current player.
		for (int playerIndex = 0; playerIndex < 3; playerIndex++) {
			if (playerIndex != currentPlayer && !bankruptFlags[characterIds[playerIndex]]) {
				drawPlayer(g, playerIndex);
			}
		}
		drawPlayer(g, currentPlayer);
		try {
			g.drawImage(Image.createImage("/res/richmant06.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
		}

		// diceValue 0..5 selects die images 2..7; after resetGame it is 6 and nothing is drawn.
		if (diceValue < 6) {
			g.drawImage((Image) images.elementAt((diceValue + 2)), 0x005C, 4, Graphics.TOP | Graphics.LEFT);
		}
		if (characterIds[currentPlayer] == 0) {
			g.setColor(0xFF, 0xAB, 0x52);
		} else if (characterIds[currentPlayer] == 1) {
			g.setColor(0x47, 0x8C, 0xDE);
		} else {
			g.setColor(0xFF, 0x2A, 0);
		}
		g.fillRect(4, 4, 24, 24);
		g.drawImage((Image) images.elementAt(characterIds[currentPlayer] * 2 + 8), 7, 4, Graphics.TOP | Graphics.LEFT);
		if (characterIds[currentPlayer] != 0) {
			g.drawImage((Image) images.elementAt(characterIds[currentPlayer] - 1), 35, 2, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(255, 255, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString(cash[currentPlayer] + "", 44, 16, Graphics.TOP | Graphics.LEFT);
		if (cursor <= 1) {
			g.drawRect(90 + 18 * cursor, 2, 17, 15);
			g.drawRect(91 + 18 * cursor, 3, 15, 13);
		} else if (cursor == 2) {
			g.drawRect(90, 19, 36, 10);
			g.drawRect(91, 20, 34, 8);
		}
		// The flag is set while painting, so each character's bankruptcy banner shows on only one
		// paint, and from then on that character is hidden when not current.
		if (!bankruptFlags[characterIds[currentPlayer]] && cash[currentPlayer] < 0) {
			bankruptFlags[characterIds[currentPlayer]] = true;
			drawBanner(g, playerNames[characterIds[currentPlayer]] + "破产");
		} else if (eventStatus == 30) {
			drawBanner(g, "冬眠中");
		} else if (eventStatus == 20) {
			drawBanner(g, "坐牢中");
		} else if (eventStatus == 10) {
			drawBanner(g, "公园");
		} else if (eventStatus > 0) { //收到奖励

			drawBanner(g, "奖￥900");
			// The bonus banner advances eventStatus 1 to 2 to 3 to 4 and then back to 0, so it
			// stays up for four paints.
			eventStatus = eventStatus == 4 ? 0 : ++eventStatus;
		}

		try {
			if (gameState == 2) {
				g.drawImage(Image.createImage("/res/richmant27.png"), 64, 80, Graphics.HCENTER | Graphics.VCENTER);
			} else if (gameState == 3) {
				g.drawImage(Image.createImage("/res/richmant28.png"), 64, 80, Graphics.HCENTER | Graphics.VCENTER);
			}
		} catch (Exception ex) {
		}
		if (gameState == 1) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			if (menuLevel == 1) {

				for (byte i = 0; i < menuYs.length; i++) {
					if (menuSelection == i) {
						g.setColor(0, 0, 255);
					} else {
						g.setColor(0, 0, 0);
					}
					g.fillRect(menuX, menuYs[i], menuItemWidth, menuItemHeight);
					g.setColor(0xFF, 0xFF, 0);
					g.drawRect(menuX, menuYs[i], menuItemWidth, menuItemHeight);

					try {
						g.drawString(menuItems[i],
								getWidth() / 2,
								menuYs[i] + 2, Graphics.HCENTER | Graphics.TOP);
					} catch (Exception ex) {
					}
				}

				return;
			}

			if (menuLevel == 2) {

				for (int i = 0; i < 2; i++) {
					if (this.toggleIndex == i) {
						g.setColor(0, 0, 255);
					} else {
						g.setColor(0, 0, 0);
					}
					g.fillRect(menuX, 35 + 30 * i, menuItemWidth, menuItemHeight);
					g.setColor(255, 255, 1);
					g.drawRect(menuX, 35 + 30 * i, menuItemWidth, menuItemHeight);
					try {
						g.drawString(optionLabels[i], getWidth() / 2, 35 + 30 * i + 2, Graphics.HCENTER | Graphics.TOP);
					} catch (Exception ex) {
					}
				}

				return;
			}

			// Help is shown through the midlet, then the menu state is reset at once, so the next
			// paint is back on the board.
			if (menuLevel == 3) {
				System.out.println("draw help");
				midlet.showHelp(true);
				if (menuLevel == 3) {
					menuLevel = 0;
					gameState = 0;
					subCursor = 0;
					menuSelection = 0;
				}

			}

		}
	}

	/**
	 * Writes 58 ints (232 bytes): position, cash, character id and skip turns for each of the
	 * three players, the 15 hand slots, the 30 building levels and the round count. Jail turns are
	 * not stored; on failure the result stays null.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		byte[] serialized = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			for (int i = 0; i < 3; i++) {
				dos.writeInt(positions[i]);
				dos.writeInt(cash[i]);
				dos.writeInt(characterIds[i]);
				dos.writeInt(skipTurns[i]);
			}
			for (int i1 = 0; i1 < 3; i1++) {
				for (int i = 0; i < 5; i++) {
					dos.writeInt(handCards[i1][i]);
				}
			}
			for (int i = 0; i < buildingLevels.length; i++) {
				dos.writeInt(buildingLevels[i]);
			}
			dos.writeInt(roundCount);
			serialized = baos.toByteArray();
			baos.close();
			dos.close();
		} catch (Exception ex) {
		}
		return serialized;
	}

	/**
	 * Reads fields in exactly the order serialize writes them; any change to one must be made to
	 * the other.
	 */
	public void deserialize(byte[] byteArray) {
		ByteArrayInputStream bais;
		DataInputStream dis;
		try {
			bais = new ByteArrayInputStream(byteArray);
			dis = new DataInputStream(bais);
			for (int i = 0; i < 3; i++) {
				positions[i] = dis.readInt();
				cash[i] = dis.readInt();
				characterIds[i] = dis.readInt();
				skipTurns[i] = dis.readInt();
			}
			for (int i1 = 0; i1 < 3; i1++) {
				for (int i = 0; i < 5; i++) {
					handCards[i1][i] = dis.readInt();
				}
			}
			for (int i = 0; i < buildingLevels.length; i++) {
				buildingLevels[i] = dis.readInt();
			}
			roundCount = dis.readInt();
			bais.close();
			dis.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Ticks 1..5 roll random die faces, and tick 5 shows face targetTicks - 6. Each later tick
	 * moves one cell until ticks equals targetTicks, so a roll of 6..11 moves 1..6 cells. When
	 * done, worker is cleared before onLand, letting the next startDiceRoll start a new thread.
	 */
	public void run() {
		if (gameState >= 2) {
			return;
		}
		int ticks = 0;
		Thread current = Thread.currentThread();
		while (current == worker) {
			try {
				Thread.sleep(200);
				if (ticks == targetTicks) {
					worker = null;
					if (turnEnabled) {
						onLand();
					} else {
						turnEnabled = true;
						cash[currentPlayer] += (targetTicks - 5) * 100;
						midlet.showCash((targetTicks - 5) * 100, currentPlayer != 0);
					}
				} else if (ticks < 5) {
					ticks++;
					diceValue = ticks == 5 ? targetTicks - 6 : randomInt(5);
					repaint();
					serviceRepaints();
				} else if (ticks > 4) {
					if (turnEnabled) {
						ticks++;
						advanceStep(ticks);
						repaint();
						serviceRepaints();
					} else {
						// With movement off, ticks jumps straight to the target, so the payout
						// fires on the next loop.
						ticks = targetTicks;
					}
				}
			}catch(Exception ex){}

		}
	}

	/**
	 * Keeps a single record: a store without exactly one record gets a new one added, which in a
	 * fresh store takes id 1; otherwise record 1 is overwritten. Failures are ignored.
	 */
	public void saveGame() {
		byte data[];
		try {
			RecordStore store = RecordStore.openRecordStore("RichMan", true);
			data = serialize();
			if (store.getNumRecords() != 1) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws characters for players 1 and 2 from 0..2 until all three ids differ from each other.
	 */
	public void initCharacters(int humanId) {
		characterIds[0] = humanId;
		int second = randomInt(2);
		int third = randomInt(2);
		while (second == humanId) {
			second = randomInt(2);
		}
		characterIds[1] = second;
		while (third == humanId || third == second) {
			third = randomInt(2);
		}
		characterIds[2] = third;
		repaint();
	}

	/**
	 * Scans only the first count slots, which assumes removeCard and placeCard keep filled slots
	 * packed at the front. Types 0, 1 and 4..7 are used at once, type 2 only on another player's
	 * cell, and type 3 never.
	 */
	private int findUsableCard() {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (handCards[currentPlayer][i] != 16) {
				count++;
			}
		}
		int slot = 0;
		for (slot = 0; slot < count; slot++) {
			switch (handCards[currentPlayer][slot]) {
				case 0:
				case 1:
				case 4:
				case 5:
				case 6:
				case 7:
					return slot;
				case 2:
					if (!isOwnedByCurrent()) {
						return slot;
					}
					break;
			}
		}
		return -1;
	}

	private void printMemory() {
		System.out.println("Used: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + " kb");
		System.out.println("free: " + Runtime.getRuntime().freeMemory() + " kb");
	}

	/**
	 * Only sets the target when a worker is already running; a new thread starts only when none is
	 * active.
	 */
	public void startDiceRoll(int rolls) {
		targetTicks = rolls;
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	/**
	 * Returns false when the card is absent. Otherwise it empties the first matching slot (i = 5
	 * ends that loop), then one left-to-right pass slides the hole to the end: [a, x, b, 16, 16]
	 * minus x gives [a, b, 16, 16, 16].
	 */
	private boolean removeCard(int p, int cardType) {
		boolean hasCard = false;
		for (int i = 0; i < handCards[0].length; i++) {
			if (handCards[p][i] == cardType) {
				hasCard = true;
			}
		}
		if (!hasCard) {
			return false;
		}
		for (int i = 0; i < 5; i++) {
			if (handCards[p][i] == cardType) {
				handCards[p][i] = 16;
				i = 5;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (handCards[p][i] == 16) {
				handCards[p][i] = handCards[p][i + 1];
				handCards[p][i + 1] = 16;
			}
		}
		return true;
	}

	/**
	 * A computer player rolls when it holds nothing usable. Otherwise it highlights the card
	 * cursor, pauses 100 ms so that shows, and opens the card choice with the chosen slot.
	 */
	void autoUseCard() {
		int cardIndex = findUsableCard();
		if (handCards[currentPlayer][0] == 16 || cardIndex == -1) {
			startDiceRoll(randomInt(5) + 1 + 5);
			if (RichmanCnMIDlet.soundOn) {
				sound.play(0);
			}
		} else {
			cursor = 1;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
			midlet.showCardChoice(handCards[currentPlayer], cardIndex, boardImage);
		}
	}

	/**
	 * Caps an upgrade at level 4 in each band: 5, 50 and 500 become 4, 40 and 400, and all other
	 * values pass unchanged.
	 */
	void normalizeLevel(int position) {
		buildingLevels[position] = buildingLevels[position] == 5 ? 4 : (buildingLevels[position] == 50 ? 40 : (buildingLevels[position] == 500 ? 400 : buildingLevels[position]));
	}

	public void applyCard(int type) {
		// The card leaves the hand before its effect runs, so card 0 cannot steal back the card
		// just played.
		removeCard(currentPlayer, type);

		switch (type) {
			case 0:
				int card = stealCard();
				if (card == -1) {
					midlet.showMessage("无任何的卡片可以抢夺.", currentPlayer != 0);
					break;
				}
				placeCard(card);
				break;
			case 2:
				if (!isOwnedByCurrent()) {
					downgradeProperty();
				} else {
					midlet.showMessage("您不能在这使用卡片.", currentPlayer != 0);
				}
				break;
			case 1:
				int totalCollected = 0;
				// Halves each opponent's cash with integer division and pays the halved amounts to
				// the player, e.g. 3000 and 1001 yield 1500 + 500 = 2000.
				for (int j = 0; j < 3; j++) {
					if (j != currentPlayer) {
						cash[j] /= 2;
						totalCollected += cash[j];
					}
				}
				cash[currentPlayer] += totalCollected;
				midlet.showMessage("获得 ￥" + totalCollected, currentPlayer != 0);
				break;

			case 4:
				triggerRegionEvent(5);
				break;
			case 5:
				triggerRegionEvent(11);
				break;
			case 6:
				// Picks a random opponent, then replaces any skip turns with three more jail
				// turns.
				int targetIndex = randomInt(2);
				while (targetIndex == currentPlayer) {
					targetIndex = randomInt(2);
				}
				jailTurns[targetIndex] += 3;
				skipTurns[targetIndex] = 0;
				midlet.showMessage("玩家不能移动三会回.", currentPlayer != 0);
				break;
			case 7:
				turnEnabled = false;
				startDiceRoll((randomInt(5) + 1 + 5));
				if (RichmanCnMIDlet.soundOn) {
					sound.play(0);
				}
				break;

		}
	}

	/**
	 * Reduces the level to its digit (e.g. 200 to 2), prices it with the same table as
	 * buyProperty, and passes both to the buy dialog.
	 */
	private void offerPurchase() {
		int level = buildingLevels[positions[currentPlayer]];
		int rentAmount = 0;
		for (int i = 0; i < 2; i++) {
			if (level >= 10) {
				level /= 10;

			}
		}
		switch (level) {
			case 0:
				rentAmount = prices[positions[currentPlayer]];
				break;
			case 1:
				rentAmount = prices[positions[currentPlayer]] * 8 / 5;
				break;
			case 2:
				rentAmount = prices[positions[currentPlayer]] * 24 / 5;
				break;
			case 3:
				rentAmount = prices[positions[currentPlayer]] * 8;
				break;
		}
		midlet.showBuyDialog(positions[currentPlayer], rentAmount, currentPlayer, level);
	}

	/**
	 * Maps a cell to its group 0..7 by fixed boundaries at 3, 6, 9, 14, 17, 21, 24 and 29; cell 29
	 * is group 8.
	 */
	private int cellGroup(int position) {
		return position < 3 ? 0 : (position < 6 ? 1 : (position < 9 ? 2 : (position < 14 ? 3 : (position < 17 ? 4 : (position < 21 ? 5 : (position < 24 ? 6 : (position < 29 ? 7 : 8)))))));
	}

	/**
	 * Reads the owner from the level's band; an empty cell also yields 0, so call it only for an
	 * owned cell.
	 */
	private int currentCellOwner() {
		return buildingLevels[positions[currentPlayer]] < 10 ? 0 : (buildingLevels[positions[currentPlayer]] < 100 ? 1 : 2);
	}
}
