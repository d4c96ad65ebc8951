/*
 * Runs the MIDlet: it owns the current game canvas and switches the display between the splash
 * menu, text dialogs, card screens and the game. Each dialog method passes a DialogForm type code,
 * and that code decides where the player goes when the dialog closes. So the numbers used here
 * must match the switches in DialogForm. The static instance lets exitGame end the application
 * from static code. High scores sit in the record store "RichManScore2" as one record of three
 * (player index, score) int pairs. loadScores reads that record and recordScore rewrites it; a
 * lower score ranks higher.
 */
package com.dordetor.richmancn.ui40_sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RichmanCnMIDlet extends MIDlet  {

    /**
     * Set by the constructor and cleared by exitGame, which uses it to reach the running MIDlet.
     */
    private static RichmanCnMIDlet instance = null;
	/**
	 * Null until startGame, and set back to null when a load fails or by returnToTitle; every
	 * method that shows or drives the game needs it set.
	 */
	public RichmanCanvas game;
    /**
     * Looked up by showBuyPrompt (idx) and showPropertyList (cells entries). An empty entry
     * gives a prompt with no place name.
     */
    private String[] provinceNames = {
            "辽宁省",    "北京市",           "",
            "天津市",    "山东省",           "河南省",      "",
            "江苏省",    "福建省",           "",
            "上海市",    "广东省",           "香港特别行政区",
            "贵州省",    "",               "云南省",
            "西藏自治区", "内蒙古自治区",     "",
            "四川省",    "甘肃省",           "陕西省",
            "",         "重庆市",           "湖北省",
            "",         "河北省",           "黑龙江省",
            "吉林省"
        };
    private String[] playerNames = {
            "孙小美", "阿土伯", "钱夫人"
        };
    /**
     * Indexed by cardType in showCardInfo; eight entries, so indexes 0 to 7 are valid.
     */
    private String[] cardDescriptions = {
            "抢夺卡\n功能：抢夺对手的卡片\n使用范围：对手",
            "均富卡\n功能：将所有的现金平分给玩家\n使用范围：对手",
            "购地卡\n功能：强制收购别人的土地包括房子\n使用范围：走到别人的土地时",
            "免罪卡\n功能：使用此张卡片，就可免除牢狱之灾\n使用范围：坐牢时",
            "怪兽卡\n功能：将相同区块土地上的建筑物，完全的摧毁夷为平地\n使用范围：随机数决定",
            "天使卡\n功能：将相同区块土地上的建筑物，往上加盖一层\n使用范围：随机数决定",
            "睡眠卡\n功能：使对手停留在原地三会回不能动作，并丧失收租金的权利\n使用范围：任何时间",
            "现金卡\n功能：掷骰子＊10倍方式，换取得到现金\n使用范围：任何时间"
        };
    protected static boolean soundOn = true;
    
    public RichmanCnMIDlet() {
        instance = this;
    }

    /**
     * Any exception, including a failure to load the splash image, ends the application through
     * exitGame.
     */
    void showSplash(boolean autoHide) {        
        try {
            Display.getDisplay(this).setCurrent(new MenuCanvas(
                    this, Image.createImage("/res/richmant01.png"), autoHide));
        } catch (Exception ex) {
            exitGame();
        }
    }
    
    /**
     * Type 0: OK or BACK returns to the splash menu, so this is the help reached from the menu.
     */
    void showGameHelp() {

        Display.getDisplay(this).setCurrent(new DialogForm(this,
                "游戏说明",
                "大富翁是青木数码公司出品的最受大家欢迎的游戏之一,我们将她移植成手机游戏,同样丰富的角色,卡片和街道,具有很强的娱乐性."+
                "\n游戏规则:"+
                "\n玩家必须在比赛的场地中,购买土地,加盖房子,并向其它对手收取过路费."+
                " 玩家也可以使用各式各样的神奇卡片,陷害对手,或是透过这些卡片的功能,赚取更多的金钱.\n"+
                "游戏说明\n"+
                "按下任意键，即开始游戏。\n"+
                "四方向滚动键\n"+
                "上:↑ 下:↓\n"+
                "左:←\n"+
                "右:→\n"+
                "选项(左边):使用、说明或确定\n"+
                "返回(右边):取消或离开\n\n"+
                "客服Email:\nhelp@publisher.example\n"
                + "客服电话:\n(000)12345678",
                false,
                0));
    }
    
    /**
     * Same text, but type 20 returns to the game screen on any command. The form is never timed,
     * whatever autoHide holds.
     */
    void showGameHelpTimed(boolean autoHide) {
        Display.getDisplay(this).setCurrent(new DialogForm(this,
                "游戏说明",
                "大富翁是青木数码公司出品的最受大家欢迎的游戏之一,我们将她移植成手机游戏,同样丰富的角色,卡片和街道,具有很强的娱乐性."
                + "\n游戏规则:"
                + "\n玩家必须在比赛的场地中,购买土地,加盖房子,并向其它对手收取过路费."
                + " 玩家也可以使用各式各样的神奇卡片,陷害对手,或是透过这些卡片的功能,赚取更多的金钱.\n"
                + "游戏说明\n"
                + "按下任意键，即开始游戏。\n"
                + "四方向滚动键\n"
                + "上:↑ 下:↓\n"
                + "左:←\n"
                + "右:→\n"
                + "选项(左边):使用、说明或确定\n"
                + "返回(右边):取消或离开\n\n"
                + "客服Email:\nhelp@publisher.example\n"
                + "客服电话:\n(000)12345678",
                false,
                20
                ));
    }
    
    void startGame(int level) {
        int status = 0;
        game = new RichmanCanvas(this);
        // Levels below 3 start a new game with player ids from the level. Level 3 or above
        // restores a save, and loadGame's status picks the screen.
        if (level < 3) {
            game.assignPlayerIds(level);
            Display.getDisplay(this).setCurrent(game);
        }else{
            status = game.loadGame();
            if (status == 2)
                Display.getDisplay(this).setCurrent(game);
            // Status 0 (nothing saved) and status 1 (the saved game had ended) both free the
            // canvas and show a type 6 dialog whose BACK returns to the splash menu. Any status
            // other than 0, 1 or 2 leaves the display unchanged.
            if (status == 0) {
                game.releaseResources();
                game = null;
                Display.getDisplay(this).setCurrent(
                    new DialogForm(this, "无任何资料",
                         "里面无任何资料可恢复。",
                         false,                        6));
            }
            if (status == 1) {
                game.releaseResources();
                game = null;
                Display.getDisplay(this).setCurrent(
                    new DialogForm(this, "游戏结束",
                         "您上次游戏已结束,请选择开始新游戏。",
                         false,                        6));
            }
        }
    }

    void showGameScreen() {
        Display.getDisplay(this).setCurrent(game);
    }    

    void showGameAndStart() {
        Display.getDisplay(this).setCurrent(game);
        game.scheduleEvent(1000, 0);

    }

    /**
     * The Buy path of the type 3 dialog: it builds on the game canvas first, then resumes play as
     * showGameAndStart does.
     */
    public void resetAndShowGame() {
        game.buildHouse();
        showGameAndStart();

    }
    
    /**
     * Type 2: untimed forms resume the game on OK, and timed forms resume when runPendingAction
     * runs.
     */
    void showMessage(String str, boolean autoTime) {
        Display.getDisplay(this).setCurrent(new DialogForm(this,
                "机会", str, autoTime,
                2));
    }

    /**
     * Type 0 is a land purchase and names the province. Type 3 is a hotel. Any other type is a
     * house. A nonzero buyer seat makes the dialog timed, with no Buy or Give up commands.
     */
    void showBuyPrompt(int idx, int price, int buyer, int type) {
        String str;
        if (type == 0)
            str = "您想要购买 " + provinceNames[idx] + " 吗 ?"
                    + "\n费用:￥" + price;
        else if(type == 3)
            str = "您想要盖旅馆吗 ?"
                    + "\n费用:￥" + price;
        else
            str = "您想要盖房子吗 ?"
                    + "\n费用:￥" + price;
        // A nonzero buyer makes the form timed. For type 3, runPendingAction calls
        // resetAndShowGame, so that seat buys without being asked.
        Display.getDisplay(this).setCurrent(new DialogForm(this, "买地",
                str, buyer != 0, 3));
    }

    /**
     * name becomes the form title and title the start of the body, followed by the listed places.
     * For cells {0, 1} the body is title plus the first two provinceNames entries joined by ", "
     * and ending in ".". Empty cells give title plus "." alone. Each cell must be a valid index
     * into the 29 names.
     */
    void showPropertyList(String name, String title, int[] cells, boolean oneClick) {
        for (int i = 0; i < cells.length; ++i) {
            title += provinceNames[cells[i]];
            if (i != cells.length - 1)
                title += ", ";
        }
        title += ".";
        // A true oneClick makes the form timed; in either case the type 2 path resumes the game.
        Display.getDisplay(this).setCurrent(new DialogForm(this, name, title, oneClick, 2));
    }
    
    void showImageResult(int type, Image res, boolean autoTime) {
        Display.getDisplay(this).setCurrent(new CardCanvas(this, 2, type, res, autoTime));
    }
    
    void showChoice(int[] cards, Image res) {
        Display.getDisplay(this).setCurrent(new CardCanvas(this, 1, cards, res));
    }
    
    void showIndexedChoice(int[] cards, int idx, Image res) {
        Display.getDisplay(this).setCurrent(new CardCanvas(this, 1, cards, idx, res));
    }
    
    /**
     * Puts the game canvas back on screen before handing it the dice value.
     */
    void playTurn(int diceNum) {
        Display.getDisplay(this).setCurrent(game);
        game.useCard(diceNum);
    }
    
    /**
     * Type 5 resumes the game on OK or BACK, or after the timer when autoTime is set.
     */
    void showCashGain(int cash, boolean autoTime) {
        showCardText("您得到现金 ￥ " + cash + ".", autoTime);
    }
    
    /**
     * Type 1: OK or BACK returns to the game screen without scheduling a new event.
     */
    void showNoCard() {
        Display.getDisplay(this).setCurrent(new DialogForm(this, "无任何卡片",
               "你没有卡片可以使用", false,               1));
    }
    
    /**
     * Type 7: OK or BACK opens the card choice screen again.
     */
    void showCardInfo(int cardType) {
        Display.getDisplay(this).setCurrent(new DialogForm(this, "卡片介紹", cardDescriptions[cardType], false, 7));
    } 
    
    void showCardText(String text, boolean autoTime) {
        Display.getDisplay(this).setCurrent(new DialogForm(this, "卡片介紹", text, autoTime, 5));
    }
    
    /**
     * Both variants are always timed type 2 forms, so play resumes after the timer with no input.
     */
    void showJail(boolean withGiftCard) {
        if (withGiftCard) {
            Display.getDisplay(this).setCurrent(new DialogForm(this, "免罪",
                    "已使用免罪卡,不必坐牢", true,                    2));
        } else {
            Display.getDisplay(this).setCurrent(new DialogForm(this, "坐牢",
                    "您必须在此停留三天", true,                    2));
        }
    }
    
    /**
     * player 0 and 1 pick the first two names; any other value, negative included, gives the
     * third. A nonzero payer makes the type 4 form timed.
     */
    void showToll(int cash, int payer, int player) {
        String ownerStr = "钱夫人";
        if (player == 0)
            ownerStr = "孙小美";
        else if (player == 1)
            ownerStr = "阿土伯";
        Display.getDisplay(this).setCurrent(new DialogForm(this, "支付金钱",
                "付过路费给" + ownerStr + " ￥ " + cash, payer != 0,
                4));
    }
    
    void showRankingTable(int idx) {
        Display.getDisplay(this).setCurrent(
                new CardCanvas(this, 3, idx));
    }
    
    void showRanking() {
        String[][] rank = loadScores();
        Display.getDisplay(this).setCurrent(
                new CardCanvas(this, 0, rank));
    }
    
    void showRankingHighlight(int idx) {
        String[][] rank = loadScores();
        Display.getDisplay(this).setCurrent(
                new CardCanvas(this, 0, rank, idx));
    }
    
    /**
     * Each stored pair is a player index into the local names table and a score. A missing store,
     * a short record or an index outside 0 to 2 throws. The catch then overwrites all six cells
     * with the default table.
     */
    String[][] loadScores() {
        String[][] rank = new String[3][2];
        String[] playerNames = {
            "孙小美",       "阿土伯",       "钱夫人"
        };
        try {
            RecordStore recStore;
            // false means the store is not created if absent, so a first run goes to the defaults.
            recStore = RecordStore.openRecordStore("RichManScore2", false);
            ByteArrayInputStream byteInStream = new ByteArrayInputStream(recStore.getRecord(1));
            DataInputStream in = new DataInputStream(byteInStream);
            for (int i = 0; i < 3; ++i) {
                rank[i][0] = playerNames[in.readInt()];
                rank[i][1] = "" + in.readInt();
            }
            recStore.closeRecordStore();
        } catch (Exception ex) {
            // This branch is also taken when the file does not exist
            rank[0][0] = "孙小美";
            rank[0][1] = "105";
            rank[1][0] = "阿土伯";
            rank[1][1] = "155";
            rank[2][0] = "钱夫人";
            rank[2][1] = "166";
        }
        return rank;
    }

    /**
     * Returns the slot the new score took, 1 to 3, or 0 if it beats none of them. With the
     * defaults 105, 155 and 166, a score of 120 fails the first test and passes the second. The
     * old second entry moves to third, the new score takes second and 2 is returned; the old 166
     * entry is dropped.
     */
    int recordScore(int player, int actionPoint) {        
        RecordStore recStore = null;
        int[][] rank = new int[3][2];
        int res = 0;
        
        // -1 marks cells that a failed read leaves unfilled.
        for (int j, i = 0; i < 3; ++i)
            for (j = 0; j < 2; ++j)
                rank[i][j] = -1;
        try {
            recStore = RecordStore.openRecordStore("RichManScore2", false);
        } catch (Exception ex) {
            // This branch is also taken when the file does not exist
            rank[0][0] = 0;
            rank[0][1] = 105;
            rank[1][0] = 1;
            rank[1][1] = 155;
            rank[2][0] = 2;
            rank[2][1] = 166;
        }
		// Try to load if possible
        try {
            // recStore is null only when opening failed, and the defaults set in that catch are
            // then kept.
            if (recStore != null) {
                ByteArrayInputStream byteInStream = new ByteArrayInputStream(recStore.getRecord(1));
				DataInputStream in = new DataInputStream(byteInStream);
                for (int i = 0; i < 3; ++i) {
                    rank[i][0] = in.readInt();
                    rank[i][1] = in.readInt();
                }
                recStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        // Comparisons are strict, so a tie never displaces an existing entry.
        if (actionPoint < rank[0][1]) {
            rank[2][0] = rank[1][0];
            rank[2][1] = rank[1][1];
            rank[1][0] = rank[0][0];
            rank[1][1] = rank[0][1];
            rank[0][0] = player;
            rank[0][1] = actionPoint;
            res = 1;
        } else if (actionPoint < rank[1][1]) {
            rank[2][0] = rank[1][0];
            rank[2][1] = rank[1][1];
            rank[1][0] = player;
            rank[1][1] = actionPoint;
            res = 2;
        } else if (actionPoint < rank[2][1]) {
            rank[2][0] = player;
            rank[2][1] = actionPoint;
            res = 3;
        }
        // Writes the six ints in pair order, the same layout loadScores and the load step above
        // read.
        byte[] data = null;
		try {
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOutStream);
            for (int j, i = 0; i < 3; ++i)
                for (j = 0; j < 2; ++j)
                    out.writeInt(rank[i][j]);
			data = byteOutStream.toByteArray();
			byteOutStream.close();
			out.close();
        } catch (Exception ex) {
        }
        // Try to save
		try {
            // Opening with true creates the store if needed. A store without exactly one record
            // gets the data added as a new record; otherwise record 1 is overwritten. In a new
            // store the first added record gets id 1, the id the readers use.
            RecordStore recStore1 = RecordStore.openRecordStore("RichManScore2", true);
            if (recStore1.getNumRecords() != 1)
                recStore1.addRecord(data, 0, data.length);
            else
                recStore1.setRecord(1, data, 0, data.length);
            recStore1.closeRecordStore();
        } catch (Exception ex) {
        }
		return res;
    }

    public void startApp() {
        System.gc();
        // autoHide true is used only here, when the MIDlet starts, and not on returns to the menu.
        showSplash(true);
    }

    public void pauseApp() {
    }

    public void returnToTitle() {
        // Drops the canvas reference before the menu is shown.
        game = null;
        showSplash(false);
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Under MIDP, a MIDlet that chooses to exit must call notifyDestroyed itself, so destroyApp is
     * run first to tidy up.
     */
    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
