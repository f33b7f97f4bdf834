/*
 * Stand-in for LeanCloud IM's AVIMMessage: a chat message as the in-process chat server (see
 * ImServer) stores and hands it out. Timestamps are in milliseconds.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent, AVIMMessageStatusFailed
    }

    public enum AVIMMessageIOType {
        AVIMMessageIOTypeIn, AVIMMessageIOTypeOut
    }

    private String content;
    private String conversationId;
    private String from;
    private String messageId;
    private long timestamp;
    private long receiptTimestamp;
    private AVIMMessageStatus messageStatus = AVIMMessageStatus.AVIMMessageStatusNone;
    private AVIMMessageIOType messageIOType = AVIMMessageIOType.AVIMMessageIOTypeOut;

    public AVIMMessage() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 0: no receipt was asked for.
     */
    public long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return messageStatus;
    }

    void setMessageStatus(AVIMMessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public AVIMMessageIOType getMessageIOType() {
        return messageIOType;
    }

    public void setMessageIOType(AVIMMessageIOType messageIOType) {
        this.messageIOType = messageIOType;
    }

    /**
     * A copy of the same class, so that the server's history and each reader get their own object.
     * Typed messages rebuild their fields from the content.
     */
    AVIMMessage copy() {
        AVIMMessage m;
        try {
            m = getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a public no-arg constructor", e);
        }
        m.setContent(getContent());
        m.conversationId = conversationId;
        m.from = from;
        m.messageId = messageId;
        m.timestamp = timestamp;
        m.receiptTimestamp = receiptTimestamp;
        m.messageStatus = messageStatus;
        m.messageIOType = messageIOType;
        return m;
    }
}
