package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A bank card bound to the user: the card number (bankCard) and its bank.
 */
public class BankCard implements Serializable {
	private String bankCard;
	private String bankName;
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
