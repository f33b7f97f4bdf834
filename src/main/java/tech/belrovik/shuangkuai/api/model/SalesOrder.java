/*
 * Holds a sales order and its product lines as a plain serializable bean for the order screens.
 * Only getStatus supplies a default. Every other getter returns the stored box, so an unpaid or
 * unsent order gives null pay and send times, and callers must check for null before formatting
 * them. toString gives a one-line summary that reports the product list only by its size.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A sales order. Times are in seconds; payTime and sendTime stay null until the order is paid or
 * sent. status indexes R.array.order_management_page_list; getStatus returns 0 when it is missing.
 */
public class SalesOrder implements Serializable {
	private String id;
	private String sn; // 订单号
	/**
	 * A missing status reads 0 through getStatus, so an order without a status lands on the first
	 * entry of R.array.order_management_page_list.
	 */
	private Integer status;
	private Long createAt;
	private Long payTime;
	private Long sendTime;
	/**
	 * Like the money fields below, this is boxed with no default, so unboxing a missing value
	 * throws NullPointerException.
	 */
	private Integer sumAmount;
	private Double sumPrice;
	private Double shippingFee;
	/**
	 * payMoney and realPayMoney are separate fields, and nothing here relates them to sumPrice or
	 * shippingFee. Any total must be taken exactly as it was set.
	 */
	private Double payMoney;
	private Double realPayMoney;
	private Double sumCommission;
	private String buyerName;
	private String buyerPhone;
	private String buyerAddress;
	private String comCode; // 快递公司
	private String shippingCode; // 快递单号
	/**
	 * May be null; toString reports 0 products for a null list and for an empty list alike.
	 */
	private List<OrderProduct> products;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public Integer getStatus() {
		return status==null?0:status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
	public Long getPayTime() {
		return payTime;
	}
	public void setPayTime(Long payTime) {
		this.payTime = payTime;
	}
	public Long getSendTime() {
		return sendTime;
	}
	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}
	public Integer getSumAmount() {
		return sumAmount;
	}
	public void setSumAmount(Integer sumAmount) {
		this.sumAmount = sumAmount;
	}
	public Double getSumPrice() {
		return sumPrice;
	}
	public void setSumPrice(Double sumPrice) {
		this.sumPrice = sumPrice;
	}
	public Double getShippingFee() {
		return shippingFee;
	}
	public void setShippingFee(Double shippingFee) {
		this.shippingFee = shippingFee;
	}
	public Double getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}
	public Double getRealPayMoney() {
		return realPayMoney;
	}
	public void setRealPayMoney(Double realPayMoney) {
		this.realPayMoney = realPayMoney;
	}
	public Double getSumCommission() {
		return sumCommission;
	}
	public void setSumCommission(Double sumCommission) {
		this.sumCommission = sumCommission;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	public String getBuyerPhone() {
		return buyerPhone;
	}
	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}
	public String getBuyerAddress() {
		return buyerAddress;
	}
	public void setBuyerAddress(String buyerAddress) {
		this.buyerAddress = buyerAddress;
	}
	public String getComCode() {
		return comCode;
	}
	public void setComCode(String comCode) {
		this.comCode = comCode;
	}
	public String getShippingCode() {
		return shippingCode;
	}
	public void setShippingCode(String shippingCode) {
		this.shippingCode = shippingCode;
	}
	public List<OrderProduct> getProducts() {
		return products;
	}
	public void setProducts(List<OrderProduct> products) {
		this.products = products;
	}
	@Override
	public String toString() {
		// Leaves out the buyer's phone and address and the courier fields, and prints products as
		// a count, so a two-item order shows products:2. Nulls print as null, except products,
		// where null prints 0.
		return "id:" + id + ",sn:" + sn + ",status:" + status + ",createAt:" + createAt
				+ ",payTime:" + payTime + ",sendTime:" + sendTime + ",sumAmount:" + sumAmount
				+ ",sumPrice:" + sumPrice + ",shippingFee:" + shippingFee + ",payMoney:" + payMoney
				+ ",realPayMoney:" + realPayMoney + ",sumCommission:" + sumCommission
				+ ",buyerName:" + buyerName + ",products:" + (products == null ? 0 : products.size());
	}
}
