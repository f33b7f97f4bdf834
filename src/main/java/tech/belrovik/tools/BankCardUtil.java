package tech.belrovik.tools;

/**
 * 银行卡号工具
 */
public class BankCardUtil {

    /**
     * Card-number prefixes (BIN) of the major banks, each followed by the bank's name. The first
     * matching prefix wins.
     */
    private static final String[][] BINS = {
            {"622202", "中国工商银行"}, {"622208", "中国工商银行"}, {"621226", "中国工商银行"},
            {"621558", "中国工商银行"}, {"622230", "中国工商银行"}, {"620200", "中国工商银行"},
            {"621700", "中国建设银行"}, {"622700", "中国建设银行"}, {"436742", "中国建设银行"},
            {"622280", "中国建设银行"},
            {"622848", "中国农业银行"}, {"622845", "中国农业银行"}, {"622846", "中国农业银行"},
            {"621660", "中国银行"}, {"621661", "中国银行"}, {"456351", "中国银行"}, {"601382", "中国银行"},
            {"621483", "招商银行"}, {"621485", "招商银行"}, {"621486", "招商银行"}, {"622588", "招商银行"},
            {"622580", "招商银行"},
            {"622260", "交通银行"}, {"622262", "交通银行"}, {"601428", "交通银行"},
            {"621799", "中国邮政储蓄银行"}, {"622188", "中国邮政储蓄银行"}, {"621098", "中国邮政储蓄银行"},
            {"622622", "中国民生银行"},
            {"622908", "兴业银行"}, {"622909", "兴业银行"},
            {"622660", "中国光大银行"}, {"622666", "中国光大银行"},
            {"622155", "平安银行"}, {"622156", "平安银行"}, {"622157", "平安银行"},
            {"622690", "中信银行"}, {"622691", "中信银行"}, {"622692", "中信银行"},
            {"622521", "浦发银行"}, {"622522", "浦发银行"}, {"622523", "浦发银行"},
    };

    /**
     * 未识别的卡
     */
    private static final String OTHER_BANK = "其他银行";

    /**
     * True when the number, with any spaces removed, has 16 to 19 digits and passes the Luhn check.
     * For example "4111 1111 1111 1111" passes and "4111111111111112" fails.
     */
    public static boolean checkBankCard(String cardNo) {
        String card = clean(cardNo);
        if (card.length() < 16 || card.length() > 19 || !card.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // From the last digit leftwards, every second digit is doubled, and 9 is taken off any
        // doubled value above 9. The total must be a multiple of 10.
        for (int i = card.length() - 1; i >= 0; i--) {
            int d = card.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * 按卡号前缀取开户行名，不认识的前缀返回“其他银行”
     */
    public static String getBankName(String cardNo) {
        String card = clean(cardNo);
        for (String[] bin : BINS) {
            if (card.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return OTHER_BANK;
    }

    /**
     * Shows only the last four digits, for example "6222020200112233445" becomes
     * "**** **** **** 3445". A number of four digits or fewer is returned unchanged and null
     * becomes "".
     */
    public static String maskBankCard(String cardNo) {
        String card = clean(cardNo);
        if (card.length() <= 4) {
            return card;
        }
        return "**** **** **** " + card.substring(card.length() - 4);
    }

    private static String clean(String cardNo) {
        return cardNo == null ? "" : cardNo.replaceAll("\\s", "");
    }
}
