package tech.belrovik.tools;

/**
 * Intent extra keys shared by the chat notification and the chat screen.
 */
public class Constants {
    /**
     * 会话id
     */
    public static final String CONVERSATION_ID = "tech.belrovik.tools.conversation_id";
    /**
     * 对方的聊天id（rtc_key）
     */
    public static final String MEMBER_ID = "tech.belrovik.tools.member_id";
}
