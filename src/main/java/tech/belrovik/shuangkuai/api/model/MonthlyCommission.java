/*
 * Plain holder for a monthly commission summary: two Double totals and a list of SalesOrder items.
 * It does not implement Serializable, and its getters return fields unchanged, so any of them can
 * be null.
 */
package tech.belrovik.shuangkuai.api.model;

import java.util.List;

public class MonthlyCommission {
	private Double lastSumCommission;// 以往提成
	private Double sumCommission;// 本月提成
	private List<SalesOrder> list; // 贡献订单

	public Double getLastSumCommission() {
		return lastSumCommission;
	}

	public void setLastSumCommission(Double lastSumCommission) {
		this.lastSumCommission = lastSumCommission;
	}

	public Double getSumCommission() {
		return sumCommission;
	}

	public void setSumCommission(Double sumCommission) {
		this.sumCommission = sumCommission;
	}

	public List<SalesOrder> getList() {
		return list;
	}

	public void setList(List<SalesOrder> list) {
		this.list = list;
	}
}
