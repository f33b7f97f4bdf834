/*
 * Serializable order record with id, payer account, user, money, count, status and time fields.
 * Most getters map null to zero (0.0 for Double, 0 for Integer), so a record built from partial
 * data still reads as numbers. id, payAccount, userId, userName and masterOrderSn are returned as
 * stored and can be null.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

public class OrderMaster implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String payAccount;
	private String userId;
	private String userName;
	private Double price;
	private Double payMoney;
	private Integer amount;
	private Integer status;
	private Integer payTime;
	private Integer createAt;
	/**
	 * Long rather than Integer, so order numbers above 2,147,483,647 still fit.
	 */
	private Long masterOrderSn;
	private Double payedMoney;

	public Double getPayedMoney() {
		return payedMoney==null?(double) 0:payedMoney;
	}

	public void setPayedMoney(Double payedMoney) {
		this.payedMoney = payedMoney;
	}

	public Long getMasterOrderSn() {
		return masterOrderSn;
	}

	public void setMasterOrderSn(Long masterOrderSn) {
		this.masterOrderSn = masterOrderSn;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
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

	public Double getPrice() {
		return price==null?(double)0:price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getAmount() {
		return amount==null?0:amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Double getPayMoney() {
		return payMoney==null?(double)0:payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public Integer getStatus() {
		// A missing status reads as 0, so callers cannot tell an unset status from a real status
		// 0.
		return status==null?0:status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPayTime() {
		return payTime==null?0:payTime;
	}

	public void setPayTime(Integer payTime) {
		this.payTime = payTime;
	}

	public Integer getCreateAt() {
		return createAt==null?0:createAt;
	}

	public void setCreateAt(Integer createAt) {
		this.createAt = createAt;
	}
}
