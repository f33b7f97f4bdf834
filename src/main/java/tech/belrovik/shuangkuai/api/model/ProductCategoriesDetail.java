/*
 * Holds a sub-category's id and name; it has no children of its own.
 */
package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A sub-category of ProductCategories.
 */
public class ProductCategoriesDetail implements Serializable {
	private String id;
	private String name;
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
}
