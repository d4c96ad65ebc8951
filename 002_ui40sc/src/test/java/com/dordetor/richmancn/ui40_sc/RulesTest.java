/*
 * Checks the rules of the 128x128 game by writing RichmanCanvas's static state (seat, cell, cash,
 * cards, levels) directly and then calling a single rule method, often a private one through
 * reflection, instead of playing the turn out with keys. The MIDlet is launched once for the
 * class. Every test except the score one starts its own game with newGame before writing the
 * values it needs. callThenSync waits for the screen the call puts up, so text() and current()
 * read the rule's dialog. Across these tests a cell's level also encodes its owner: seat 0 counts
 * in ones, seat 1 in tens and seat 2 in hundreds.
 */
package com.dordetor.richmancn.ui40_sc;

import static com.dordetor.richmancn.testkit.Board.*;
import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui40_sc.RichmanCanvas.*;
import static com.dordetor.richmancn.ui40_sc.Play.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game rules, called on a running game with its state set first. */
public class RulesTest {

	/**
	 * The launch happens once per class; each test then reaches its game through the main menu
	 * that launch left showing.
	 */
	@BeforeClass
	public static void launchMidlet() {
		launch();
	}

	@Test
	public void theOfferShowsWhatBuyingChargesAtEveryLevelAndEachSeatBuildsInItsBand() {
		RichmanCanvas game = newGame(0);
		int[] costs = {100, 160, 480, 800};
		String[] offers = {"您想要购买 山东省 吗 ?", "您想要盖房子吗 ?", "您想要盖房子吗 ?", "您想要盖旅馆吗 ?"};
		for (int seat = 0; seat < 3; seat++) {
			// The owner band: one level is 1 for seat 0, 10 for seat 1 and 100 for seat 2.
			int unit = seat == 0 ? 1 : seat == 1 ? 10 : 100;
			currentPlayer = seat;
			cellIndices[seat] = 4;
			for (int level = 0; level < 4; level++) {
				buildingLevels[4] = level * unit;
				cash[seat] = 4500;
				// Only seat 0's offer dialog is checked. The computer seats go straight to
				// buildHouse, which must still charge the same cost table.
				if (seat == 0) {
					callThenSync(game, "offerPurchase");
					assertEquals(offers[level] + "\n费用:\uFFE5" + costs[level], text());
				}
				game.buildHouse();
				assertEquals(4500 - costs[level], cash[seat]);
				assertEquals((level + 1) * unit, buildingLevels[4]);
			}
		}
	}

	@Test
	public void noOfferWhenShortOfCashOrAtLevelFourAndNoRentWhileTheOwnerIsHeld() {
		RichmanCanvas game = newGame(0);
		// Seat 2 sleeps through the run. The rows set seat 1's jail and sleep counters themselves.
		computersAsleep();
		cellIndices[0] = 4;
		int[][] cases = {{0, 99, 0, 0}, {4, 4500, 0, 0}, {2, 99, 0, 0}, {10, 4500, 1, 0}, {10, 4500, 0, 1}};
		for (int[] c : cases) {
			buildingLevels[4] = c[0];
			cash[0] = c[1];
			jailTurns[1] = c[2];
			sleepTurns[1] = c[3];
			callThenSync(game, "handleTile");
			assertSame(Arrays.toString(c), game, current());
			assertEquals(c[1], cash[0]);
		}
	}

	@Test
	public void rentIsTheLoneCellValueOrTheSumOverTheOwnersUnbrokenRun() {
		RichmanCanvas game = newGame(0);
		int[] lone = {80, 200, 280, 400};
		for (int level = 1; level <= 4; level++) {
			buildingLevels[4] = level * 10;
			assertEquals(lone[level - 1], game.calcRent(4));
		}
		buildingLevels[4] = 10;
		buildingLevels[5] = 10;
		assertEquals(190, game.calcRent(4));
		buildingLevels[5] = 20;
		assertEquals("a neighbour above level 1 adds 500", 600, game.calcRent(4));
		buildingLevels[5] = 1;
		assertEquals("another owner breaks the run", 80, game.calcRent(4));
		buildingLevels[0] = buildingLevels[1] = 100;
		assertEquals(430, game.calcRent(0));
		assertEquals(430, game.calcRent(1));
	}

