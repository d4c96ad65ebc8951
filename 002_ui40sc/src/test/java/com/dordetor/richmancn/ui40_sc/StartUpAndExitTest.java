/*
 * Starts the 128x128 MIDlet once and follows it from its logos to quitting. Both tests share that
 * single MIDlet, so their order matters.
 */
package com.dordetor.richmancn.ui40_sc;

import static com.dordetor.richmancn.testkit.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs the logo test before the quit test ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpAndExitTest {

	@BeforeClass
	public static void startMidlet() {
		start(RichmanCnMIDlet.class.getName(), 128, 128);
	}

	@Test
	public void logosAdvanceByThemselvesToTheTitleWithItsMusicAndAKeyOpensTheMenu() {
		MenuCanvas menu = await(MenuCanvas.class);
		// States 0, 1 and 2 must each come without a key press; only state 3 waits for KEY5.
		for (int state = 0; state <= 2; state++) {
			int logo = state;
			await("state " + logo, () -> (int) get(menu, "state") == logo);
		}
		await("the title music", () -> RichmanCanvas.audio.playing);
		press(KEY5);
		assertEquals(3, (int) get(menu, "state"));
	}

	@Test
	public void quitEndsTheMidlet() {
		Play.menuItem(5);
		await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof RichmanCnMIDlet));
	}
}
