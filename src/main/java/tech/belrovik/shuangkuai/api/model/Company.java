/*
 * A serializable bean for a company: its id, name, description, logo path, follower count and
 * whether the signed-in user follows it. The follow flag has two setters, one taking a boolean and
 * one taking an int.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A company. isFollow says whether the signed-in user follows it.
 */
public class Company implements Serializable {
	private String id;
	private String name;
	private String descr;
	private String logoPath;
	/**
	 * Boxed and returned as stored, so this is null when the count is missing.
	 */
	private Integer followers;
	private boolean isFollow;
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
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	public Integer getFollowers() {
		return followers;
	}
	public void setFollowers(Integer followers) {
		this.followers = followers;
	}
	public boolean getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}
	/**
	 * The detail screen toggles the flag as a number (1 follows).
	 */
	public void setIsFollow(int isFollow) {
		// Any non-zero value means followed: 1 and -1 both give true, and 0 gives false.
		this.isFollow = isFollow != 0;
	}
}