	@Test
	public void aPayerBelowZeroLosesItsOwnCellsOnlyAndTheOwnerGetsTheFullRent() {
		RichmanCanvas game = newGame(0);
		for (int payer = 0; payer < 3; payer++) {
			int owner = (payer + 1) % 3;
			buildingLevels[0] = 2;
			buildingLevels[1] = 20;
			buildingLevels[2] = 200;
			currentPlayer = payer;
			cash[payer] = 0;
			cash[owner] = 0;
			call(game, "payRent", owner, 300);
			assertEquals(-300, cash[payer]);
			assertEquals(300, cash[owner]);
			assertEquals(0, buildingLevels[payer]);
			assertEquals(new int[] {2, 20, 200}[owner], buildingLevels[owner]);
		}
	}

	@Test
	public void chanceEventsDoWhatTheyAnnounce() {
		RichmanCanvas game = newGame(0);
		String[] provinces = get(midlet(), "provinceNames");
		String[] events = get(game, "eventTexts");
		Set<String> seen = new HashSet<>();
		for (int draw = 0; draw < 300; draw++) {
			// The reset is repeated on every draw because each event changes levels or cash that
			// the next draw's checks assume.
			ownEveryProperty(buildingLevels, game.prices, 2);
			cash[0] = 4500;
			jailTurns[0] = 0;
			cellIndices[0] = 2;
			callThenSync(game, "applyEventCard");
			String title = current().getTitle();
			String text = text();
			// A 机会 dialog is keyed by its first text line and the news dialogs by their title, so
			// each outcome counts once in seen.
			seen.add(title.equals("机会") ? text.split("\n")[0] : title);
			if (title.equals("地震报导")) {
				int[] cells = named(text, provinces);
				assertTrue(text, cells.length >= 2);
				// Every priced cell that the earthquake does not name must keep level 2, and
				// unpriced cells stay at 0.
				for (int cell = 0; cell < 29; cell++) {
					boolean hit = has(cells, cell);
					assertEquals(text, game.prices[cell] == 0 || hit ? 0 : 2, buildingLevels[cell]);
				}
			} else if (title.equals("火灾报导")) {
				int[] cells = named(text, provinces);
				assertEquals(text, 2, cells.length);
				assertTrue(text, game.prices[cells[0]] > 0 && game.prices[cells[1]] > 0);
				assertEquals(text, 1, buildingLevels[cells[0]]);
				assertEquals(text, 1, buildingLevels[cells[1]]);
				assertEquals(text, (int) call(game, "regionOf", cells[0]), (int) call(game, "regionOf", cells[1]));
			} else if (text.startsWith(events[0])) {
				assertEquals("the jail", 22, cellIndices[0]);
				assertEquals(2, jailTurns[0]);
			} else if (text.startsWith(events[2])) {
				assertEquals(events[2] + "\n获得￥450", text);
				assertEquals(4950, cash[0]);
			} else if (text.startsWith(events[3])) {
				assertEquals(events[3] + "\n损失￥450", text);
				assertEquals(4050, cash[0]);
			} else if (text.startsWith(events[4])) {
				assertEquals(events[4] + "\n 支付￥225", text);
				assertEquals(4275, cash[0]);
			} else {
				assertTrue(text, text.equals(events[1]) || text.equals(events[7]));
				assertEquals(4700, cash[0]);
			}
		}
		// Eight distinct outcomes must show up across the 300 draws, so an event that never comes
		// up fails the test.
		assertEquals(seen.toString(), 8, seen.size());
	}

	@Test
	public void stealTakesAnOpponentsCardOrSaysThereIsNone() {
		RichmanCanvas game = newGame(0);
		cards[0] = new int[] {0, 16, 16, 16, 16};
		cards[1] = new int[] {4, 16, 16, 16, 16};
		callThenSync(game, "useCard", 0);
		assertEquals(4, ((CardCanvas) current()).cardIndex);
		assertEquals(4, cards[0][0]);
		assertEquals(16, cards[1][0]);
		cards[0] = new int[] {0, 16, 16, 16, 16};
		cards[1][0] = 16;
		callThenSync(game, "useCard", 0);
		assertEquals("无任何的卡片可以抢夺.", text());
	}

	@Test
	public void buyCardTakesAnotherSeatsCellAtItsLevelButNotAnOwnCell() {
		RichmanCanvas game = newGame(0);
		cellIndices[0] = 4;
		buildingLevels[4] = 30;
		callThenSync(game, "useCard", 2);
		assertEquals("此地区目前为您所拥有.", text());
		assertEquals(3, buildingLevels[4]);
		callThenSync(game, "useCard", 2);
		assertEquals("您不能在这使用卡片.", text());
		currentPlayer = 2;
		cellIndices[2] = 4;
		call(game, "useCard", 2);
		assertEquals(300, buildingLevels[4]);
	}

