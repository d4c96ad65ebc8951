/*
 * Checks the rules of the 176x208 game by setting GameScreen's private static state through Play's
 * reflection helpers and calling one rule method at a time. The cases mirror play: buying and
 * building, offers refused, chain rent, bankruptcy, chance events, cards, saves and scores. Each
 * check is traced with its own numbers. When a computer seat's action puts up a dialog, the test
 * stops that dialog's two-second timer, so it stays current while the state is read.
 */
package com.dordetor.richmancn.ui60_sc;

import static com.dordetor.richmancn.testkit.Board.*;
import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui60_sc.Play.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game rules, called on a running game with its state set first. */
public class RulesTest {

	@BeforeClass
	public static void launchMidlet() {
		launch();
	}

	/**
	 * Sets the seat whose turn it is, which the rule methods below act for.
	 */
	private static void seat(int seat) {
		set(GameScreen.class, "currentPlayer", seat);
	}

	@Test
	public void theOfferShowsWhatBuyingChargesAtEveryLevelAndEachSeatBuildsInItsBand() {
		GameScreen game = newGame(0);
		int[] costs = {100, 20, 28, 40};
		String[] offers = {"您想要购买 山东省 吗 ?", "您想要盖房子吗 ?", "您想要盖房子吗 ?", "您想要盖旅馆吗 ?"};
		int[] money = ints("money");
		int[] level = ints("cellLevel");
		for (int seat = 0; seat < 3; seat++) {
			int unit = seat == 0 ? 1 : seat == 1 ? 10 : 100;
			seat(seat);
			ints("playerPos")[seat] = 4;
			for (int step = 0; step < 4; step++) {
				level[4] = step * unit;
				money[seat] = 4500;
				callThenSync(game, "offerPurchase");
				assertEquals(offers[step] + "\n￥" + costs[step], text());
				// The computer seats' offer dialogs run a timer; seat 0's does not here.
				if (seat != 0) {
					stopTimer(current());
				}
				game.buyProperty();
				assertEquals(4500 - costs[step], money[seat]);
				assertEquals((step + 1) * unit, level[4]);
			}
		}
	}

	@Test
	public void noOfferWhenShortOfCashOrAtLevelFourAndNoRentWhileTheOwnerIsHeld() {
		GameScreen game = newGame(0);
		computersAsleep();
		ints("playerPos")[0] = 4;
		int[][] cases = {{0, 99, 0, 0}, {4, 4500, 0, 0}, {2, 99, 0, 0}, {10, 4500, 1, 0}, {10, 4500, 0, 1}};
		for (int[] c : cases) {
			ints("cellLevel")[4] = c[0];
			ints("money")[0] = c[1];
			ints("jailTurns")[1] = c[2];
			ints("sleepTurns")[1] = c[3];
			callThenSync(game, "handleCell");
			assertSame(Arrays.toString(c), game, current());
			assertEquals(c[1], ints("money")[0]);
		}
	}

	@Test
	public void rentIsTheLoneCellValueOrTheSumOverTheOwnersUnbrokenRun() {
		GameScreen game = newGame(0);
		int[] level = ints("cellLevel");
		int[] lone = {80, 200, 280, 400};
		for (int step = 1; step <= 4; step++) {
			level[4] = step * 10;
			assertEquals(lone[step - 1], game.getChainRent(4));
		}
		level[4] = 10;
		level[5] = 10;
		assertEquals(190, game.getChainRent(4));
		level[5] = 20;
		assertEquals("a neighbour above level 1 adds 500", 600, game.getChainRent(4));
		level[5] = 1;
		assertEquals("another owner breaks the run", 80, game.getChainRent(4));
		level[0] = level[1] = level[2] = 100;
		assertEquals(630, game.getChainRent(0));
		assertEquals(630, game.getChainRent(1));
	}

	@Test
	public void aPayerBelowZeroLosesItsOwnCellsOnlyAndTheOwnerGetsTheFullRent() {
		GameScreen game = newGame(0);
		int[] money = ints("money");
		int[] level = ints("cellLevel");
		for (int payer = 0; payer < 3; payer++) {
			int owner = (payer + 1) % 3;
			level[0] = 2;
			level[1] = 20;
			level[2] = 200;
			seat(payer);
			money[payer] = 0;
			money[owner] = 0;
			callThenSync(game, "transferMoney", owner, 300);
			if (payer != 0) {
				stopTimer(current());
			}
			assertEquals(-300, money[payer]);
			assertEquals(300, money[owner]);
			assertEquals(0, level[payer]);
			assertEquals(new int[] {2, 20, 200}[owner], level[owner]);
		}
	}

