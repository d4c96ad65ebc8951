/*
 * Checks the main-menu items other than the new game: the default score table, the sound setting
 * as both the menu and the in-game settings read it, the help text, and continue when nothing is
 * saved.
 */
package com.dordetor.richmancn.ui;

import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui.Play.*;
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
		assertArrayEquals(new String[][] {{"孙小美", "105"}, {"阿土伯", "155"}, {"钱夫人", "166"}}, table.records);
		command("返回");
		await(MenuCanvas.class);
	}

	@Test
	public void soundSettingIsKeptAndReadByTheGame() {
		menuItem(3);
		MenuCanvas menu = await(MenuCanvas.class);
		// The settings open on cursor 1 when sound is on, as the last check shows. One KEY_DOWN
		// moves off that entry so that KEY5 turns the sound off.
		if ((int) get(menu, "cursor") == 1) {
			press(KEY_DOWN);
		}
		press(KEY5);
		assertFalse(RichmanCnMIDlet.soundOn);
		GameCanvas game = newGame(0);
		press(KEY_DOWN, KEY5, KEY_DOWN, KEY_DOWN, KEY5);
		// With sound off, the in-game setting opens on index 1, and KEY_UP followed by KEY5 turns
		// the sound back on.
		assertEquals("声音设定 opens on 关闭", 1, game.toggleIndex);
		press(KEY_UP, KEY5);
		assertTrue(RichmanCnMIDlet.soundOn);
		menuItem(3);
		assertEquals("设定 opens on 开", 1, (int) get(await(MenuCanvas.class), "cursor"));
	}

	@Test
	public void aboutShowsTheHelpAndReturns() {
		menuItem(4);
		assertTrue(awaitForm("游戏说明").startsWith("游戏说明\n按下任意键"));
		command("确定");
		await(MenuCanvas.class);
	}

	@Test
	public void continueWithNoSaveSaysThereIsNoData() {
		MenuCanvas menu = menuItem(1);
		assertEquals("里面无任何资料可恢复。", awaitForm("无任何资料"));
		assertTrue("keys wait while the game loads", (boolean) get(menu, "loading"));
		command("返回");
		await(MenuCanvas.class);
	}
}
