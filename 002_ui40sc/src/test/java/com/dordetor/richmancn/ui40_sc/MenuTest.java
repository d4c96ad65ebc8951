/*
 * Checks the main-menu items other than the new game: the default ranking, the help text, and
 * continue with no save. It also checks the sound setting as seen by the title, the shared audio
 * player and the in-game settings.
 */
package com.dordetor.richmancn.ui40_sc;

import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui40_sc.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	@BeforeClass
	public static void launchMidlet() {
		launch();
	}

	@Test
	public void highScoresShowTheDefaultTableWhenNothingIsStored() {
		menuItem(2);
		CardCanvas table = await(CardCanvas.class);
		assertArrayEquals(new String[][] {{"孙小美", "105"}, {"阿土伯", "155"}, {"钱夫人", "166"}}, table.rankings);
		command("返回");
		await(MenuCanvas.class);
	}

	@Test
	public void soundSettingIsKeptAndReadByTheTitleAndTheGame() {
		menuItem(3);
		MenuCanvas menu = await(MenuCanvas.class);
		// The settings open on selection 1 when sound is on. One KEY_DOWN moves off that entry so
		// that KEY5 turns both the sound flag and the audio off.
		if ((int) get(menu, "selection") == 1) {
			press(KEY_DOWN);
		}
		press(KEY5);
		assertFalse(RichmanCnMIDlet.soundOn);
		assertFalse(RichmanCanvas.audio.playing);
		// SOFT_RIGHT leaves the settings for the title, state 2, which must not start music when
		// painted with sound off.
		press(SOFT_RIGHT);
		assertEquals("the title", 2, (int) get(menu, "state"));
		paint();
		assertFalse("the title stays silent", RichmanCanvas.audio.playing);
		RichmanCanvas game = newGame(0);
		press(KEY_RIGHT, KEY5, KEY_DOWN, KEY_DOWN, KEY5);
		// With sound off, the in-game setting opens on subCursor 1, and KEY_UP followed by KEY5
		// turns both the sound and the audio back on.
		assertEquals("声音设定 opens on 关闭", 1, game.subCursor);
		press(KEY_UP, KEY5);
		assertTrue(RichmanCnMIDlet.soundOn);
		assertTrue(RichmanCanvas.audio.playing);
		menuItem(3);
		assertEquals("设定 opens on 开", 1, (int) get(await(MenuCanvas.class), "selection"));
	}

	@Test
	public void aboutShowsTheHelpAndReturns() {
		menuItem(4);
		assertTrue(awaitForm("游戏说明").contains("游戏规则"));
		command("确定");
		await(MenuCanvas.class);
	}

	@Test
	public void continueWithNoSaveSaysThereIsNoData() {
		MenuCanvas menu = menuItem(1);
		assertEquals("里面无任何资料可恢复。", awaitForm("无任何资料"));
		assertTrue("keys wait while the game loads", (boolean) get(menu, "locked"));
		command("返回");
		await(MenuCanvas.class);
	}
}
