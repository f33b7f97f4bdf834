/*
 * Holds one node of a two-level category tree: a top category's id and name plus its
 * sub-categories.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product category with its sub-categories.
 */
public class ProductCategories implements Serializable {
	private String id;
	private String name;
	/**
	 * Returned as stored with no empty-list default, so it may be null.
	 */
	private List<ProductCategoriesDetail> list;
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
	public List<ProductCategoriesDetail> getList() {
		return list;
	}
	public void setList(List<ProductCategoriesDetail> list) {
		this.list = list;
	}
}
