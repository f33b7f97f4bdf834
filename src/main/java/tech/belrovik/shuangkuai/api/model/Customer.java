package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A customer kept in the local Customer table. level and status index the filter arrays;
 * createAt and comment_at are in milliseconds here. phone may hold several numbers separated by ",".
 * getLevel and getStatus return 0 when the value is missing.
 */
public class Customer implements Serializable {
	private String id;
	private String name; // 简称
	private String fullname;
	private String cno;
	private Integer level;
	private Integer status;
	private String address;
	private String phone;
	private String intro;
	private String website;
	private String comment; // last log
	private Long createAt;
	private Long comment_at;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public Integer getLevel() {
		return level==null?0:level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getStatus() {
		return status==null?0:status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
	public Long getComment_at() {
		return comment_at;
	}
	public void setComment_at(Long comment_at) {
		this.comment_at = comment_at;
	}
}
