/*
 * Runs the MIDlet from its first screen: the logos advance on their own to the title, a key opens
 * the main menu, and quitting from that menu ends the MIDlet.
 */
package com.dordetor.richmancn.ui;

import static com.dordetor.richmancn.testkit.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs the logo test before the quit test, because quitting ends the MIDlet that the
 * logo test needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpAndExitTest {

	@BeforeClass
	public static void startMidlet() {
		start(RichmanCnMIDlet.class.getName(), 128, 128);
	}

	@Test
	public void logosAdvanceByThemselvesToTheTitleAndAKeyOpensTheMenu() {
		MenuCanvas menu = await(MenuCanvas.class);
		for (int screen = 0; screen <= 2; screen++) {
			int logo = screen;
			await("screen " + logo, () -> (int) get(menu, "screen") == logo);
		}
		press(KEY5);
		assertEquals(3, (int) get(menu, "screen"));
	}

	@Test
	public void quitEndsTheMidlet() {
		Play.menuItem(5);
		await("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof RichmanCnMIDlet));
	}
}
