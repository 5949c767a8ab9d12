/*
 * Holds static tables shared by the game: a default font, text arrays for a menu, hints, story
 * pages and shop entries, and level data as layer names and numbers. All lookup is by array index,
 * and nothing here checks bounds. Any index used against these tables must therefore fit the entry
 * counts noted at each field. The array references are final except for levelIds, but the elements
 * of every array can still be changed at runtime.
 */
import javax.microedition.lcdui.Font;

public final class GameData {

    /**
     * Fetched once, when the class is first initialized, and then shared as a single Font
     * instance.
     */
    public static final Font      defaultFont       = Font.getDefaultFont();
    /**
     * Three entries in a fixed order, so valid indices run from 0 to 2.
     */
    public static final String[]  menuItems         = new String[] {
        "\u7ee7\u7eed\u6e38\u620f", "\u63a7\u5236", "\u8fd4\u56de\u83dc\u5355"
    };
    /**
     * Eight entries, with indices 0 to 7. Only their order links an index to a text, so inserting
     * an entry shifts every later index.
     */
    public static final String[]  hintTexts         = new String[] {
        "\u5594\uff01\u6211\u611f\u5230\u81ea\u5df1\u5f88\u5f3a\u58ee\uff01", "\u6211\u611f\u89c9\u4e0d\u597d\uff01", "\u55e8\uff0c\u6211\u7d2f\u4e86\uff01",
        "\u6211\u611f\u5230\u5f88\u865a\u5f31\uff01", "\u836f\u8349\uff01\u90fd\u6536\u96c6\u8d77\u6765", "\u5f39\u5f13\u88ab\u6fc0\u6d3b",
        "\u9999\u80a0\u53ef\u4ee5\u4f7f\u4f60\u6062\u590d\u4f53\u529b\uff01",
        "\u5c0f\u5fc3\uff01\u4fa6\u63a2\u730e\u72ac\u88ab\u653e\u51fa\u6765\u4e86"
    };
    /**
     * Nine entries. The fourth, fifth and seventh contain literal '|' characters inside the text.
     * These characters are part of the stored string, and nothing in this class splits on them.
     */
    public static final String[]  storyTexts        = new String[] { "\u90aa\u6076\u7684\u738b\u540e\u7ed1\u67b6\u4e86\u516c\u4e3b\uff0c\u5c06\u5979\u5173\u5728\u6c34\u6676\u68fa\u91cc\u9762\u3002\u4f60\u5c06\u626e\u6f14\u77ee\u4eba\u5c71\u59c6\u3002",
        "\u6253\u8d25\u6bcf\u4e2a\u5173\u5361\u7684\u5b88\u536b\u5e76\u8fdb\u5165\u4e0b\u4e00\u5173\u5361\uff0c\u76f4\u5230\u6551\u51fa\u516c\u4e3b\uff01", "\u5b88\u536b\u5c06\u5bf9\u5c71\u59c6\u9020\u6210\u4e25\u91cd\u7684\u4f24\u5bb3\uff0c\u5341\u5206\u5371\u9669\u3002",
        "\u4f46\u662f\u4f60\u53ef\u4ee5\u4ece\u5b88\u536b|\u7684\u4e0b\u9762\u628a\u4ed6\u4eec\u9876\u5012\uff0c|\u5e76\u6253\u8d25\u4ed6\u4eec\u3002", "\u4f60\u7ec8\u4e8e\u9047\u5230\u4ed6\u4e86\u3002|\u5982\u679c\u4f60\u8db3\u591f\u5feb\uff0c|\u5c31\u53ef\u4ee5\u7528\u6728\u677f|\u51fb\u4e2d\u4ed6\uff0c|\u628a\u4ed6\u5e72\u6389\u3002",
        "\u4e00\u65e6\u4f60\u51fb\u8d25\u4e86\u5b88\u536b\uff0c\u4ed6\u4eec\u5c31\u4f1a\u4e22\u51fa\u4e00\u4e2a\u8611\u83c7\u3002", "\u4f46\u662f\u8981\u5f53\u5fc3\uff01\u6709\u7684\u8611\u83c7\u6361\u4e86|\u4f1a\u6709\u5956\u8d4f\uff0c\u4f46\u662f\u6709\u7684\u8611\u83c7\u6361\u4e86\u4f1a\u6709\u4e0d\u597d\u7684\u526f\u4f5c\u7528\u3002",
        "\u5982\u679c\u8d85\u65f6\u4e86\uff0c\u5c31\u4f1a\u6709\u4fa6\u63a2\u730e\u72ac\u6765\u8ffd\u4f60\u3002", "\u4e0d\u8981\u7ba1\u4ed6\uff0c\u4e89\u53d6\u5b8c\u6210\u5173\u5361\u3002\u6536\u96c6\u9999\u80a0\u6765\u5f25\u8865\u6d88\u8017\u7684\u4f53\u529b\u3002" };
    /**
     * Holds 42 values, twice the 21 rows of layerNames. The array is flat, so any grouping of
     * these numbers is decided where they are read.
     */
    public static final int[]     levelPositions    =
                                                        new int[] {  208,  282,  32,  68,  224,  282,  16,  16,  16,
                                                                            36,  192,  242,  208,  282,  16,  282,  160,  282,
                                                                            176,  282,  16,  282,  16,  68,  64,  222,  320,  282,
                                                                            384,  84,  208,  68,  80,  68,  16,  228,  272,  16, 400,
                                                                            282,  56,  133 };
    /**
     * Laid out as 21 rows of six names, 126 entries in one flat array, so row r starts at index 6
     * * r. For example, the third row begins at index 12 with "botlayGreen". Every row has
     * botlayBaseset second and, fourth, a name from lvnm01 through lvnm20, with lvnm00_Gnom in the
     * last row. Rows one, two and four have only five real names and use "*" as the sixth entry,
     * which keeps every row six wide so the index arithmetic still holds.
     */
    public static final String[]  layerNames        =
                                                        new String[] {
                                                                             "botlayGreen", "botlayBaseset", "botlay01", "lvnm01", "lvnm_Baseset", "*",
                                                                             "botlayGreen", "botlayBaseset", "botlay02", "lvnm02", "lvnm_Baseset", "*",
                                                                             "botlayGreen", "botlayBaseset", "botlay01", "lvnm03", "lvnm_Geruest", "lvnm_Baseset",
                                                                             "botlayGreen", "botlayBaseset", "botlay01", "lvnm04", "lvnm_Baseset", "*",
                                                                             "botlayGreen", "botlayBaseset", "botlay02", "lvnm05", "lvnm_Geruest", "lvnm_Baseset",
                                                                             "botlayBlue", "botlayBaseset", "botlay02", "lvnm06", "lvnm_Wasser", "lvnm_Baseset",
                                                                             "botlayBlue", "botlayBaseset", "botlay02", "lvnm07", "lvnm_Wasser", "lvnm_Baseset",
                                                                             "botlayBlue", "botlayBaseset", "botlay02", "lvnm08", "lvnm_Wasser", "lvnm_Baseset",
                                                                             "botlayBlue", "botlayBaseset", "botlay02", "lvnm09", "lvnm_Geruest", "lvnm_Baseset",
                                                                             "botlayBlue", "botlayBaseset", "botlay01", "lvnm10", "lvnm_Wasser", "lvnm_Baseset",
                                                                             "botlayBrown", "botlayBaseset", "botlay02", "lvnm11", "lvnm_Wueste", "lvnm_Baseset",
                                                                             "botlayBrown", "botlayBaseset", "botlay01", "lvnm12", "lvnm_Wueste", "lvnm_Baseset",
                                                                             "botlayBrown", "botlayBaseset", "botlay01", "lvnm13", "lvnm_Wueste", "lvnm_Baseset",
                                                                             "botlayBrown", "botlayBaseset", "botlay02", "lvnm14", "lvnm_Geruest", "lvnm_Baseset",
                                                                             "botlayBrown", "botlayBaseset", "botlay01", "lvnm15", "lvnm_Wueste", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay01", "lvnm16", "lvnm_Geruest", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay01", "lvnm17", "lvnm_Nacht", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay02", "lvnm18", "lvnm_Nacht", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay01", "lvnm19", "lvnm_Nacht", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay02", "lvnm20", "lvnm_Nacht", "lvnm_Baseset",
                                                                             "botlayViolet", "botlayBaseset", "botlay00", "lvnm00_Gnom", "lvnm_LogoGnom", "lvnm_Baseset"
                                                        };
    /**
     * Four entries, each starting with its own digit from 1 to 4 and a space. The shown number is
     * part of the string rather than computed from the index, so index 0 holds the entry that
     * starts with "1".
     */
    public static final String[]  powerUpNames      = new String[] {
                                                            "1 \u589e\u52a0\u65f6\u95f4",
                                                            "2 \u654c\u4eba\u9759\u6b62",
                                                            "3 \u589e\u52a0\u751f\u547d",
                                                            "4 \u76f4\u63a5\u901a\u5173" };
    /**
     * Five bytes holding 1 to 5. Unlike the other tables, this field is not final, so the whole
     * array reference can be replaced at runtime as well as its elements.
     */
    public static byte[]          levelIds          = new byte[] { 1, 2, 3, 4,
        5                                                      };
    /**
     * Five entries, one more than powerUpNames, so an index valid here is not always valid there.
     * Index 4 exists only in this table and in itemPrices.
     */
    public static final String[]  itemDescriptions  = new String[] {
                                                            "\u65f6\u95f4\u597d\u7d27\u5f20\u554a\uff0c\u603b\u662f\u6ca1\u6709\u5145\u8db3\u7684\u65f6\u95f4\u5b8c\u6210\u4efb\u52a1\uff0c\u8bd5\u8bd5\u589e\u52a0\u65f6\u95f4\u5427\uff0c\u60a8\u5c06\u4f1a\u6709\u5145\u8db3\u7684\u65f6\u95f4\u53bb\u5b8c\u6210\u4efb\u52a1\uff0c\u6d88\u706d\u654c\u4eba\u54e6\uff0c\u589e\u52a0\u65f6\u95f460\u79d2\uff0c1.5\u5143\u3002",
                                                            "\u6e38\u620f\u592a\u96be\u4e86\uff1f\u654c\u4eba\u8dd1\u7684\u592a\u5feb\u4e86\uff1f\u8bd5\u8bd5\u654c\u4eba\u9759\u6b62\u5427\u5427\uff01\u5b83\u53ef\u4ee5\u8ba9\u5168\u90e8\u654c\u4eba\u90fd\u5904\u4e8e\u88ab\u6253\u72b6\u6001\uff0c1\u6b211.5\u5143\uff01",
                                                            "\u751f\u547d\u6570\u7528\u5149\u4e86\uff1f\uff1f\uff1f\u4e0d\u80fd\u7ee7\u7eed\u6e38\u620f\u4e86\uff1f\uff1f\u8bd5\u8bd5\u589e\u52a0\u751f\u547d\u5427\uff0c\u8ba9\u60a8\u77ac\u95f4\u589e\u52a0\u6ee1\u751f\u547d\u72b6\u6001\uff0c\u7ee7\u7eed\u6d41\u7545\u7684\u8fdb\u884c\u6e38\u620f\uff0c1.5\u5143\uff01",
                                                            "\u6e38\u620f\u592a\u96be\u4e86\uff1f\u60a8\u53ef\u4ee5\u9009\u62e9\u76f4\u63a5\u8fc7\u5173\u54e6\uff0c\u66f4\u591a\u7684\u4e50\u8da3\u90fd\u9690\u85cf\u5728\u540e\u9762\u7684\u5173\u5361\u4e2d\u54e6\uff0c\u8bd5\u8bd5\u5427\uff01\u76f4\u63a5\u901a\u8fc7\u672c\u51731.5\u5143\uff01",
                                                            "\u60f3\u8981\u7ee7\u7eed\u6311\u6218\u5417\uff1f\u540e\u9762\u7684\u5173\u5361\u66f4\u7cbe\u5f69\uff0c\u5b83\u5c06\u5e26\u7ed9\u60a8\u65e0\u7a77\u7684\u5feb\u4e50\uff0c\u8bd5\u8bd5\u5427\uff01\u5f00\u542f5\u51731.5\u5143\uff01" };
    /**
     * Five bytes, the same count as itemDescriptions, all set to 12. Being final stops
     * reassignment of the array, but not changes to a single element.
     */
    public static final byte[]    itemPrices        = new byte[] { 12, 12, 12,
        12, 12                                    };
}
