/*
 * Starts the game once, headless at 176 by 208, checks that the intro advances on its own until a
 * key changes the menu state, then ends the MIDlet.
 */
package com.dordetor.richmancn.ui60_sc;

import static com.dordetor.richmancn.testkit.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs the intro test before the quit test, which ends the MIDlet both tests share.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpAndExitTest {

	@BeforeClass
	public static void startMidlet() {
		start(RichmanCnMIDlet.class.getName(), 176, 208);
	}

	@Test
	public void logosAdvanceByThemselvesAndAKeyOpensTheMenu() {
		MainMenuCanvas menu = await(MainMenuCanvas.class);
		for (int step = 1; step <= 2; step++) {
			// A fresh copy on each pass lets the lambda capture it.
			int logo = step;
			await("intro step " + logo, () -> (int) get(menu, "introStep") == logo);
		}
		assertEquals(0, (int) get(menu, "screenState"));
		press(KEY5);
		assertEquals(1, (int) get(menu, "screenState"));
	}

	@Test
	public void quitEndsTheMidlet() {
		Play.menuItem(5);
		await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof RichmanCnMIDlet));
	}
}
