/*
 * Holds one post of the circle as a plain serializable bean covering the author, text, place,
 * images, counters and repost link. Only createAt, upvotes and isUpvote default to 0 through their
 * getters. comments, reposts, type and status come back null when missing, so any count shown on
 * screen needs its own null check.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the circle. datas holds the image URLs; a repost has repostFromId and the original's
 * text in repostFrom. isUpvote is 1 when the signed-in user liked it. createAt is in seconds. getCreateAt,
 * getUpvotes and getIsUpvote return 0 when the value is missing.
 */
public class Tweet implements Serializable {
	private Long id;
	private String userId;
	private String userName;
	private String portrait;
	private String content;
	private String address;
	/**
	 * Returned as stored, so callers must handle null as well as an empty list.
	 */
	private List<String> datas;
	private Long createAt;
	private Integer upvotes;
	/**
	 * Through getIsUpvote a missing flag reads 0, the same as not liked, so a like toggle that
	 * starts from null begins as unliked.
	 */
	private Integer isUpvote;
	private Integer comments;
	private Integer reposts;
	private Long repostFromId;
	/**
	 * This is a plain String, not a nested Tweet, so the reposted post's author, images and
	 * counters are not available from here.
	 */
	private String repostFrom;
	/**
	 * type and status have no default, and this class gives no meaning to any of their values.
	 */
	private Integer type;
	private Integer status;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public List<String> getDatas() {
		return datas;
	}
	public void setDatas(List<String> datas) {
		this.datas = datas;
	}
	public Long getCreateAt() {
		return createAt==null?(long)0:createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
	public Integer getUpvotes() {
		return upvotes==null?0:upvotes;
	}
	public void setUpvotes(Integer upvotes) {
		this.upvotes = upvotes;
	}
	public Integer getIsUpvote() {
		return isUpvote==null?0:isUpvote;
	}
	public void setIsUpvote(Integer isUpvote) {
		this.isUpvote = isUpvote;
	}
	public Integer getComments() {
		return comments;
	}
	public void setComments(Integer comments) {
		this.comments = comments;
	}
	public Integer getReposts() {
		return reposts;
	}
	public void setReposts(Integer reposts) {
		this.reposts = reposts;
	}
	public Long getRepostFromId() {
		return repostFromId;
	}
	public void setRepostFromId(Long repostFromId) {
		this.repostFromId = repostFromId;
	}
	public String getRepostFrom() {
		return repostFrom;
	}
	public void setRepostFrom(String repostFrom) {
		this.repostFrom = repostFrom;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
