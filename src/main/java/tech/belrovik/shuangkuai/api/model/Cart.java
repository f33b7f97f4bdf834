package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A row of the shopping cart. imagePath is the text of a JSON array of image URLs; select says
 * whether the row is ticked for the order. The amount, price and shipping fee getters return 0 when
 * the value is missing.
 */
public class Cart implements Serializable {
	private String id; // cart row id
	private String productId;
	private String productName;
	private String imagePath;
	private Double productPrice;
	private Double productFinalPrice;
	private Double shippingFee;
	private Integer amount;
	private boolean select;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public Double getProductPrice() {
		return productPrice;
	}
	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}
	public Double getProductFinalPrice() {
		return productFinalPrice==null?(double)0:productFinalPrice;
	}
	public void setProductFinalPrice(Double productFinalPrice) {
		this.productFinalPrice = productFinalPrice;
	}
	public Double getShippingFee() {
		return shippingFee==null?(double)0:shippingFee;
	}
	public void setShippingFee(Double shippingFee) {
		this.shippingFee = shippingFee;
	}
	public Integer getAmount() {
		return amount==null?0:amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
