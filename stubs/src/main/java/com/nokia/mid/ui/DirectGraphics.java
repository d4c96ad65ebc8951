/*
 * Stand-in for the phone's Nokia UI interface DirectGraphics, which no registry serves: drawing
 * an image with a manipulation. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
