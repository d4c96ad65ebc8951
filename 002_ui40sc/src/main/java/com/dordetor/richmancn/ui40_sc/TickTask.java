/*
 * One TimerTask type serves four timed targets: each constructor sets a single target field, and
 * run forwards the tick to whichever one is set.
 */
package com.dordetor.richmancn.ui40_sc;

import java.util.TimerTask;

public class TickTask extends TimerTask {
    MenuCanvas menuTarget = null;
    CardCanvas cardTarget = null;
    DialogForm tickerTarget = null;
    RichmanCanvas musicTarget = null;
    /**
     * Used only with the RichmanCanvas target: 0 calls nextTurn(false), and any other value calls
     * playTargetCard.
     */
    private int kind;

    public TickTask(MenuCanvas menu) {
        menuTarget = menu;
    }

    public TickTask(CardCanvas card) {
        cardTarget = card;
    }

    public TickTask(DialogForm dlg) {
        tickerTarget = dlg;
    }

    public TickTask(RichmanCanvas game, int kind) {
        musicTarget = game;
        this.kind = kind;
    }

    public void run() {
        if (cardTarget != null) {
            cardTarget.confirm();
        } else if (menuTarget != null) {
            menuTarget.tick();
        } else if (tickerTarget != null) {
            tickerTarget.runPendingAction();
        } else if (musicTarget != null) {
            if (kind == 0) {
                musicTarget.nextTurn(false);
            } else
                musicTarget.playTargetCard();
        }
    }
}
