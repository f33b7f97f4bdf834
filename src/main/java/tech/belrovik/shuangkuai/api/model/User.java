package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * The signed-in user (BelrovikSKApplication.user) or another user's profile or ranking entry.
 * userid and id are separate fields with the same value; rtcKey is the chat client id.
 * getGender and getRelation return 0 when the value is missing.
 */
public class User implements Serializable {
	private String id;
	private String userid;
	private String rtcKey;
	private String name;
	private String phone;
	private String portrait;
	private Integer gender; // 0 未知, 1 男, 2 女
	private String intro;
	private String address;
	private String companyId;
	private String companyName;
	private String induTag; // 行业
	private Integer relation; // 0: not a buddy of the signed-in user
	private Double sumMoney; // 销售额, for the rankings
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRtcKey() {
		return rtcKey;
	}
	public void setRtcKey(String rtcKey) {
		this.rtcKey = rtcKey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public Integer getGender() {
		return gender==null?0:gender;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getInduTag() {
		return induTag;
	}
	public void setInduTag(String induTag) {
		this.induTag = induTag;
	}
	public Integer getRelation() {
		return relation==null?0:relation;
	}
	public void setRelation(Integer relation) {
		this.relation = relation;
	}
	public Double getSumMoney() {
		return sumMoney;
	}
	public void setSumMoney(Double sumMoney) {
		this.sumMoney = sumMoney;
	}
}
