/*
 * Plays the 176x208 game screen by screen with keys and soft-key commands, with GameScreen's
 * static state (money, positions, levels, hands) set by reflection to reach each case quickly.
 * Every test begins with newGame, which goes back through the main menu, stopping any earlier
 * game's timer and thread first. landOn puts seat 0 one cell before a target and rolls a one.
 * computersAsleep holds the computer seats so that nextTurnOfSeat0 returns quickly. Save and score
 * tests rely on the record store "RichMan" that the game writes.
 */
package com.dordetor.richmancn.ui60_sc;

import static com.dordetor.richmancn.testkit.Board.*;
import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui60_sc.Play.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game from 新游戏 to its end, each screen played with keys and commands. */
public class GameTest {
	/**
	 * These are indexed by character id, in the order newGame picks them.
	 */
	private static final String[] NAMES = {"孙小美", "阿土伯", "钱夫人"};

	@BeforeClass
	public static void launchMidlet() {
		launch();
	}

	@Test
	public void newGameSeatsTheChosenCharacterFirstWith4500EachOnCell29() {
		newGame(1);
		assertEquals(1, GameScreen.playerColor[0]);
		int[] ids = GameScreen.playerColor.clone();
		Arrays.sort(ids);
		assertArrayEquals(new int[] {0, 1, 2}, ids);
		assertArrayEquals(new int[] {4500, 4500, 4500}, ints("money"));
		assertArrayEquals(new int[] {29, 29, 29}, ints("playerPos"));
		assertEquals(0, num("currentPlayer"));
	}

	@Test
	public void rollWalksTheDieFacePlusOneCells() {
		GameScreen game = newGame(0);
		ints("playerPos")[0] = 3;
		press(KEY_SELECT);
		awaitLanding(game);
		assertEquals(num("diceTarget") - 6, num("diceFace"));
		assertEquals("face f walks f + 1 cells", 3 + num("diceFace") + 1, ints("playerPos")[0]);
	}

	@Test
	public void passingStartPays900ButNotOnTheFirstStepFrom29() {
		GameScreen game = newGame(0);
		computersAsleep();
		roll(game, 1);
		assertEquals(0, ints("playerPos")[0]);
		assertEquals(4500, ints("money")[0]);
		awaitForm("买地");
		command("否");
		nextTurnOfSeat0(game);
		ints("playerPos")[0] = 27;
		roll(game, 4);
		assertEquals(1, ints("playerPos")[0]);
		assertEquals(5400, ints("money")[0]);
	}

	@Test
	public void buyingChargesTheAmountShownAndAnOwnCellOffersTheNextLevel() {
		GameScreen game = newGame(0);
		computersAsleep();
		landOn(game, 4);
		assertEquals("您想要购买 山东省 吗 ?\n￥100", awaitForm("买地"));
		command("是");
		assertEquals(4400, ints("money")[0]);
		assertEquals(1, ints("cellLevel")[4]);
		nextTurnOfSeat0(game);
		landOn(game, 4);
		assertEquals("您想要盖房子吗 ?\n￥20", awaitForm("买地"));
		command("是");
		assertEquals(4380, ints("money")[0]);
		assertEquals(2, ints("cellLevel")[4]);
	}

	@Test
	public void anotherSeatsCellChargesTheChainRentAndABankruptPayerLosesItsCells() {
		GameScreen game = newGame(0);
		int[] level = ints("cellLevel");
		level[4] = 10;
		level[5] = 10;
		level[10] = 2;
		ints("money")[0] = 100;
		landOn(game, 4);
		assertEquals("付过路费给" + NAMES[GameScreen.playerColor[1]] + " ￥ 190", awaitForm("支付金钱"));
		assertEquals(-90, ints("money")[0]);
		assertEquals(4690, ints("money")[1]);
		assertEquals(0, level[10]);
		assertEquals(10, level[4]);
	}

	@Test
	public void chanceCellDrawsOneOfTheEightEvents() {
		GameScreen game = newGame(0);
		landOn(game, 17);
		await("a chance dialog", () -> current() instanceof PromptForm);
		String title = current().getTitle();
		assertTrue(title + ": " + text(), isChanceEvent(title, text(), get(GameScreen.class, "eventTexts")));
	}

	@Test
	public void cardCellGivesACardAndAFullHandDropsTheOldest() {
		GameScreen game = newGame(0);
		computersAsleep();
		landOn(game, 9);
		ScoreCardCanvas shown = await(ScoreCardCanvas.class);
		assertEquals(2, shown.mode);
		int[][] hands = get(GameScreen.class, "cardSlots");
		assertEquals(shown.cursor, hands[0][0]);
		assertEquals(16, hands[0][1]);
		nextTurnOfSeat0(game);
		hands[0] = new int[] {0, 1, 2, 3, 4};
		landOn(game, 24);
		shown = await(ScoreCardCanvas.class);
		assertArrayEquals(new int[] {1, 2, 3, 4, shown.cursor}, hands[0]);
	}

