/*
 * Plays whole turns through keys and commands on RichmanCanvas and checks its static fields.
 * Characters are in playerIds, positions in cellIndices, hands in cards and the round count in
 * round. Cells differ from the package's other layout: chance is on cell 2, cards on 9 and 25,
 * jail on 22, and parks on 6 and 14. SOFT_RIGHT closes the in-game menu or leaves the game.
 */
package com.dordetor.richmancn.ui40_sc;

import static com.dordetor.richmancn.testkit.Board.*;
import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui40_sc.RichmanCanvas.*;
import static com.dordetor.richmancn.ui40_sc.Play.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game from 新游戏 to its end, each screen played with keys and commands. */
public class GameTest {
	private static final String[] NAMES = {"孙小美", "阿土伯", "钱夫人"};

	@BeforeClass
	public static void launchMidlet() {
		launch();
	}

	@Test
	public void newGameSeatsTheChosenCharacterFirstWith4500EachOnCell29() {
		newGame(1);
		assertEquals(1, playerIds[0]);
		int[] ids = playerIds.clone();
		Arrays.sort(ids);
		assertArrayEquals(new int[] {0, 1, 2}, ids);
		assertArrayEquals(new int[] {4500, 4500, 4500}, cash);
		assertArrayEquals(new int[] {29, 29, 29}, cellIndices);
		assertEquals(0, currentPlayer);
	}

	@Test
	public void rollWalksTheDieFacePlusOneCells() {
		RichmanCanvas game = newGame(0);
		cellIndices[0] = 2;
		// KEY_LEFT and then KEY5 rolls here. displayedRoll is rollResult - 6 and the walk is the
		// face plus one, so face 0 moves seat 0 from 2 to 3.
		press(KEY_LEFT, KEY5);
		awaitLanding(game);
		assertEquals(rollResult - 6, displayedRoll);
		assertEquals("face f walks f + 1 cells", 2 + displayedRoll + 1, cellIndices[0]);
	}

	@Test
	public void passingStartPays900ButNotOnTheFirstStepFrom29() {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		roll(game, 1);
		assertEquals(0, cellIndices[0]);
		assertEquals(4500, cash[0]);
		awaitForm("买地");
		command("放弃");
		nextTurnOfSeat0(game);
		cellIndices[0] = 27;
		// From 27, a four-cell walk passes cell 0 and adds 900 to 4500.
		roll(game, 4);
		assertEquals(1, cellIndices[0]);
		assertEquals(5400, cash[0]);
	}

	@Test
	public void buyingChargesThePriceAndAnOwnCellOffersTheNextLevel() {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		landOn(game, 4);
		assertEquals("您想要购买 山东省 吗 ?\n费用:\uFFE5100", awaitForm("买地"));
		command("购买");
		assertEquals(4400, cash[0]);
		assertEquals(1, buildingLevels[4]);
		nextTurnOfSeat0(game);
		landOn(game, 4);
		assertEquals("您想要盖房子吗 ?\n费用:\uFFE5160", awaitForm("买地"));
		command("放弃");
		assertEquals(4400, cash[0]);
		assertEquals(1, buildingLevels[4]);
	}

	@Test
	public void anotherSeatsCellChargesTheChainRentAndABankruptPayerLosesItsCells() {
		RichmanCanvas game = newGame(0);
		// Seat 1 owns cells 4 and 5 at level 1, and seat 0 owns cell 10 at level 2. The rent of
		// 190 takes seat 0 from 100 to -90 and clears only cell 10.
		buildingLevels[4] = 10;
		buildingLevels[5] = 10;
		buildingLevels[10] = 2;
		cash[0] = 100;
		landOn(game, 4);
		assertEquals("付过路费给" + NAMES[playerIds[1]] + " \uFFE5 190", awaitForm("支付金钱"));
		assertEquals(-90, cash[0]);
		assertEquals(4690, cash[1]);
		assertEquals(0, buildingLevels[10]);
		assertEquals(10, buildingLevels[4]);
	}

	@Test
	public void chanceCellDrawsOneOfTheEightEvents() {
		RichmanCanvas game = newGame(0);
		// Chance is on cell 2 here, its dialog is a DialogForm, and the event texts come from
		// eventTexts.
		landOn(game, 2);
		await("a chance dialog", () -> current() instanceof DialogForm);
		String title = current().getTitle();
		assertTrue(title + ": " + text(), isChanceEvent(title, text(), get(game, "eventTexts")));
	}

