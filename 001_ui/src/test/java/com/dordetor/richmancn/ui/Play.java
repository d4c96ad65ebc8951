package com.dordetor.richmancn.ui;

import static com.dordetor.richmancn.testkit.Phone.*;

/** Steps of a game of 001_ui, given as a player gives them. */
final class Play {
	private Play() {
	}

	static RichmanCnMIDlet midlet() {
		return get(RichmanCnMIDlet.class, "instance");
	}

	/** Starts the MIDlet and, past its logos, shows the main menu. */
	static void launch() {
		start(RichmanCnMIDlet.class.getName(), 128, 128);
		mainMenu();
	}

	/** Leaves any game, letting its two-second dialogs run out, and shows the main menu. */
	static MenuCanvas mainMenu() {
		RichmanCnMIDlet midlet = midlet();
		if (midlet.game != null) {
			midlet.game.release();
			midlet.returnToMenu();
			pause(2200);
		}
		midlet.showMenu(false);
		sync();
		MenuCanvas menu = await(MenuCanvas.class);
		await("the main menu", () -> (int) get(menu, "screen") == 3);
		return menu;
	}

	/** Picks a main-menu item by moving the cursor down from 新游戏, then 5; gives the menu it left. */
	static MenuCanvas menuItem(int item) {
		MenuCanvas menu = mainMenu();
		for (int i = 0; i < item; i++) {
			press(KEY_DOWN);
		}
		press(KEY5);
		return menu;
	}

	/** 新游戏 with character 0 孙小美, 1 阿土伯 or 2 钱夫人. */
	static GameCanvas newGame(int character) {
		menuItem(0);
		for (int i = 0; i < character; i++) {
			press(KEY_DOWN);
		}
		press(KEY5);
		return await(GameCanvas.class);
	}

	/** The computer seats sleep through their turns, so the board comes back to seat 0 at once. */
	static void computersAsleep() {
		GameCanvas.jailTurns[1] = 99;
		GameCanvas.jailTurns[2] = 99;
	}

	/** Seat 0 rolls with 5 on the dice icon; the die is then set to walk this many cells. */
	static void roll(GameCanvas game, int steps) {
		press(KEY5);
		GameCanvas.targetTicks = steps + 5;
		awaitLanding(game);
	}

	/** Seat 0 stands on the cell before this one and rolls a one. */
	static void landOn(GameCanvas game, int cell) {
		GameCanvas.positions[0] = (cell + 29) % 30;
		roll(game, 1);
	}

	static void awaitLanding(GameCanvas game) {
		await("the roll to land", () -> get(game, "worker") == null);
	}

	/** Waits for the turn to come round to seat 0 and for seat 0 to be free to play. */
	static void nextTurnOfSeat0(GameCanvas game) {
		int round = GameCanvas.roundCount;
		await("seat 0's next turn", () -> GameCanvas.roundCount > round && GameCanvas.currentPlayer == 0
				&& !(boolean) get(game, "busy") && get(game, "worker") == null && current() == game);
	}
}
