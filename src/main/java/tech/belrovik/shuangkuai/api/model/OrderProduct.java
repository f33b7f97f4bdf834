/*
 * Holds one line of a sales order as a plain serializable bean: the product id, name and image,
 * its list price, final price, shipping fee and quantity. Every getter returns the field as
 * stored, so missing values come back null.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * One product of a sales order (SalesOrder.getProducts).
 */
public class OrderProduct implements Serializable {
	private String productId;
	private String productName;
	private String imagePath;
	private Double price;
	private Double finalPrice;
	private Double shippingFee;
	/**
	 * This is a boxed Integer with no default, unlike Product.getStock, so unboxing a missing
	 * amount throws NullPointerException.
	 */
	private Integer amount;
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getFinalPrice() {
		return finalPrice;
	}
	public void setFinalPrice(Double finalPrice) {
		this.finalPrice = finalPrice;
	}
	public Double getShippingFee() {
		return shippingFee;
	}
	public void setShippingFee(Double shippingFee) {
		this.shippingFee = shippingFee;
	}
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
}