	@Test
	public void cardCellGivesACardAndAFullHandDropsTheOldest() {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		landOn(game, 9);
		CardCanvas shown = await(CardCanvas.class);
		assertEquals(2, shown.mode);
		assertEquals(shown.cardIndex, cards[0][0]);
		assertEquals(16, cards[0][1]);
		nextTurnOfSeat0(game);
		cards[0] = new int[] {0, 1, 2, 3, 4};
		// Cell 25 is the second card cell. The full hand loses slot 0 and takes the new card last.
		landOn(game, 25);
		shown = await(CardCanvas.class);
		assertArrayEquals(new int[] {1, 2, 3, 4, shown.cardIndex}, cards[0]);
	}

	@Test
	public void cardChoiceWrapsExplainsUsesAndReturns() {
		RichmanCanvas game = newGame(0);
		cards[0] = new int[] {1, 6, 16, 16, 16};
		// Opening the card choice takes KEY_RIGHT and two KEY5 presses here, and the same keys
		// bring up the empty-hand dialog.
		press(KEY_RIGHT, KEY5, KEY5);
		CardCanvas choice = await(CardCanvas.class);
		assertEquals(1, choice.mode);
		press(KEY_RIGHT);
		assertEquals(1, choice.cardIndex);
		press(KEY_RIGHT);
		assertEquals("right wraps at the first empty slot", 0, choice.cardIndex);
		press(KEY_LEFT);
		assertEquals("left wraps to the last card", 1, choice.cardIndex);
		command("卡片说明");
		assertTrue(awaitForm("卡片介紹").startsWith("睡眠卡"));
		command("返回");
		assertEquals("返回 leads back to the card choice", 1, await(CardCanvas.class).mode);
		command("返回");
		await(RichmanCanvas.class);
		press(KEY5);
		await(CardCanvas.class);
		command("使用卡片");
		// Card 1 halves both opponents' 4500 to 2250 and gives the 4500 it took to seat 0.
		assertEquals("获得 \uFFE54500", awaitForm("卡片介紹"));
		assertArrayEquals(new int[] {9000, 2250, 2250}, cash);
		assertArrayEquals(new int[] {6, 16, 16, 16, 16}, cards[0]);
		command("确定");
		nextTurnOfSeat0(game);
		cards[0] = new int[] {16, 16, 16, 16, 16};
		press(KEY_RIGHT, KEY5, KEY5);
		assertEquals("你没有卡片可以使用", awaitForm("无任何卡片"));
		command("确定");
		await(RichmanCanvas.class);
	}

	@Test
	public void jailHoldsSeat0ForTurnsWithItsBannerAsSleepDoesTheComputers() {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		// Jail is cell 22 and counts in jailTurns, starting at 3. eventState shows 20 on seat 0's
		// held turn and 30 on a sleeping computer's turn.
		landOn(game, 22);
		assertEquals("您必须在此停留三天", awaitForm("坐牢"));
		assertEquals(3, jailTurns[0]);
		await("冬眠中 on a sleeping computer's turn", () -> currentPlayer == 1 && eventState == 30);
		await("坐牢中 on seat 0's next turn", () -> currentPlayer == 0 && eventState == 20);
		await("seat 0 to sit out the turn", () -> jailTurns[0] == 2);
		assertEquals(22, cellIndices[0]);
	}

	@Test
	public void pardonCardAvoidsJailAndTheParkJustPassesTheTurn() {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		cards[0] = new int[] {3, 16, 16, 16, 16};
		landOn(game, 22);
		assertEquals("已使用免罪卡,不必坐牢", awaitForm("免罪"));
		assertEquals(0, jailTurns[0]);
		assertEquals(16, cards[0][0]);
		// Cells 6 and 14 are both parks, and each landing sets eventState to 10.
		for (int park : new int[] {6, 14}) {
			nextTurnOfSeat0(game);
			landOn(game, park);
			assertEquals("公园", 10, eventState);
		}
	}

