/*
 * Stand-in for the phone's speaker, the Nokia sound class Sound, which no registry serves. It
 * makes no sound, since no served package plays this data (Nokia ring tones, GSM-coded WAV), and
 * it never throws, since the games play on every roll.
 */
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
