package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A storage template (柜台) with the number of products, activities and coupons in it. type 1 marks
 * the one in use; select is the check box state on screen. The count getters return 0 when the value is
 * missing.
 */
public class Favorites implements Serializable {
	private String id;
	private String name;
	private Integer type;
	private Integer products;
	private Integer activitys;
	private Integer coupons;
	private boolean select;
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
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getProducts() {
		return products==null?0:products;
	}
	public void setProducts(Integer products) {
		this.products = products;
	}
	public Integer getActivitys() {
		return activitys==null?0:activitys;
	}
	public void setActivitys(Integer activitys) {
		this.activitys = activitys;
	}
	public Integer getCoupons() {
		return coupons==null?0:coupons;
	}
	public void setCoupons(Integer coupons) {
		this.coupons = coupons;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
