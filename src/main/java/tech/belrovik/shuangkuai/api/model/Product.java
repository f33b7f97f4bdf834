/*
 * Holds a product as a plain serializable bean shared by the list and detail screens. Only stock
 * and isReturnCommit get a 0 default through their getters. price, finalPrice, commission,
 * shippingFee and sales come back null when absent, so any arithmetic on them needs a null check
 * first.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A product from the product lists or the product detail. imagePath is the text of a JSON
 * array of image URLs. getStock and getIsReturnCommit return 0 when the value is missing.
 */
public class Product implements Serializable {
	private String id;
	private String name;
	/**
	 * The getter returns this text unparsed, so callers must read it as a JSON array before they
	 * can load any single image.
	 */
	private String imagePath;
	private String descr; // HTML
	private Double price;
	private Double finalPrice;
	private Double commission;
	private Double shippingFee;
	/**
	 * Through getStock a missing stock reads 0, so it cannot be told apart from a product that is
	 * sold out.
	 */
	private Integer stock;
	private Integer sales;
	/**
	 * getIsReturnCommit maps null to 0, so an absent value and an explicit 0 look the same to
	 * callers.
	 */
	private Integer isReturnCommit;
	private String companyName;
	private String companyLogoPath;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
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
	public Double getShippingFee() {
		return shippingFee;
	}
	public void setShippingFee(Double shippingFee) {
		this.shippingFee = shippingFee;
	}
	public Integer getStock() {
		return stock==null?0:stock;
	}
	public void setStock(Integer stock) {
		this.stock = stock;
	}
	/**
	 * Unlike stock, sales has no default and may come back null.
	 */
	public Integer getSales() {
		return sales;
	}
	public void setSales(Integer sales) {
		this.sales = sales;
	}
	public Integer getIsReturnCommit() {
		return isReturnCommit==null?0:isReturnCommit;
	}
	public void setIsReturnCommit(Integer isReturnCommit) {
		this.isReturnCommit = isReturnCommit;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyLogoPath() {
		return companyLogoPath;
	}
	public void setCompanyLogoPath(String companyLogoPath) {
		this.companyLogoPath = companyLogoPath;
	}
}
