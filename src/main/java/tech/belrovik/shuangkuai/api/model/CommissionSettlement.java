/*
 * Serializable model of a user's commission totals with two overlapping sets of fields: snake_case
 * ones (user_id and the current, month, today and yesterday commissions) and camelCase ones
 * (userId, lastSumCommission, sumApplMoney0/1, sumCommission, sumPrice). The getters of the five
 * camelCase Double sums turn a null field into 0.0, so callers can do arithmetic without null
 * checks. The snake_case Double getters return the raw value and can yield null.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

public class CommissionSettlement implements Serializable{
	private String user_id;
	private Double current_commission;
	private Double month_commission;
	private Double today_commission;
	private Double yesterday_commission;
	private Double lastSumCommission;
	private String userId;
	private Double sumApplMoney0;
	private Double sumApplMoney1;
	private Double sumCommission;
	private Double sumPrice;
	public Double getLastSumCommission() {
		// A value that was never set reads as 0.0, so callers cannot tell a missing total from a
		// real total of 0.
		return lastSumCommission==null?(double)0:lastSumCommission;
	}
	public void setLastSumCommission(Double lastSumCommission) {
		this.lastSumCommission = lastSumCommission;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Double getSumApplMoney0() {
		return sumApplMoney0==null?(double)0:sumApplMoney0;
	}
	public void setSumApplMoney0(Double sumApplMoney0) {
		this.sumApplMoney0 = sumApplMoney0;
	}
	public Double getSumApplMoney1() {
		return sumApplMoney1==null?(double)0:sumApplMoney1;
	}
	public void setSumApplMoney1(Double sumApplMoney1) {
		this.sumApplMoney1 = sumApplMoney1;
	}
	public Double getSumCommission() {
		return sumCommission==null?(double)0:sumCommission;
	}
	public void setSumCommission(Double sumCommission) {
		this.sumCommission = sumCommission;
	}
	public Double getSumPrice() {
		return sumPrice==null?(double)0:sumPrice;
	}
	public void setSumPrice(Double sumPrice) {
		this.sumPrice = sumPrice;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public Double getCurrent_commission() {
		// There is no default here, so a missing current_commission comes back null, and unboxing
		// it into a double throws NullPointerException.
		return current_commission;
	}
	public void setCurrent_commission(Double current_commission) {
		this.current_commission = current_commission;
	}
	public Double getMonth_commission() {
		return month_commission;
	}
	public void setMonth_commission(Double month_commission) {
		this.month_commission = month_commission;
	}
	public Double getToday_commission() {
		return today_commission;
	}
	public void setToday_commission(Double today_commission) {
		this.today_commission = today_commission;
	}
	public Double getYesterday_commission() {
		return yesterday_commission;
	}
	public void setYesterday_commission(Double yesterday_commission) {
		this.yesterday_commission = yesterday_commission;
	}
}