	@Test
	public void cardToolWrapsUsesAndReturns() {
		GameScreen game = newGame(0);
		int[][] hands = get(GameScreen.class, "cardSlots");
		hands[0] = new int[] {1, 6, 16, 16, 16};
		press(KEY_RIGHT, KEY5);
		ScoreCardCanvas choice = await(ScoreCardCanvas.class);
		assertEquals(1, choice.mode);
		press(KEY_RIGHT);
		assertEquals(1, choice.cursor);
		press(KEY_RIGHT);
		assertEquals("right wraps at the first empty slot", 0, choice.cursor);
		press(KEY_LEFT);
		assertEquals("left wraps to the last card", 1, choice.cursor);
		command("返回游戏");
		await(GameScreen.class);
		press(KEY5);
		await(ScoreCardCanvas.class);
		command("使用");
		assertEquals("获得 ￥4500", awaitForm("卡片介绍"));
		assertArrayEquals(new int[] {9000, 2250, 2250}, ints("money"));
		assertArrayEquals(new int[] {6, 16, 16, 16, 16}, hands[0]);
		command("返回游戏");
		nextTurnOfSeat0(game);
		hands[0] = new int[] {16, 16, 16, 16, 16};
		press(KEY_RIGHT, KEY5);
		assertEquals("你没有卡片可以使用", awaitForm("无任何卡片"));
		command("返回游戏");
		await(GameScreen.class);
	}

	@Test
	public void jailHoldsSeat0ForTurnsWithItsBannerAsSleepDoesTheComputersAndTheParkPasses() {
		GameScreen game = newGame(0);
		computersAsleep();
		landOn(game, 14);
		assertEquals("您必须在此停留三天", awaitForm("坐牢"));
		PromptForm jail = (PromptForm) current();
		assertEquals(3, ints("jailTurns")[0]);
		await("the timed prompt to close", () -> current() != jail);
		Timer timer = get(jail, "timer");
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled.
		assertThrows("its timer ends with it", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		await("冬眠中 on a sleeping computer's turn", () -> num("currentPlayer") == 1 && num("statusCode") == 30);
		await("坐牢中 on seat 0's next turn", () -> num("currentPlayer") == 0 && num("statusCode") == 20);
		await("seat 0 to sit out the turn", () -> ints("jailTurns")[0] == 2);
		assertEquals(14, ints("playerPos")[0]);
		ints("jailTurns")[0] = 0;
		nextTurnOfSeat0(game);
		landOn(game, 21);
		assertEquals("公园", 10, num("statusCode"));
	}

	@Test
	public void computerSeatsPlayTheirTurnsAndHandTheTurnBack() {
		GameScreen game = newGame(0);
		landOn(game, 0);
		awaitForm("买地");
		command("否");
		await("seat 1's turn", () -> num("currentPlayer") == 1);
		nextTurnOfSeat0(game);
		assertNotEquals(29, ints("playerPos")[1]);
		assertNotEquals(29, ints("playerPos")[2]);
		assertEquals(1, num("roundCount"));
	}

	@Test
	public void inGameMenuReturnsExplainsSetsSoundAndEndsTheGameWithASave() throws Exception {
		newGame(0);
		press(KEY_LEFT, KEY5);
		assertEquals(1, num("screenState"));
		press(KEY5);
		assertEquals("回到游戏", 0, num("screenState"));
		press(KEY5, KEY_DOWN, KEY5);
		awaitForm("游戏说明");
		command("返回游戏");
		await(GameScreen.class);
		boolean sound = RichmanCnMIDlet.soundOn;
		press(KEY5, KEY_DOWN, KEY_DOWN, KEY5, KEY_DOWN, KEY5);
		assertEquals(!sound, RichmanCnMIDlet.soundOn);
		assertEquals(0, num("screenState"));
		press(KEY5, KEY_UP, KEY5);
		await(MainMenuCanvas.class);
		assertEquals(1, RecordStore.openRecordStore("RichMan", false).getNumRecords());
	}

	@Test
	public void continueRestoresTheSavedGame() {
		newGame(2);
		ints("money")[0] = 1234;
		ints("playerPos")[0] = 7;
		ints("cellLevel")[8] = 300;
		press(KEY_LEFT, KEY5, KEY_UP, KEY5);
		menuItem(1);
		await(GameScreen.class);
		assertEquals(2, GameScreen.playerColor[0]);
		assertEquals(1234, ints("money")[0]);
		assertEquals(7, ints("playerPos")[0]);
		assertEquals(300, ints("cellLevel")[8]);
		assertEquals(0, num("currentPlayer"));
	}

	@Test
	public void seat0BankruptShowsTheLosePictureThenAKeyLeadsToTheMenuAndNothingElse() {
		GameScreen game = newGame(0);
		ints("money")[0] = -1;
		landOn(game, 29);
		await("the lose picture", () -> num("screenState") == 3);
		press(KEY5);
		MainMenuCanvas menu = await(MainMenuCanvas.class);
		pause(3000);
		assertSame("the old game stays over", menu, current());
		assertNull(get(game, "thread"));
	}

	@Test
	public void bothComputersBankruptRecordTheScoreAndALaterWinKeepsIt() {
		for (int rounds : new int[] {0, 7}) {
			GameScreen game = newGame(1);
			set(GameScreen.class, "roundCount", rounds);
			ints("money")[1] = -1;
			ints("money")[2] = -1;
			landOn(game, 29);
			await("the win picture", () -> num("screenState") == 2);
			press(KEY5);
			await(MainMenuCanvas.class);
		}
		menuItem(2);
		assertArrayEquals(new String[][] {{"阿土伯", "0"}, {"阿土伯", "7"}, {"孙小美", "105"}},
				await(ScoreCardCanvas.class).scores);
	}
}