	@Test
	public void chanceEventsDoWhatTheyAnnounce() {
		GameScreen game = newGame(0);
		String[] provinces = get(midlet(), "provinceNames");
		String[] events = get(GameScreen.class, "eventTexts");
		int[] money = ints("money");
		int[] level = ints("cellLevel");
		Set<String> seen = new HashSet<>();
		for (int draw = 0; draw < 300; draw++) {
			ownEveryProperty(ints("cellLevel"), game.cellPrice, 2);
			money[0] = 4500;
			ints("jailTurns")[0] = 0;
			ints("playerPos")[0] = 3;
			callThenSync(game, "drawEvent");
			String title = current().getTitle();
			String text = text();
			seen.add(title.equals("机会") ? text.split("\n")[0] : title);
			if (title.equals("地震报导")) {
				int[] cells = named(text, provinces);
				assertTrue(text, cells.length >= 2);
				for (int cell = 0; cell < 29; cell++) {
					assertEquals(text, game.cellPrice[cell] == 0 || has(cells, cell) ? 0 : 2, level[cell]);
				}
			} else if (title.equals("火灾报导")) {
				int[] cells = named(text, provinces);
				assertEquals(text, 2, cells.length);
				assertTrue(text, game.cellPrice[cells[0]] > 0 && game.cellPrice[cells[1]] > 0);
				assertEquals(text, 1, level[cells[0]]);
				assertEquals(text, 1, level[cells[1]]);
				assertEquals(text, (int) call(game, "cellGroup", cells[0]), (int) call(game, "cellGroup", cells[1]));
			} else if (text.startsWith(events[0])) {
				assertEquals(14, ints("playerPos")[0]);
				assertEquals(2, ints("jailTurns")[0]);
			} else if (text.startsWith(events[2])) {
				assertEquals(events[2] + "\n 获得￥450", text);
				assertEquals(4950, money[0]);
			} else if (text.startsWith(events[3])) {
				assertEquals(events[3] + "\n 损失￥450", text);
				assertEquals(4050, money[0]);
			} else if (text.startsWith(events[4])) {
				assertEquals(events[4] + "\n 支付￥225", text);
				assertEquals(4275, money[0]);
			} else {
				assertTrue(text, text.equals(events[1]) || text.equals(events[7]));
				assertEquals(4700, money[0]);
			}
		}
		assertEquals(seen.toString(), 8, seen.size());
	}

	@Test
	public void stealTakesAnOpponentsCardOrSaysThereIsNone() {
		GameScreen game = newGame(0);
		int[][] hands = get(GameScreen.class, "cardSlots");
		hands[0] = new int[] {0, 16, 16, 16, 16};
		hands[1] = new int[] {4, 16, 16, 16, 16};
		callThenSync(game, "useCard", 0);
		ScoreCardCanvas shown = (ScoreCardCanvas) current();
		stopTimer(shown);
		assertEquals(4, shown.cursor);
		assertEquals(4, hands[0][0]);
		assertEquals(16, hands[1][0]);
		hands[0] = new int[] {0, 16, 16, 16, 16};
		hands[1][0] = 16;
		callThenSync(game, "useCard", 0);
		assertEquals("无任何的卡片可以抢夺.", text());
	}

	@Test
	public void buyCardTakesAnotherSeatsCellAtItsLevelButNotAnOwnCell() {
		GameScreen game = newGame(0);
		int[] level = ints("cellLevel");
		ints("playerPos")[0] = 4;
		level[4] = 30;
		callThenSync(game, "useCard", 2);
		assertEquals("此地区目前为您所拥有.", text());
		assertEquals(3, level[4]);
		callThenSync(game, "useCard", 2);
		assertEquals("您不能在这使用卡片.", text());
		seat(2);
		ints("playerPos")[2] = 4;
		callThenSync(game, "useCard", 2);
		stopTimer(current());
		assertEquals(300, level[4]);
	}

	@Test
	public void angelRaisesAndMonsterRazesOneStreetKeepingEachOwner() {
		GameScreen game = newGame(0);
		String[] provinces = get(midlet(), "provinceNames");
		for (int draw = 0; draw < 40; draw++) {
			int card = draw % 2 == 0 ? 5 : 4;
			ownEveryProperty(ints("cellLevel"), game.cellPrice, 4, 20, 300);
			callThenSync(game, "useCard", card);
			int[] street = named(text(), provinces);
			for (int cell = 0; cell < 29; cell++) {
				int owner = cell % 3;
				int expected = game.cellPrice[cell] == 0 ? 0 : !has(street, cell) ? new int[] {4, 20, 300}[owner]
						: card == 5 ? new int[] {4, 30, 400}[owner] : new int[] {1, 10, 100}[owner];
				assertEquals("card " + card + " cell " + cell, expected, ints("cellLevel")[cell]);
			}
		}
	}