	@Test
	public void angelRaisesAndMonsterRazesOneStreetKeepingEachOwner() {
		RichmanCanvas game = newGame(0);
		String[] provinces = get(midlet(), "provinceNames");
		for (int draw = 0; draw < 40; draw++) {
			int card = draw % 2 == 0 ? 5 : 4;
			ownEveryProperty(buildingLevels, game.prices, 4, 20, 300);
			callThenSync(game, "useCard", card);
			int[] street = named(text(), provinces);
			for (int cell = 0; cell < 29; cell++) {
				int owner = cell % 3;
				boolean hit = has(street, cell);
				int expected = game.prices[cell] == 0 ? 0 : !hit ? new int[] {4, 20, 300}[owner]
						: card == 5 ? new int[] {4, 30, 400}[owner] : new int[] {1, 10, 100}[owner];
				assertEquals("card " + card + " cell " + cell, expected, buildingLevels[cell]);
			}
		}
	}

	@Test
	public void sleepCardHoldsOneOpponentForThreeTurns() {
		RichmanCanvas game = newGame(0);
		jailTurns[1] = jailTurns[2] = 1;
		callThenSync(game, "useCard", 6);
		assertEquals("玩家不能移动三会回.", text());
		int target = sleepTurns[1] == 3 ? 1 : 2;
		assertEquals(3, sleepTurns[target]);
		assertEquals(0, jailTurns[target]);
		assertEquals(0, sleepTurns[3 - target]);
	}

	@Test
	public void cashCardPaysTheAmountItShowsWithoutMoving() {
		RichmanCanvas game = newGame(0);
		cellIndices[0] = 5;
		call(game, "useCard", 7);
		String shown = awaitForm("卡片介紹");
		int amount = (displayedRoll + 1) * 100;
		assertEquals("您得到现金 \uFFE5 " + amount + ".", shown);
		assertEquals(4500 + amount, cash[0]);
		assertEquals(5, cellIndices[0]);
	}

	@Test
	public void removingACardKeepsTheHandPacked() {
		RichmanCanvas game = newGame(0);
		cards[0] = new int[] {1, 2, 3, 2, 16};
		assertTrue(call(game, "removeCard", 0, 2));
		assertArrayEquals(new int[] {1, 3, 2, 16, 16}, cards[0]);
		assertFalse(call(game, "removeCard", 0, 7));
		assertArrayEquals(new int[] {1, 3, 2, 16, 16}, cards[0]);
	}

	@Test
	public void aSaveReadsBackEveryStoredField() {
		RichmanCanvas game = newGame(1);
		for (int i = 0; i < 30; i++) {
			buildingLevels[i] = i;
		}
		cellIndices = new int[] {1, 2, 3};
		cash = new int[] {-4, 5, 6};
		jailTurns = new int[] {7, 8, 9};
		cards = new int[][] {{0, 1, 2, 3, 4}, {5, 6, 7, 16, 16}, {16, 16, 16, 16, 16}};
		round = 42;
		byte[] saved = game.serializeState();
		int[] ids = playerIds.clone();
		game.initGame();
		playerIds = new int[3];
		game.deserializeState(saved);
		assertEquals(58 * 4, saved.length);
		assertArrayEquals(new int[] {1, 2, 3}, cellIndices);
		assertArrayEquals(new int[] {-4, 5, 6}, cash);
		assertArrayEquals(new int[] {7, 8, 9}, jailTurns);
		assertArrayEquals(ids, playerIds);
		assertArrayEquals(new int[] {5, 6, 7, 16, 16}, cards[1]);
		assertEquals(29, buildingLevels[29]);
		assertEquals(42, round);
	}

	@Test
	public void aRoundPastABankruptSeat2IsCountedAndSaved() throws Exception {
		RichmanCanvas game = newGame(0);
		computersAsleep();
		cash[2] = -1;
		int before = round;
		landOn(game, 6);
		nextTurnOfSeat0(game);
		assertEquals(before + 1, round);
		game.deserializeState(RecordStore.openRecordStore("RichMan22", false).getRecord(1));
		assertEquals("the save holds this round's move", 6, cellIndices[0]);
	}

	@Test
	public void fewerRoundsRankHigherAndTiesRankBelow() {
		RichmanCnMIDlet midlet = midlet();
		assertEquals(2, midlet.recordScore(1, 120));
		assertEquals(0, midlet.recordScore(2, 200));
		assertEquals(2, midlet.recordScore(2, 105));
		assertEquals(1, midlet.recordScore(0, 10));
		assertArrayEquals(new String[][] {{"孙小美", "10"}, {"孙小美", "105"}, {"钱夫人", "105"}}, midlet.loadScores());
	}
}
