/*
 * Acts as the MIDlet that switches the phone display between one game canvas and various message,
 * menu and card screens, and keeps a three-row high-score table in a record store. Startup goes
 * through the start screen to a main menu, and startOrRestore builds the GameScreen that later
 * methods show, schedule on, or pass card use to. Only startOrRestore assigns gameCanvas, so
 * restartGame, showGameScreen, resumeGame and showPlayerTurn need it to have run first. Scores
 * live in record 1 of "RichManScore" as six ints: player index and score, three times, best first.
 */
package com.dordetor.richmancn.ui60_sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RichmanCnMIDlet extends MIDlet {

    /**
     * Indexed directly by a board location id, so showBuyConfirm and showPropertyList need ids
     * from 0 to 28; a blank entry yields an empty name in their messages.
     */
    private String[] provinceNames =
            {"辽宁省", "北京市", "天津市", "", "山东省", "河南省", "", "江苏省", "福建省", "", "上海市", "广东省", "香港特别行政区", "贵州省", "", "云南省", "西藏自治区", "", "四川省", "甘肃省", "陕西省", "", "重庆市", "湖北省", "", "河北省", "黑龙江省", "吉林省", "内蒙古自治区"};
    /**
     * Order matches the player indices 0 to 2 used by showPaymentMessage and the score table.
     */
    private String[] playerNames = {"孙小美", "阿土伯", "钱夫人"};
    private String[] cardDescriptions = {"抢夺卡：\n\n功能：抢夺对手的卡片\n使用范围：对手", "均富卡：\n\n功能：将所有的现金平分给玩家\n使用范围：对手", "购地卡：\n\n功能：强制收购别人的土地包括房子\n使用范围：走到别人的土地时", "免罪卡:\n\n功能：使用此张卡片，就可免除牢狱之灾\n使用范围：做牢时", "怪兽卡：\n\n功能：将相同区块土地上的建筑物，完全的摧毁夷为平地\n使用范围：随机数决定", "天使卡：\n\n功能：将相同区块土地上的建筑物，往上加盖一层\n使用范围：随机数决", "睡眠卡：\n\n功能：使对手停留在原地三会回不能动作，并丧失收租金的权利\n使用范围：任何时间", "现金卡：\n\n功能：掷骰子＊10倍方式，换取得到现金\n使用范围：任何时间"};
    protected static boolean soundOn = false;

    private GameScreen gameCanvas;
    /**
     * Set by the constructor so the static exitApp can reach the running MIDlet.
     */
    private static RichmanCnMIDlet instance;

    public RichmanCnMIDlet() {
        instance = this;
    }

    /**
     * Calls buyProperty on the current canvas, then shows it again and schedules its next task.
     */
    public void restartGame() {
        gameCanvas.buyProperty();
        showGameScreen();
    }

    void showGameScreen() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        // The canvas is made current before scheduleTask, so it is on screen when the scheduled
        // work runs.
        gameCanvas.scheduleTask(1000, 0);
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Reuses the card-info prompt, so the money message appears under that title. For example,
     * amount 500 gives "您得到现金 ￥ 500.".
     */
    void showMoneyMessage(int amount, boolean canCancel) {
        String message = "您得到现金 ￥ " + amount + ".";
        showCardInfo(message, canCancel);
    }

    public void pauseApp() {

    }

    /**
     * destroyApp does nothing here, so this only notifies the platform and clears the static
     * reference.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void showIntro() {
        showStartScreen(false);
    }

    /**
     * Type 0 names the province bought at that location, type 3 asks about a hotel, and any other
     * type asks about a house. Any buyer other than player 0 passes true as the prompt's fourth
     * argument.
     */
    void showBuyConfirm(int location, int value, int buyer, int type) {

        String message = null;
        if (type == 0) {
            message = "您想要购买 " + provinceNames[location] + " 吗 ?" + "\n￥" + value;
        } else if (type == 3) {
            message = "您想要盖旅馆吗 ?" + "\n￥" + value;
        } else {
            message = "您想要盖房子吗 ?" + "\n￥" + value;
        }

        final PromptForm buyMessageBox = new PromptForm(this, "买地", message, buyer != 0, 3);
        Display.getDisplay(this).setCurrent(buyMessageBox);
    }

    void showCardInfo(String message, boolean canCancel) {
        final PromptForm cardInfoForm = new PromptForm(this, "卡片介绍", message, canCancel, 5);
        Display.getDisplay(this).setCurrent(cardInfoForm);
    }

    void showChanceMessage(String message, boolean canCancel) {
        final PromptForm messageBox = new PromptForm(this, "机会", message, canCancel, 2);
        Display.getDisplay(this).setCurrent(messageBox);
    }

    void resumeGame() {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    /**
     * A fresh GameScreen replaces any earlier one on every call. Actions below 3 start a new game
     * with action passed to assignPlayerColors. Any other value tries loadGame and shows a no-data
     * prompt when it returns false.
     */
    void startOrRestore(int action) {
        gameCanvas = new GameScreen(this);

        if (action < 3) {
            gameCanvas.assignPlayerColors(action);
            Display.getDisplay(this).setCurrent(gameCanvas);
        } else {
            if (!gameCanvas.loadGame()) {
                PromptForm messageBox = new PromptForm(this, "无任何资料", "里面无任何资料可恢复", true, 6);
                Display.getDisplay(this).setCurrent(messageBox);
            } else {
                Display.getDisplay(this).setCurrent(gameCanvas);
            }
        }
    }

    /**
     * The ScoreCardCanvas mode argument is 2 here, 1 for card selection, and 0 for the score
     * table.
     */
    void showCardImage(int action, Image image, boolean canCancel) {
        Display.getDisplay(this).setCurrent(new ScoreCardCanvas(this, 2, action, image, canCancel));
    }

    /**
     * Shows the same help text as showHelp and differs only in the final PromptForm argument.
     */
    void showGameHelp(boolean canCancel)
    {
        final PromptForm messageBox = new PromptForm(this, "游戏说明", "按下任意键，即开始游戏。\n导航键\n上:光标往上移动\n中心点：确定\n下: 光标往下移动\n左: 光标往左移动\n右: 光标往右移动\n选项(左边):使用、说明或确定\n返回(右边):取消\n\n客服Email:\nsupport@game.example\n客服电话:\n(010)55500000", 20);

        Display.getDisplay(this).setCurrent(messageBox);
    }

    void showHelp() {
        final PromptForm messageBox = new PromptForm(this, "游戏说明", "按下任意键，即开始游戏。\n导航键\n上:光标往上移动\n中心点：确定\n下: 光标往下移动\n左: 光标往左移动\n右: 光标往右移动\n选项(左边):使用、说明或确定\n返回(右边):取消\n\n客服Email:\nsupport@game.example\n客服电话:\n(010)55500000", 0);

        Display.getDisplay(this).setCurrent(messageBox);
    }

    /**
     * Each stored row is a player index, looked up in result, and a score. Any exception, such as
     * a missing store, a short record or an index outside 0 to 2, replaces all three rows with the
     * fixed default table, so no partly read row is shown.
     */
    void showHighScores() {
        String[] result = {"孙小美", "阿土伯", "钱夫人"};
        String[][] playerScore = new String[3][2];
        try {
            RecordStore recordStore = RecordStore.openRecordStore("RichManScore", false);
            ByteArrayInputStream inByte = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream inData = new DataInputStream(inByte);
            for (int i = 0; i < 3; i++) {
                playerScore[i][0] = result[inData.readInt()];
                playerScore[i][1] = "" + inData.readInt();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            playerScore[0][0] = "MayMay";
            playerScore[0][1] = "105";
            playerScore[1][0] = "Uncle Ben";
            playerScore[1][1] = "155";
            playerScore[2][0] = "Duchess";
            playerScore[2][1] = "166";
        }
        Display.getDisplay(this).setCurrent(new ScoreCardCanvas(this, 0, playerScore));
    }

    void showJailMessage() {
        final PromptForm messageBox = new PromptForm(this, "坐牢", "您必须在此停留三天", true, 2);
        Display.getDisplay(this).setCurrent(messageBox);
    }

    void showPropertyList(String title, String properties, int[] ids, boolean canCancel) {
        for (int i = 0; i < ids.length; i++) {
            properties = properties + provinceNames[ids[i]];
            if (i != (ids.length - 1)) {
                properties = properties + ", ";
            }
        }
        properties = properties + ".";

        final PromptForm messageBox = new PromptForm(this, title, properties, canCancel, 2);

        Display.getDisplay(this).setCurrent(messageBox);
    }

    void showNoCardMessage() {
        final PromptForm messageBox = new PromptForm(this, "无任何卡片", "你没有卡片可以使用", 1);
        Display.getDisplay(this).setCurrent(messageBox);
    }

    void showPaymentMessage(int value, int payer, int receiver) {
        String receiverName = null;
        if (receiver == 0) {
            receiverName = "孙小美";
        } else if (receiver == 1) {
            receiverName = "阿土伯";
        } else {
            receiverName = "钱夫人";
        }
        final PromptForm messageBox = new PromptForm(this, "支付金钱", "付过路费给" + receiverName + " ￥ " + value, payer != 0, 4);

        Display.getDisplay(this).setCurrent(messageBox);
    }

    /**
     * The 176x208 buffer is filled from the sheet drawn at x = -216, so only the area starting 216
     * pixels into the image is copied. Any failure while loading ends the application.
     */
    void showStartScreen(boolean haveContinue) {
        try {
            Image loadingImage = Image.createImage(176, 208);

            Image tempImg = null;
            Image image = null;

            tempImg = Image.createImage("/res/image/richmant01.png");

            Graphics g = loadingImage.getGraphics();
            g.drawImage(tempImg, -216, 0, Graphics.LEFT | Graphics.TOP);

            tempImg = null;
            image = null;

            // Also passes the "Phone Number" application property, which is null when the
            // descriptor does not define it.
            MainMenuCanvas gameMenu = new MainMenuCanvas(this, loadingImage, haveContinue, this.getAppProperty("Phone Number"));
            Display.getDisplay(this).setCurrent(gameMenu);
        } catch (Exception e) {
            exitApp();
        }
    }

    void showCardSelection(int[] cardSet, int state, Image background) {
        Display.getDisplay(this).setCurrent(new ScoreCardCanvas(this, 1, cardSet, state, background));
    }

    void showCardSelectionPlain(int[] cardSet, Image background) {
        Display.getDisplay(this).setCurrent(new ScoreCardCanvas(this, 1, cardSet, background));
    }

    /**
     * Every platform start opens the start screen with haveContinue true, while showIntro passes
     * false.
     */
    public void startApp() {
        showStartScreen(true);
    }

    /**
     * Rows start at -1. A missing store seeds the default 105/155/166 table instead.
     */
    void saveHighScore(int playerIndex, int score) {
        int[][] playerScore = new int[3][2];

        RecordStore recordStore = null;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                playerScore[i][j] = -1;
            }

        }
        // A missing store leaves recordStore null and seeds the default table.
        try {
            recordStore = RecordStore.openRecordStore("RichManScore", false);
        } catch (Exception e) {
            playerScore[0][0] = 0;
            playerScore[0][1] = 105;
            playerScore[1][0] = 1;
            playerScore[1][1] = 155;
            playerScore[2][0] = 2;
            playerScore[2][1] = 166;
        }
        // If the store opens but reading fails, rows not yet read stay at -1, and a non-negative
        // score will not beat them below.
        try {
            if (recordStore != null) {
                ByteArrayInputStream inByte = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream inData = new DataInputStream(inByte);
                for (int i = 0; i < 3; i++) {
                    playerScore[i][0] = inData.readInt();
                    playerScore[i][1] = inData.readInt();
                }
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {

        }
        // a lower score ranks higher
        if (score < playerScore[0][1]) {
            playerScore[2][0] = playerScore[1][0];
            playerScore[2][1] = playerScore[1][1];
            playerScore[1][0] = playerScore[0][0];
            playerScore[1][1] = playerScore[0][1];
            playerScore[0][0] = playerIndex;
            playerScore[0][1] = score;

        } else if (score < playerScore[1][1]) {
            playerScore[2][0] = playerScore[1][0];
            playerScore[2][1] = playerScore[1][1];
            playerScore[1][0] = playerIndex;
            playerScore[1][1] = score;
        } else if (score < playerScore[2][1]) {
            playerScore[2][0] = playerIndex;
            playerScore[2][1] = score;
        }

        // Written in the same order the readers expect: index then score for rows 0 to 2, 24 bytes
        // in all.
        byte[] data = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(buffer);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    dout.writeInt(playerScore[i][j]);
                }
            }
            data = buffer.toByteArray();
            buffer.close();
            dout.close();
        } catch (Exception e) {
        }
        try {
            // Opened with create set to true so the first save makes the store. With anything
            // other than exactly one record, a new record is appended. Failures here are
            // swallowed, so a score can be lost without notice.
            recordStore = RecordStore.openRecordStore("RichManScore", true);
            if (recordStore.getNumRecords() != 1) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The canvas becomes current before useCard runs with the given state.
     */
    void showPlayerTurn(int state) {
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.useCard(state);
    }
    
}