	@Test
	public void sleepCardHoldsOneOpponentForThreeTurns() {
		GameScreen game = newGame(0);
		int[] jail = ints("jailTurns");
		int[] sleep = ints("sleepTurns");
		jail[1] = jail[2] = 1;
		callThenSync(game, "useCard", 6);
		assertEquals("玩家不能移动三会回.", text());
		int target = sleep[1] == 3 ? 1 : 2;
		assertEquals(3, sleep[target]);
		assertEquals(0, jail[target]);
		assertEquals(0, sleep[3 - target]);
	}

	@Test
	public void cashCardPaysTheAmountItShowsWithoutMoving() {
		GameScreen game = newGame(0);
		ints("playerPos")[0] = 5;
		call(game, "useCard", 7);
		String shown = awaitForm("卡片介绍");
		int amount = num("diceFace") * 100;
		assertEquals("您得到现金 ￥ " + amount + ".", shown);
		assertEquals(4500 + amount, ints("money")[0]);
		assertEquals(5, ints("playerPos")[0]);
	}

	@Test
	public void removingACardKeepsTheHandPacked() {
		GameScreen game = newGame(0);
		int[][] hands = get(GameScreen.class, "cardSlots");
		hands[0] = new int[] {1, 2, 3, 2, 16};
		assertTrue(call(game, "removeCard", 0, 2));
		assertArrayEquals(new int[] {1, 3, 2, 16, 16}, hands[0]);
		assertFalse(call(game, "removeCard", 0, 7));
		assertArrayEquals(new int[] {1, 3, 2, 16, 16}, hands[0]);
	}

	@Test
	public void aSaveReadsBackEveryStoredField() {
		GameScreen game = newGame(1);
		for (int i = 0; i < 30; i++) {
			ints("cellLevel")[i] = i;
		}
		set(GameScreen.class, "playerPos", new int[] {1, 2, 3});
		set(GameScreen.class, "money", new int[] {-4, 5, 6});
		set(GameScreen.class, "jailTurns", new int[] {7, 8, 9});
		set(GameScreen.class, "cardSlots", new int[][] {{0, 1, 2, 3, 4}, {5, 6, 7, 16, 16}, {16, 16, 16, 16, 16}});
		set(GameScreen.class, "roundCount", 42);
		byte[] saved = game.serializeState();
		int[] ids = GameScreen.playerColor.clone();
		game.resetGame();
		GameScreen.playerColor = new int[3];
		game.restoreState(saved);
		assertEquals(58 * 4, saved.length);
		assertArrayEquals(new int[] {1, 2, 3}, ints("playerPos"));
		assertArrayEquals(new int[] {-4, 5, 6}, ints("money"));
		assertArrayEquals(new int[] {7, 8, 9}, ints("jailTurns"));
		assertArrayEquals(ids, GameScreen.playerColor);
		assertArrayEquals(new int[] {5, 6, 7, 16, 16}, ((int[][]) get(GameScreen.class, "cardSlots"))[1]);
		assertEquals(29, ints("cellLevel")[29]);
		assertEquals(42, num("roundCount"));
	}

	@Test
	public void aRoundPastABankruptSeat2IsCountedAndSaved() throws Exception {
		GameScreen game = newGame(0);
		computersAsleep();
		ints("money")[2] = -1;
		int before = num("roundCount");
		landOn(game, 21);
		nextTurnOfSeat0(game);
		assertEquals(before + 1, num("roundCount"));
		game.restoreState(RecordStore.openRecordStore("RichMan", false).getRecord(1));
		assertEquals("the save holds this round's move", 21, ints("playerPos")[0]);
	}

	@Test
	public void fewerRoundsRankHigherAndTiesRankBelow() {
		RichmanCnMIDlet midlet = midlet();
		midlet.saveHighScore(1, 120);
		midlet.saveHighScore(2, 200);
		midlet.saveHighScore(2, 105);
		midlet.saveHighScore(0, 10);
		midlet.showHighScores();
		assertArrayEquals(new String[][] {{"孙小美", "10"}, {"孙小美", "105"}, {"钱夫人", "105"}},
				await(ScoreCardCanvas.class).scores);
	}
}
