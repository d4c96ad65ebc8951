package com.dordetor.richmancn.ui60_sc;

import static com.dordetor.richmancn.testkit.Phone.*;

import java.util.Timer;

/** Steps of a game of 003_ui60sc, given as a player gives them, and the game's private state. */
final class Play {
	private Play() {
	}

	static RichmanCnMIDlet midlet() {
		return get(RichmanCnMIDlet.class, "instance");
	}

	/** A static int array of GameScreen, such as money or cellLevel. */
	static int[] ints(String name) {
		return get(GameScreen.class, name);
	}

	/** A static int of GameScreen, such as currentPlayer or roundCount. */
	static int num(String name) {
		return get(GameScreen.class, name);
	}

	/** Stops the two-second timer of a dialog or of the game. */
	static void stopTimer(Object owner) {
		((Timer) get(owner, "timer")).cancel();
	}

	/** Starts the MIDlet and, past its logos, shows the main menu. */
	static void launch() {
		start(RichmanCnMIDlet.class.getName(), 176, 208);
		mainMenu();
	}

	/** Stops any game, letting its two-second dialogs run out, and shows the main menu. */
	static MainMenuCanvas mainMenu() {
		GameScreen game = get(midlet(), "gameCanvas");
		if (game != null) {
			stopTimer(game);
			set(game, "thread", null);
			set(midlet(), "gameCanvas", null);
			pause(2200);
		}
		midlet().showStartScreen(false);
		sync();
		MainMenuCanvas menu = await(MainMenuCanvas.class);
		await("the main menu", () -> (int) get(menu, "screenState") == 1);
		return menu;
	}

	/** Picks a main-menu item by moving the cursor down from 新游戏, then 5. */
	static void menuItem(int item) {
		mainMenu();
		for (int i = 0; i < item; i++) {
			press(KEY_DOWN);
		}
		press(KEY5);
	}

	/** 新游戏 with character 0 孙小美, 1 阿土伯 or 2 钱夫人. */
	static GameScreen newGame(int character) {
		menuItem(0);
		for (int i = 0; i < character; i++) {
			press(KEY_DOWN);
		}
		press(KEY5);
		return await(GameScreen.class);
	}

	/** The computer seats sleep through their turns, so the board comes back to seat 0 at once. */
	static void computersAsleep() {
		ints("sleepTurns")[1] = 99;
		ints("sleepTurns")[2] = 99;
	}

	/** Seat 0 rolls with 5 on the dice tool; the die is then set to walk this many cells. */
	static void roll(GameScreen game, int steps) {
		press(KEY5);
		set(GameScreen.class, "diceTarget", steps + 5);
		awaitLanding(game);
	}

	/** Seat 0 stands on the cell before this one and rolls a one. */
	static void landOn(GameScreen game, int cell) {
		ints("playerPos")[0] = (cell + 29) % 30;
		roll(game, 1);
	}

	static void awaitLanding(GameScreen game) {
		await("the roll to land", () -> get(game, "thread") == null);
	}

	/** Waits for the turn to come round to seat 0 and for seat 0 to be free to play. */
	static void nextTurnOfSeat0(GameScreen game) {
		int round = num("roundCount");
		await("seat 0's next turn", () -> num("roundCount") > round && num("currentPlayer") == 0
				&& !(boolean) get(game, "turnBlocked") && get(game, "thread") == null && current() == game);
	}
}
