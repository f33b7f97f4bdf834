package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A buddy or user from the contact lists, also read from the local Chat_User table. rtcKey is
 * the chat client id and firstLetter the upper-case initial of the name (TextUtil.filledData).
 * activity is true once the contact has been found in Chat_User.
 */
public class Contact implements Serializable {
	private String id; // user id
	private String name;
	private String phone;
	private String portrait;
	private String rtcKey;
	private String firstLetter;
	private boolean activity;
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
	public String getRtcKey() {
		return rtcKey;
	}
	public void setRtcKey(String rtcKey) {
		this.rtcKey = rtcKey;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public boolean isActivity() {
		return activity;
	}
	public void setActivity(boolean activity) {
		this.activity = activity;
	}
	@Override
	public String toString() {
		return "id:" + id + ",name:" + name + ",phone:" + phone + ",rtcKey:" + rtcKey
				+ ",firstLetter:" + firstLetter + ",activity:" + activity;
	}
}
