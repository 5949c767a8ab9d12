/*
 * Holds the game's fixed text and lookup tables as static fields, along with one shared small
 * plain system font. The story lines and the status text are the only fields that are not final
 * and have no value in their declaration.
 */
import javax.microedition.lcdui.Font;

/**
 * 本类用于存储游戏相关文本，以字符串数组的形式规范化管理
 */
public final class GameText {

	public final static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/* 游戏菜单选项 */
	public final static String[] menuOptions = {"继续游戏", "控制", "返回菜单"};
	/* 剧情文本，由 text.txt 载入 */
	public static String[] messages;
	/**
	 * Has no initial value, so it stays null until some code assigns it.
	 */
	public static String statusText;

	/* 游戏中显示的提示文本 */
	public final static String[] bannerTexts = {
			"喔!我感到自己很", "强壮!", "我感觉不好!",
			"嗨，我累了!", "我感到很虚弱！", "药草!都收集起来",
			"弹弓被激活", "香肠可以使你", "恢复体力!",
			"小心!侦探猎犬", "被放出来了"
	}; 

	/**
	 * Forty-two values, written fourteen rows of three.
	 */
	public final static int[] spawnPoints = {
			232, 343, 56,
			103, 245, 343,
			40, 23,	16,
			71, 216, 327,
			232, 327, 16,
			327, 184, 343,
			200, 327, 16,
			343, 24, 103,
			88, 263, 344,
			343, 408, 119,
			232, 103, 104,
			103, 16, 263,
			296, 16, 440,
			343, 56, 133
	};

	/**
	 * Four entries; index 0 holds "*" rather than an "lvnm_" name.
	 */
	public final static String[] mapNames = {"*", "lvnm_Wasser", "lvnm_Wueste", "lvnm_Nacht"};

	public final static String[] shopItems = {
			"1 增加时间", "2 敌人静止", "3 增加生命", "4 直接通关"
	};

	/**
	 * Five entries, the same number as itemDescriptions and smsSuffixes.
	 */
	public static byte[] shopItemIds = {1, 2, 3, 4, 5};

	/**
	 * The first four entries follow shopItems 1 to 4. The fifth has no matching shopItems
	 * entry.
	 */
	public final static String[] itemDescriptions = {
			"时间好紧张啊，总是没有充足的时间完成任务，试试增加时间吧，您将会有充足的时间去完成任务，消灭敌人哦，增加时间60秒，1.5元。",
			"游戏太难了？敌人跑的太快了？试试敌人静止吧吧！它可以让全部敌人都处于被打状态，1次1.5元！",
			"生命数用光了？？？不能继续游戏了？？试试增加生命吧，让您瞬间增加满生命状态，继续流畅的进行游戏，1.5元！",
			"游戏太难了？您可以选择直接过关哦，更多的乐趣都隐藏在后面的关卡中哦，试试吧！直接通过本关1.5元！",
			"想要继续挑战吗？后面的关卡更精彩，它将带给您无穷的快乐，试试吧！开启5关1.5元！"	
		};

	/**
	 * Five entries, one for each shopItemIds entry, and every one is 12.
	 */
	public final static byte[] smsSuffixes = {12, 12, 12, 12, 12};
}
