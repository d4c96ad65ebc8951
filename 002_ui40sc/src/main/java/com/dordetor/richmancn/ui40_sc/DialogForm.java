/*
 * Shows a titled text form that either closes itself on a timer or offers commands, then sends the
 * player on to a next screen chosen by an integer type code. The five-argument constructor calls
 * the four-argument one to set the title, body and type. It then either starts a 2000 ms timer or
 * adds the listener and the command set for that type. The same type code picks the MIDlet call in
 * commandAction for command-driven forms and in runPendingAction for the timed path.
 */
package com.dordetor.richmancn.ui40_sc;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class DialogForm extends Form implements 
        CommandListener {


    RichmanCnMIDlet midlet;
    /**
     * True for timed forms, and commandAction then ignores every command.
     */
    boolean autoDismiss = false;
    /**
     * Shared code read by the constructor's switch, commandAction and runPendingAction; for
     * example, 3 is the buy prompt, where OK buys and BACK gives up.
     */
    final int type;
	/**
	 * Only created for timed forms; it stays null on forms built with commands.
	 */
	private Timer timer;
    
    public DialogForm(RichmanCnMIDlet midlet, String title, 
            String text, boolean dismiss, int type) {
        this(midlet, title, text, type);
        autoDismiss = dismiss;
        if (dismiss) {
            // Timed dialogs get no commands
            timer = new Timer();
            // Runs a TickTask holding this form once, 2000 ms from now; the Timer is kept so that
            // runPendingAction can cancel its thread.
            timer.schedule(new TickTask(this), 2000);
        } else {
            setCommandListener(this);
            // Types not listed here, and types 6 and 7 apart from BACK, get no OK command, so
            // commandAction only sees the command types added here.
            switch (type) {
                case 0:
                case 1:
                case 5:
                    addCommand(new Command("确定", Command.OK, 1));
                    addCommand(new Command("返回", Command.BACK, 1));
                    break;
                case 2:
                case 4:
                    addCommand(new Command("继续", Command.OK, 1));
                    break;
                case 3:
                    addCommand(new Command("购买", Command.OK, 1));
                    addCommand(new Command("放弃", Command.BACK, 1));
                    break;
                case 6:
                case 7:
                    addCommand(new Command("返回", Command.BACK, 1));
                    addCommand(new Command("返回", Command.BACK, 1));
                    break;
                case 20:
                    addCommand(new Command("返回", Command.BACK, 1));
                    break;
            }
        }
    }

    /**
     * Sets the fields every form needs and appends the text as the single body item. It adds no
     * commands or listener; the five-argument constructor does that after this returns.
     */
    public DialogForm(RichmanCnMIDlet midlet, String title, String text, int type) {
        super(title);
        this.midlet = midlet;
        this.type = type;
        append(text);
    }

    /**
     * Expects the timer set by the timed constructor and stops it first. Then it acts as if the
     * default command had been chosen, so a timed buy prompt (type 3) goes on to buy.
     */
    void runPendingAction() {
        timer.cancel();
        switch (type) {
            case 2:
            case 4:
            case 5:
                midlet.showGameAndStart();
                break;
            case 3:
                midlet.resetAndShowGame();
                break;
            case 6:
                midlet.showSplash(false);
                break;
            case 7:
                RichmanCnMIDlet.exitGame();
                break;
        }
    }
    
    public void commandAction(Command c, Displayable d) {
        // Timed forms have no commands, so this only guards against commands added some other way.
        if (autoDismiss) return;
        int ct = c.getCommandType();
        // Checks run in type order and only the first matching branch acts. A command whose type
        // has no branch, such as BACK on type 2, leaves the form on screen.
        if (type == 0 && (ct == Command.OK || ct == Command.BACK)) {
            midlet.showSplash(false);
        } else if (type == 1 && 
                (ct == Command.OK || ct == Command.BACK)) {
            midlet.showGameScreen();
        } else if (type == 2 && ct == Command.OK) {
            midlet.showGameAndStart();
        } else if (type == 3) {
            if (ct == Command.OK)
                midlet.resetAndShowGame();
            else if (ct == Command.BACK)
                midlet.showGameAndStart();
        } else if (type == 4 && ct == Command.OK) {
            midlet.showGameAndStart();
        } else if (type == 5 && (ct == Command.OK || ct == Command.BACK)) {
            // Both calls put the game canvas on screen; the first also schedules the next game
            // event.
            midlet.showGameAndStart();
            midlet.showGameScreen();
        } else if (type == 6 && ct == Command.BACK)
            midlet.showSplash(false);
        else if (type == 7 && (ct == Command.OK || ct == Command.BACK))
            midlet.showChoice(RichmanCanvas.cards[0], midlet.game.playerSprite);    
        else if (type == 20) {
            midlet.showGameScreen();
        }
    }
	
	
}
