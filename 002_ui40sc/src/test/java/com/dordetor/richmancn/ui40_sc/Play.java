package com.dordetor.richmancn.ui40_sc;

import static com.dordetor.richmancn.testkit.Phone.*;

/** Steps of a game of 002_ui40sc, given as a player gives them. */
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
			midlet.game.releaseResources();
			midlet.returnToTitle();
			pause(2200);
		}
		midlet.showSplash(false);
		sync();
		MenuCanvas menu = await(MenuCanvas.class);
		await("the main menu", () -> (int) get(menu, "state") == 3);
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
	static RichmanCanvas newGame(int character) {
		menuItem(0);
		for (int i = 0; i < character; i++) {
			press(KEY_DOWN);
		}
		press(KEY5);
		return await(RichmanCanvas.class);
	}

	/** The computer seats sleep through their turns, so the board comes back to seat 0 at once. */
	static void computersAsleep() {
		RichmanCanvas.sleepTurns[1] = 99;
		RichmanCanvas.sleepTurns[2] = 99;
	}

	/** Seat 0 rolls with left (mode 0) and 5; the die is then set to walk this many cells. */
	static void roll(RichmanCanvas game, int steps) {
		press(KEY_LEFT, KEY5);
		RichmanCanvas.rollResult = steps + 5;
		awaitLanding(game);
	}

	/** Seat 0 stands on the cell before this one and rolls a one. */
	static void landOn(RichmanCanvas game, int cell) {
		RichmanCanvas.cellIndices[0] = (cell + 29) % 30;
		roll(game, 1);
	}

	static void awaitLanding(RichmanCanvas game) {
		await("the roll to land", () -> get(game, "animThread") == null);
	}

	/** Waits for the turn to come round to seat 0 and for seat 0 to be free to play. */
	static void nextTurnOfSeat0(RichmanCanvas game) {
		int round = RichmanCanvas.round;
		await("seat 0's next turn", () -> RichmanCanvas.round > round && RichmanCanvas.currentPlayer == 0
				&& !(boolean) get(game, "turnLocked") && get(game, "animThread") == null && current() == game);
	}
}
