package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * One item of a storage template. type is 0 product, 1 activity or 2 coupon; getType returns 0
 * when it is missing.
 */
public class FavoritesDetail implements Serializable {
	private String itemId;
	private Integer type;
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public Integer getType() {
		return type==null?0:type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
