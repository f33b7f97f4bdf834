/*
 * Serializable holder for one commission record: a serial number string, two Integer fields
 * createAt and dealTime, a Double commission amount, and year and month stored as strings. Every
 * getter returns its field as stored, so unset fields come back null.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

public class Commission implements Serializable{
	private String sn;
	private Integer createAt;
	private Integer dealTime;
	private Double commission;
	private String year;
	private String month;
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public Integer getCreateAt() {
		return createAt;
	}
	public void setCreateAt(Integer createAt) {
		this.createAt = createAt;
	}
	public Integer getDealTime() {
		return dealTime;
	}
	public void setDealTime(Integer dealTime) {
		this.dealTime = dealTime;
	}
	public Double getCommission() {
		return commission;
	}
	public void setCommission(Double commission) {
		this.commission = commission;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
}
