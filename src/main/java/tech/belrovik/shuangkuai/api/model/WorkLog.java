package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A work log (销售日志) kept in the local work_log table, or a sign-in from the server (address).
 * objectId is the customer or schedule the log belongs to. createAt is in seconds; getType and
 * getCreateAt return 0 when the value is missing.
 */
public class WorkLog implements Serializable {
	private String id;
	private String title;
	private String content;
	private String userId;
	private String objectId;
	private String address;
	private Integer type;
	private Long createAt;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Integer getType() {
		return type==null?0:type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Long getCreateAt() {
		return createAt==null?(long)0:createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
}
