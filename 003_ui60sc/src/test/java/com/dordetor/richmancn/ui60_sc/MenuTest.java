/*
 * Checks the main-menu items other than 新游戏 on the 176x208 MIDlet: the score table, the sound
 * setting and how a game reads it, the help form, and continue when nothing is saved.
 */
package com.dordetor.richmancn.ui60_sc;

import static com.dordetor.richmancn.testkit.Phone.*;
import static com.dordetor.richmancn.ui60_sc.Play.*;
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
		ScoreCardCanvas table = await(ScoreCardCanvas.class);
		assertArrayEquals(new String[][] {{"MayMay", "105"}, {"Uncle Ben", "155"}, {"Duchess", "166"}}, table.scores);
		command("返回游戏");
		await(MainMenuCanvas.class);
	}

	@Test
	public void soundSettingIsKeptAndReadByTheGame() {
		menuItem(3);
		MainMenuCanvas menu = await(MainMenuCanvas.class);
		if ((int) get(menu, "selection") == 1) {
			press(KEY_DOWN);
		}
		press(KEY5);
		assertFalse(RichmanCnMIDlet.soundOn);
		GameScreen game = newGame(0);
		press(KEY_LEFT, KEY5, KEY_DOWN, KEY_DOWN, KEY5);
		assertEquals("声音设定 opens on 关闭", 1, game.optionIndex);
		press(KEY_UP, KEY5);
		assertTrue(RichmanCnMIDlet.soundOn);
		menuItem(3);
		assertEquals("设定 opens on 开", 1, (int) get(await(MainMenuCanvas.class), "selection"));
	}

	@Test
	public void aboutShowsTheHelpAndReturns() {
		menuItem(4);
		assertTrue(awaitForm("游戏说明").startsWith("按下任意键"));
		command("返回游戏");
		await(MainMenuCanvas.class);
	}

	@Test
	public void continueWithNoSaveSaysThereIsNoDataAndReturnsToTheMenu() {
		menuItem(1);
		assertEquals("里面无任何资料可恢复", awaitForm("无任何资料"));
		await(MainMenuCanvas.class);
	}
}
