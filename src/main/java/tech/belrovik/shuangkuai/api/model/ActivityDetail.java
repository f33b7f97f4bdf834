/*
 * A serializable bean for one product of an activity: its id, name, image path, price, final price
 * and commission, each read and written through plain accessors with no defaults.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * One product of an activity (Activity.getProducts).
 */
public class ActivityDetail implements Serializable {
	private String itemId; // product id
	private String itemName;
	private String imagePath;
	/**
	 * Unlike Cart's price getters, these Double getters return the stored value as is, so a
	 * missing price or commission comes back as null.
	 */
	private Double price;
	private Double finalPrice;
	private Double commission;
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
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
	public Double getCommission() {
		return commission;
	}
	public void setCommission(Double commission) {
		this.commission = commission;
	}
}
