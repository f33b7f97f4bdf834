package tech.belrovik.tools;

import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tech.belrovik.shuangkuai.api.model.Contact;

/**
 * 文字工具：字号、HTML 文字、联系人首字母
 */
public class TextUtil {

    /**
     * GB2312 area-position codes ((high byte - 160) * 100 + (low byte - 160)) at which each pinyin
     * initial starts. The level-1 characters (codes 1601 to 5589) are sorted by pinyin, so the
     * initial of such a character is the letter of the last bound not above its code.
     */
    private static final int[] GB2312_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] GB2312_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 首字母无法确定时的分组
     */
    private static final String OTHER_LETTER = "#";

    /**
     * 以 px 为单位设置字号；v 不是 TextView（含 Button、EditText）时什么也不做
     */
    public static void setTextSize(View v, float px) {
        if (v instanceof TextView) {
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /**
     * Joins coloured pieces. Each pair is {text, colour}, for example {"合计:", "#000000"} and
     * {"￥12.5", "#c40d26"}. The text is HTML, so entities such as {@code &nbsp;} work.
     */
    public static Spanned getHtmlText(String[]... pairs) {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (pair == null || pair.length == 0) {
                continue;
            }
            String text = pair[0] == null ? "" : pair[0];
            if (pair.length > 1 && pair[1] != null) {
                sb.append("<font color=\"").append(pair[1]).append("\">").append(text).append("</font>");
            } else {
                sb.append(text);
            }
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Turns plain text into HTML that Html.fromHtml shows as written: {@code & < >} are escaped,
     * spaces become {@code &nbsp;} (so "姓  名" keeps both spaces) and line breaks become
     * {@code <br/>}. Null becomes "".
     */
    public static String changeText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case ' ':
                    sb.append("&nbsp;");
                    break;
                case '\n':
                    sb.append("<br/>");
                    break;
                case '\r':
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Wraps an HTML fragment (a product description) in a page for WebView.loadData: UTF-8, the
     * device width, and images scaled down to fit. Null gives an empty page.
     */
    public static String getHtmlData(String body) {
        return "<html><head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/>"
                + "<style>img{max-width:100%;height:auto;}body{margin:0;padding:0;word-wrap:break-word;}</style>"
                + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }

    /**
     * Sets each contact's firstLetter to the upper-case initial of its name: the letter itself for
     * a Latin letter, the pinyin initial for a common Chinese character (GB2312 level 1, e.g. "张"
     * gives "Z"), and "#" for anything else. The list is then sorted by letter with "#" last, so
     * contacts with the same letter are next to each other; the order inside a letter is kept.
     */
    public static void filledData(List<Contact> list) {
        if (list == null) {
            return;
        }
        for (Contact contact : list) {
            contact.setFirstLetter(getFirstLetter(contact.getName()));
        }
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                String l = lhs.getFirstLetter();
                String r = rhs.getFirstLetter();
                if (l.equals(r)) {
                    return 0;
                } else if (OTHER_LETTER.equals(l)) {
                    return 1;
                } else if (OTHER_LETTER.equals(r)) {
                    return -1;
                }
                return l.compareTo(r);
            }
        });
    }

    /**
     * 名字的大写首字母，取不到时为 "#"
     */
    static String getFirstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return OTHER_LETTER;
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xFF) - 160) * 100 + ((bytes[1] & 0xFF) - 160);
                for (int i = GB2312_LETTERS.length - 1; i >= 0; i--) {
                    if (code >= GB2312_BOUNDS[i] && code < GB2312_BOUNDS[i + 1]) {
                        return String.valueOf(GB2312_LETTERS[i]);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return OTHER_LETTER;
    }
}
