/*
 * Builds two Nokia Sound objects from hex-encoded byte strings and plays one of them on request.
 * If building them fails, the fields stay null and play skips that sound.
 */
package com.dordetor.richmancn.ui;

import com.nokia.mid.sound.Sound;

public class SoundManager {
	private Sound menuSound;
	private Sound clickSound;

	public SoundManager() {
		try {
			menuSound = new Sound(decodeHex("024A3A5941110481B0C8040"
					+ "0191CCBC4608390491820E412450000"), 1);

			clickSound = new Sound(decodeHex("024A3A5941110481BD9004000F1CCB846175446000"),
					1);

			menuSound.setGain(255);
			clickSound.setGain(255);
		} catch (Exception ex) {
		}
	}

	/**
	 * Turns each pair of hex digits into one byte, so "0A" gives 10. Odd length or a pair starting
	 * with '-' throws, while other invalid pairs become 0.
	 */
	private static byte[] decodeHex(final String data) throws Exception {
		if (data.length() % 2 != 0) {
			throw new Exception("Must error");
		}
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			String digit = data.substring(i * 2, i * 2 + 2);
			if (digit.charAt(0) == '-') {
				throw new Exception("Error occur");
			}
			int b = 0;
			try {
				b = Integer.parseInt(digit, 16);
			} catch (NumberFormatException e) {
			}
			bytes[i] = (byte) b;
		}
		return bytes;
	}

	/**
	 * 0 plays the menu sound and 1 the click sound, once each; other values do nothing.
	 */
	public void play(int sound) {
		switch (sound) {
		case 0:
			if (menuSound != null) {
				menuSound.play(1);
			}
			break;
		case 1:
			if (clickSound != null) {
				clickSound.play(1);
			}
			break;
		}
	}
}