	@Test
	public void computerSeatsPlayTheirTurnsAndHandTheTurnBack() {
		RichmanCanvas game = newGame(0);
		landOn(game, 0);
		awaitForm("买地");
		command("放弃");
		await("seat 1's turn", () -> currentPlayer == 1);
		nextTurnOfSeat0(game);
		assertNotEquals(29, cellIndices[1]);
		assertNotEquals(29, cellIndices[2]);
		assertEquals(1, round);
	}

	@Test
	public void inGameMenuExplainsSetsSoundEndsTheGameWithASaveAndTheRightSoftKeyLeaves() throws Exception {
		RichmanCanvas game = newGame(0);
		// KEY_RIGHT and then KEY5 opens the in-game menu, which is screenState 1.
		press(KEY_RIGHT, KEY5);
		assertEquals(1, screenState);
		press(SOFT_RIGHT);
		assertEquals("the right soft key closes the menu", 0, screenState);
		press(KEY5, KEY_DOWN, KEY5);
		awaitForm("游戏说明");
		command("返回");
		await(RichmanCanvas.class);
		boolean sound = RichmanCnMIDlet.soundOn;
		press(KEY5, KEY_DOWN, KEY_DOWN, KEY5, KEY_DOWN, KEY5);
		assertEquals(!sound, RichmanCnMIDlet.soundOn);
		// The shared audio player follows the flag: playing is false exactly when sound was on
		// before the toggle.
		assertEquals(sound, !RichmanCanvas.audio.playing);
		assertEquals(0, screenState);
		press(KEY5, KEY_UP, KEY5);
		await(MenuCanvas.class);
		assertNull(midlet().game);
		// Ending the game saves one record to the RichMan22 store.
		assertEquals(1, RecordStore.openRecordStore("RichMan22", false).getNumRecords());
		newGame(0);
		// SOFT_RIGHT on the board leaves a running game straight for the menu and clears
		// midlet().game.
		press(SOFT_RIGHT);
		await(MenuCanvas.class);
		assertNull(midlet().game);
	}

	@Test
	public void continueRestoresTheSavedGame() {
		newGame(2);
		cash[0] = 1234;
		cellIndices[0] = 7;
		buildingLevels[8] = 300;
		cards[0][0] = 5;
		// Ending the game through the menu saves, and menuItem(1) then has to bring back every
		// changed field.
		press(KEY_RIGHT, KEY5, KEY_UP, KEY5);
		menuItem(1);
		await(RichmanCanvas.class);
		assertEquals(2, playerIds[0]);
		assertEquals(1234, cash[0]);
		assertEquals(7, cellIndices[0]);
		assertEquals(300, buildingLevels[8]);
		assertEquals(5, cards[0][0]);
		assertEquals(0, currentPlayer);
	}

	@Test
	public void continueAfterAnEndedGameSaysItIsOver() {
		newGame(0);
		cash[2] = -1;
		press(KEY_RIGHT, KEY5, KEY_UP, KEY5);
		menuItem(1);
		assertEquals("您上次游戏已结束,请选择开始新游戏。", awaitForm("游戏结束"));
		command("返回");
		await(MenuCanvas.class);
	}

	@Test
	public void seat0BankruptShowsTheLosePictureThenAKeyLeadsToTheMenu() {
		RichmanCanvas game = newGame(0);
		cash[0] = -1;
		landOn(game, 29);
		await("the lose picture", () -> screenState == 3);
		press(KEY5);
		await(MenuCanvas.class);
	}

	@Test
	public void bothComputersBankruptRecordTheScoreThenShowTheResultAndTheTable() {
		RichmanCanvas game = newGame(1);
		cash[1] = -1;
		cash[2] = -1;
		landOn(game, 29);
		// With both computers below zero, the win picture appears as screenState 2 with endResult
		// set. No animThread runs after KEY5, and the result screen in mode 3 marks row 1.
		await("the win picture and its recorded rank", () -> screenState == 2 && game.endResult != 0);
		press(KEY5);
		assertNull("no roll on the won game", get(game, "animThread"));
		CardCanvas result = await(CardCanvas.class);
		assertEquals(3, result.mode);
		assertEquals(1, result.highlightRow);
		command("继续");
		await("the score table", () -> current() != result);
		CardCanvas table = await(CardCanvas.class);
		assertEquals(1, table.highlightRow);
		// The table's top row is character 1 with 0 rounds.
		assertArrayEquals(new String[] {"阿土伯", "0"}, table.rankings[0]);
	}
}
