package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A company coupon, or a shared coupon code with its coupon's details. type is 0 cash (money),
 * 1 discount (depositRate) or 2 exchange; status below 1 means the code can still be used. Times are in
 * seconds. The time, type and status getters return 0 when the value is missing.
 */
public class Coupon implements Serializable {
	private String id;
	private String code; // shared code
	private String name;
	private String descr; // HTML
	private String companyName;
	private String companyImage;
	private Integer type;
	private Double money;
	private Double depositRate;
	private Long startTime;
	private Long endTime;
	private Integer status;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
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
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyImage() {
		return companyImage;
	}
	public void setCompanyImage(String companyImage) {
		this.companyImage = companyImage;
	}
	public Integer getType() {
		return type==null?0:type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public Double getDepositRate() {
		return depositRate;
	}
	public void setDepositRate(Double depositRate) {
		this.depositRate = depositRate;
	}
	public Long getStartTime() {
		return startTime==null?(long)0:startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime==null?(long)0:endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public Integer getStatus() {
		return status==null?0:status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
