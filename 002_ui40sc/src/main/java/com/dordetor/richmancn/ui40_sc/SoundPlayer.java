/*
 * Builds one Nokia Sound from a hex-encoded tune once, then lets callers start and stop it. The
 * playing flag stops a second start while it is already playing.
 */
package com.dordetor.richmancn.ui40_sc;

import com.nokia.mid.sound.Sound;

public class SoundPlayer  {
    private Sound sound;
    /**
     * Only set after a Sound was built, so stop never reaches a null sound.
     */
    public boolean playing = false;
    public SoundPlayer() {
        try {
            // Any failure here leaves sound null, and play then does nothing.
            sound = new Sound(hexToBytes("024A3A44CC0C005118C210BCD511624D41445845845641842042845893505116156116A4D3483084144589350511611624E34D30C40D3C8500212A22C49A8288B08B08AC820004E45893505116156116A4D3483084144589350511611624E34D30C40D3C85144589350511611611724C50D50C50D50C5089C000"),1);
            sound.setGain(255);            
        } catch(Exception e) {}
    }

    public void play() {
        if(!playing && sound != null) {
            playing = true;
            sound.play(0);
        }
    }

    public void stop() {
        if(playing) {
            playing = false;
            sound.stop();
        }
    }

    /**
     * Turns each pair of characters into one byte, so an odd length throws. A pair starting with
     * '-' also throws, and a pair that does not parse as hex becomes 0. For example, "FF" parses
     * to 255 and is stored as the byte -1.
     */
    private static byte[] hexToBytes (String hex) throws Exception {
        if (hex.length() % 2 != 0)
            throw new Exception("Must error");
        byte[] b = new byte[hex.length()/2];
        for (int i = 0; i < b.length; i++) {
            String sub = hex.substring(i*2, i*2+2);
            if (sub.charAt(0) == '-')
                throw new Exception("Error occur");
            int num = 0;
            try {
                num = Integer.parseInt(sub, 16);
            } catch (NumberFormatException nfe) {}
            b[i] = (byte)num;
        }
        return b;
    }
}
