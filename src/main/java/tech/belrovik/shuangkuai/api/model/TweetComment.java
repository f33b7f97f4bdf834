/*
 * Holds one comment on a circle post as a plain serializable bean: the author's id, name and
 * portrait, an optional addressee, the text and the time.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A comment on a tweet; atUserName is set when it answers another comment. createAt is in
 * seconds; getCreateAt returns 0 when it is missing.
 */
public class TweetComment implements Serializable {
	private Long id;
	private String userId;
	private String userName;
	private String portrait;
	/**
	 * When absent the getter returns null, with no empty-string default, so callers must test for
	 * null before adding a reply prefix.
	 */
	private String atUserName;
	private String content;
	/**
	 * getCreateAt turns a missing value into 0. Passed unchecked to a date formatter, that shows
	 * as the start of the epoch.
	 */
	private Long createAt;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getAtUserName() {
		return atUserName;
	}
	public void setAtUserName(String atUserName) {
		this.atUserName = atUserName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Long getCreateAt() {
		return createAt==null?(long)0:createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
}
