package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A withdrawal of commission to a bank card. approveAt is in seconds; getApproveAt returns 0
 * when it is missing.
 */
public class CommissionLog implements Serializable {
	private String bankName;
	private String bankCard;
	private Double applMoney;
	private Long approveAt;
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	public Double getApplMoney() {
		return applMoney;
	}
	public void setApplMoney(Double applMoney) {
		this.applMoney = applMoney;
	}
	public Long getApproveAt() {
		return approveAt==null?(long)0:approveAt;
	}
	public void setApproveAt(Long approveAt) {
		this.approveAt = approveAt;
	}
}
