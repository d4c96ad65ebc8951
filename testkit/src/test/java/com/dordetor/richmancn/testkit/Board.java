package com.dordetor.richmancn.testkit;

import java.util.Arrays;

/** The board as the three games share it: cells owned by seats and the reports that name them. */
public final class Board {
	private Board() {
	}

	/** The cells a report such as "这些地方受到地震破坏:北京市, 天津市." names, by the game's province names. */
	public static int[] named(String report, String[] provinces) {
		String[] names = report.substring(report.indexOf(':') + 1, report.length() - 1).split(", ");
		return Arrays.stream(names).mapToInt(name -> Arrays.asList(provinces).indexOf(name)).toArray();
	}

	/** Whether the cells, in ascending order, hold this one. */
	public static boolean has(int[] cells, int cell) {
		return Arrays.binarySearch(cells, cell) >= 0;
	}

	/** Gives every property cell (a price above 0) the level of seat cell % seats, and the rest 0. */
	public static void ownEveryProperty(int[] levels, int[] prices, int... levelBySeat) {
		for (int cell = 0; cell < 29; cell++) {
			levels[cell] = prices[cell] > 0 ? levelBySeat[cell % levelBySeat.length] : 0;
		}
	}

	/** Whether a chance cell showed one of its events: 机会 with an event's text, or a quake or fire report. */
	public static boolean isChanceEvent(String title, String text, String[] events) {
		if (!title.equals("机会")) {
			return title.equals("地震报导") || title.equals("火灾报导");
		}
		return Arrays.stream(events).anyMatch(event -> text.equals(event) || text.startsWith(event + "\n"));
	}
}
