/*
 * Serves as the hub of the game's interface. It holds the current GameCanvas, builds each message
 * form, card canvas and menu the game asks for, and makes that screen current on the Display.
 * Those screens call back into it (showBoard, nextTurn, showMenu) to move on, so all navigation
 * runs through this class. It also keeps the best-three score table in the "RichManScore" record
 * store as one record of three (player index, points) int pairs, where fewer points rank higher. A
 * static instance reference lets exitApp work without a MIDlet reference.
 */
package com.dordetor.richmancn.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RichmanCnMIDlet extends MIDlet {
	/**
	 * Null on the menu and after a failed resume; startOrResume creates it and returnToMenu clears
	 * it.
	 */
	public GameCanvas game;
	private String[] cardNames;
	private String[] playerNames;
	protected static boolean soundOn = false;
	private static RichmanCnMIDlet instance;

	/**
	 * Indexed by board cell id 0 to 28; empty strings mark cells that carry no province name.
	 */
	private String[] provinceNames = { "辽宁省", "北京市", "天津市", "", "山东省",
			"河南省", "", "江苏省", "福建省", "", "上海市", "广东省", "香港特别行政区", "贵州省", "",
			"云南省", "西藏自治区", "", "四川省", "甘肃省", "陕西省", "", "重庆市", "湖北省", "",
			"河北省", "黑龙江省", "吉林省", "内蒙古自治区" };

	public RichmanCnMIDlet() {
		super();
		playerNames = new String[] { "孙小美", "阿土伯", "钱夫人" };
		cardNames = new String[] {
				"抢夺卡\n功能：抢夺对手的卡片\n使用范围：对手",
				"均富卡\n功能：将所有的现金平分给玩家\n使用范围：对手",
				"购地卡\n功能：强制收购别人的土地包括房子\n使用范围：走到别人的土地时",
				"免罪卡\n功能：使用此张卡片，就可免除牢狱之灾\n使用范围：坐牢时",
				"怪兽卡\n功能：将相同区块土地上的建筑物，完全的摧毁夷为平地\n使用范围：随机数决定",
				"天使卡\n功能：将相同区块土地上的建筑物，往上加盖一层\n使用范围：随机数决定",
				"睡眠卡\n功能：使对手停留在原地三会回不能动作，并丧失收租金的权利\n使用范围：任何时间",
				"现金卡\n功能：掷骰子＊10倍方式，换取得到现金\n使用范围：任何时间"
																		};
		instance = this;
	}

	/**
	 * The purchase is applied on the canvas before the board is shown again and the next turn is
	 * scheduled.
	 */
	public void nextTurn() {
		game.buyProperty();
		showBoard();
	}

	void showMessage(String message, boolean autoOK) {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "卡片介紹", message, autoOK,
						MessageForm.SHOW_CARD_TEXT));
	}

	void showChance(String message, boolean autoOK) {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "机会", message, autoOK,
						MessageForm.SHOW_CHANCE));
	}

	/**
	 * Runs the empty destroyApp, tells the platform the MIDlet is finished, then drops the static
	 * reference.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void returnToMenu() {
		game = null;
		showMenu(false);
	}

	/**
	 * Returns to the board go through here so the canvas is both shown and given a scheduleTurn
	 * call; showGameScreen only shows it.
	 */
	void showBoard() {
		Display.getDisplay(this).setCurrent(game);
		game.scheduleTurn(1000, 0);
	}

	/**
	 * cellType 0 names the province from cellId, 3 offers a hotel, and any other value offers a
	 * house. The form closes itself when buyerId, the buying seat, is non-zero.
	 */
	void showBuyDialog(int cellId, int price, int buyerId, int cellType) {
		String msg;
		if (cellType == 0) {// 买地
			msg = "您想要购买 " + provinceNames[cellId] + " 吗 ?" + "\n费用:\uFFE5"
					+ price;
		} else if (cellType == 3) {// 盖旅馆
			msg = "您想要盖旅馆吗 ?" + "\n费用:\uFFE5" + price;
		} else {// 盖房子
			msg = "您想要盖房子吗 ?" + "\n费用:\uFFE5" + price;
		}

		// The literal 3 is MessageForm.SHOW_BUY, so the form offers buy and give-up commands
		// unless it closes itself.
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "买地", msg, buyerId != 0, 3));
	}

	void showCardInfo(int cardId) {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "卡片介紹", cardNames[cardId], false,
						MessageForm.SHOW_CARD_INFO));
	}

	void showPropertyDialog(int cardId) {
		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 3, cardId));
	}

	void showGameScreen() {
		Display.getDisplay(this).setCurrent(game);
	}

	/**
	 * A type from 0 to 2 starts a new game and is passed to initCharacters; 3 or more tries to
	 * restore a save. loadGame result 2 shows the restored game. Result 0 reports that no data
	 * exists, and 1 reports that the saved game had ended. Both failure cases release the new
	 * canvas before the message. Any other result leaves the display unchanged.
	 */
	void startOrResume(int type) {
		game = new GameCanvas(this);

		if (type < 3) {// 重新开始
			game.initCharacters(type);
			Display.getDisplay(this).setCurrent(game);

		} else {// 继续游戏
			int result = game.loadGame();

			switch (result) {
			case 2:
				Display.getDisplay(this).setCurrent(game);
				break;

			case 0:
				game.release();
				game = null;
				Display.getDisplay(this).setCurrent(
						new MessageForm(this, "无任何资料", "里面无任何资料可恢复。", false,
								MessageForm.SHOW_NO_RESOURCES));
				break;
			case 1:
				game.release();
				game = null;
				Display.getDisplay(this).setCurrent(
						new MessageForm(this, "游戏结束", "您上次游戏已结束,请选择开始新游戏。",
								false, MessageForm.SHOW_NO_RESOURCES));
				break;
			}
		}

	}

	void showImageDialog(int type, Image bg, boolean autoOK) {
		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 2, type, bg,
						autoOK));
	}

	void showHelp(boolean autoOK) {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "游戏说明",
						"游戏说明\n"
								+ "按下任意键，即开始游戏。\n"
								+ "四方向滚动键\n"
								+ "上:↑ 下:↓\n"
								+ "左:←\n" + "右:→\n"
								+ "选项(左边):使用、说明或确定\n"
								+ "返回(右边):取消或离开\n" + "\n客服Email:\n"
								+ "service@mail.example\n" + "客服电话:\n"
								+ "(010)12345678", false,
						MessageForm.SHOW_HELP));
	}

	void showAbout() {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "游戏说明",
						"游戏说明\n"
								+ "按下任意键，即开始游戏。\n"
								+ "四方向滚动键\n"
								+ "上:↑ 下:↓\n"
								+ "左:←\n" + "右:→\n"
								+ "选项(左边):使用、说明或确定\n"
								+ "返回(右边):取消或离开\n" + "\n客服Email:\n"
								+ "service@mail.example\n" + "客服电话:\n"
								+ "(010)12345678", false,
						MessageForm.SHOW_ABOUT));
	}

	/**
	 * Reads the single record and maps each stored player index to a name. If the store is missing
	 * or any read fails, the built-in table 105, 155, 166 overwrites whatever was filled.
	 */
	String[][] loadScores() {
		String[][] scores = new String[3][2];
		String[] names = { "孙小美", "阿土伯", "钱夫人" };
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"RichManScore", false);
			ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(
					recordStore.getRecord(1));
			DataInputStream mDataInputStream = new DataInputStream(
					mByteArrayInputStream);
			for (int i = 0; i < 3; i++) {
				scores[i][0] = names[mDataInputStream.readInt()];
				scores[i][1] = "" + mDataInputStream.readInt();
			}
			recordStore.closeRecordStore();
			return scores;
		} catch (Exception ex) {
			// 默认成绩
			scores[0][0] = "孙小美";
			scores[0][1] = "105";
			scores[1][0] = "阿土伯";
			scores[1][1] = "155";
			scores[2][0] = "钱夫人";
			scores[2][1] = "166";
		}
		return scores;
	}

	void showScores(int currentRank) {
		// show scores
		String[][] scores = loadScores();

		// currentRank is the value returned by recordScore, handed to the card canvas in mode 0
		// together with the table.
		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 0, scores,
						currentRank));
	}

	void showScoreBoard() {
		// show scores
		String[][] scores = loadScores();

		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 0, scores));
	}

	/**
	 * Both outcomes use the auto-closing chance form, so no key press is needed.
	 */
	void showJail(boolean usePardonCard) {
		if (usePardonCard) {
			Display.getDisplay(this).setCurrent(
					new MessageForm(this, "免罪", "已使用免罪卡,不必坐牢", true,
							MessageForm.SHOW_CHANCE));
		} else {
			Display.getDisplay(this).setCurrent(
					new MessageForm(this, "坐牢", "您必须在此停留三天", true,
							MessageForm.SHOW_CHANCE));
		}
	}

	void resumeGame(int cardId) {
		Display.getDisplay(this).setCurrent(game);
		game.applyCard(cardId);
	}

	/**
	 * Appends the province names for ids, separated by ", ", and ends with a period. Two ids give
	 * msg plus "name, name.", and an empty array gives msg plus ".".
	 */
	void showPropertyList(String title, String msg, int[] ids, boolean autoOK) {
		String message = msg;
		for (int i = 0; i < ids.length; i++) {
			message = message + provinceNames[ids[i]];
			if (i != ids.length - 1) {
				message = message + ", ";
			}
		}
		message = message + ".";
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, title, message, autoOK,
						MessageForm.SHOW_CHANCE));
	}

	void showNoCards() {
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "无任何卡片", "你没有卡片可以使用", false,
						MessageForm.SHOW_RESULT));
	}

	void showCardChoice(int[] oldHandCards, int newCardId,
			Image boardCanvasImage) {
		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 1,
						oldHandCards, newCardId, boardCanvasImage));
	}

	void showCardChoiceDefault(int[] oldHandCards, Image boardCanvasImage) {
		Display.getDisplay(this).setCurrent(
				new CardCanvas(this, 1,
						oldHandCards, boardCanvasImage));
	}

	/**
	 * Shown as card text, so when it is not auto-closing, OK or BACK returns to the board.
	 */
	void showCash(int value, boolean autoOK) {
		String message = "您得到现金 \uFFE5 " + value + ".";
		showMessage(message, autoOK);
	}

	/**
	 * receiverId 0 and 1 pick the first two names; every other id picks the third. Only taxpayer
	 * seat 0 gets a continue command; other seats' notices close themselves.
	 */
	void showPayment(int value, int taxpayerId, int receiverId) {
		String message;
		String receiverName;

		if (receiverId == 0)
			receiverName = "孙小美";
		else if (receiverId == 1)
			receiverName = "阿土伯";
		else
			receiverName = "钱夫人";

		message = "付过路费给" + receiverName + " \uFFE5 " + value;
		Display.getDisplay(this).setCurrent(
				new MessageForm(this, "支付金钱", message, taxpayerId != 0,
						MessageForm.SHOW_PAYMENT));

	}

	/**
	 * A missing or unreadable menu image ends the application rather than leaving no screen.
	 */
	void showMenu(boolean autoOK) {
		Image img;
		try {
			img = Image.createImage("/res/richmant01.png");
			Display.getDisplay(this).setCurrent(
					new MenuCanvas(this, img, autoOK));
		} catch (Exception ex) {
			exitApp();
		}

	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	/**
	 * Only this launch path passes true to MenuCanvas; the other callers pass false.
	 */
	public void startApp() {
		System.gc();

		showMenu(true);
	}

	/**
	 * Inserts a finishing score into the stored best-three table and returns the new rank 1 to 3,
	 * or 0 if it does not place. Example: with 105, 155 and 166 stored, 120 fails the first test
	 * and passes the second. The method returns 2 and leaves 105, 120, 155.
	 */
	int recordScore(int player, int point) {
		int[][] scores = new int[3][2];
		int rankIndex = 0;
		// 第一步 读入当前成绩
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				// -1 marks slots that no read has filled.
				scores[i][j] = -1;
			}
		}

		RecordStore recordStore = null;
		try {
			// Opening with false fails when the store does not exist yet, and the default table is
			// used instead.
			recordStore = RecordStore.openRecordStore("RichManScore", false);
		} catch (Exception ex) {

			scores[0][0] = 0;
			scores[0][1] = 105;
			scores[1][0] = 1;
			scores[1][1] = 155;
			scores[2][0] = 2;
			scores[2][1] = 166;

		}

		try {
			if (recordStore != null) {
				ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(
						recordStore.getRecord(1));
				DataInputStream mDataInputStream = new DataInputStream(
						mByteArrayInputStream);
				for (int i = 0; i < 3; i++) {
					scores[i][0] = mDataInputStream.readInt();
					scores[i][1] = mDataInputStream.readInt();
				}
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
		}

		// The comparisons are strict, so a tie never displaces an entry. If the store opened but
		// the read failed, slots stay -1 and no non-negative point places.
		if (point < scores[0][1]) {
			scores[2][0] = scores[1][0];
			scores[2][1] = scores[1][1];
			scores[1][0] = scores[0][0];
			scores[1][1] = scores[0][1];
			scores[0][0] = player;
			scores[0][1] = point;
			rankIndex = 1;
		} else if (point < scores[1][1]) {
			scores[2][0] = scores[1][0];
			scores[2][1] = scores[1][1];
			scores[1][0] = player;
			scores[1][1] = point;
			rankIndex = 2;
		} else if (point < scores[2][1]) {
			scores[2][0] = player;
			scores[2][1] = point;
			rankIndex = 3;
		}

		byte[] data = null;

		// create record
		try {
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream mDataOutputStream = new DataOutputStream(
					mByteArrayOutputStream);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 2; j++) {
					mDataOutputStream.writeInt(scores[i][j]);
				}
			}
			data = mByteArrayOutputStream.toByteArray();
			mByteArrayOutputStream.close();
			mDataOutputStream.close();
		} catch (Exception ex) {
		}

		// write to record store
		try {
			recordStore = RecordStore.openRecordStore("RichManScore", true);

			// A fresh store gets its first record added; otherwise record 1 is overwritten,
			// keeping the table in a single record.
			if (recordStore.getNumRecords() != 1)
				recordStore.addRecord(data, 0, data.length);
			else
				recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}

		return rankIndex;

	}
}
