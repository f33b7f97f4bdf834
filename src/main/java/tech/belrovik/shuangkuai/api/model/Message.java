/*
 * Holds one conversation's latest message as a plain serializable bean, filled field by field from
 * either the local tables or the chat server and read back by the message lists. No getter
 * supplies a default, so unset object fields read as null, while the two long timestamps read as
 * 0. Status and direction use the chat SDK's own AVIMMessage enums rather than numeric codes.
 */
package tech.belrovik.shuangkuai.api.model;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.io.Serializable;
import java.util.List;

/**
 * The latest message of a conversation, as the message lists show it. content is the message's
 * JSON text. timestamp is as its source gives it: seconds from the local tables, milliseconds from
 * the chat server.
 */
public class Message implements Serializable {
	private String conversationId;
	private String name;
	private String portrait;
	private String content;
	private String from;
	private String messageId;
	/**
	 * This is a primitive long, so a message built without a time reads 0 rather than null. Two
	 * messages can only be compared once both values are known to be in the same unit.
	 */
	private long timestamp;
	/**
	 * This is also primitive, so it reads 0 until it is set.
	 */
	private long receiptTimestamp;
	/**
	 * Java serialization of a Message only succeeds when this holds a serializable List
	 * implementation, such as ArrayList, or null.
	 */
	private List<String> members;
	private AVIMMessage.AVIMMessageStatus status;
	private AVIMMessage.AVIMMessageIOType ioType;
	public String getConversationId() {
		return conversationId;
	}
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public long getReceiptTimestamp() {
		return receiptTimestamp;
	}
	public void setReceiptTimestamp(long receiptTimestamp) {
		this.receiptTimestamp = receiptTimestamp;
	}
	public List<String> getMembers() {
		return members;
	}
	public void setMembers(List<String> members) {
		this.members = members;
	}
	public AVIMMessage.AVIMMessageStatus getStatus() {
		return status;
	}
	public void setStatus(AVIMMessage.AVIMMessageStatus status) {
		this.status = status;
	}
	public AVIMMessage.AVIMMessageIOType getIoType() {
		return ioType;
	}
	public void setIoType(AVIMMessage.AVIMMessageIOType ioType) {
		this.ioType = ioType;
	}
	@Override
	public String toString() {
		// Prints every field except portrait and receiptTimestamp, with content placed last. Null
		// fields print as the text null.
		return "conversationId:" + conversationId + ",name:" + name + ",from:" + from
				+ ",messageId:" + messageId + ",timestamp:" + timestamp + ",members:" + members
				+ ",status:" + status + ",ioType:" + ioType + ",content:" + content;
	}
}
