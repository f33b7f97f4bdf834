package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A company activity. title is HTML and imagePaths the text of a JSON array of image URLs.
 * startTime and endTime are in seconds and may be null.
 */
public class Activity implements Serializable {
	private String id;
	private String name;
	private String title;
	private String imagePaths;
	private Integer peoples;
	private Long startTime;
	private Long endTime;
	private List<ActivityDetail> products; // 活动商品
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImagePaths() {
		return imagePaths;
	}
	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}
	public Integer getPeoples() {
		return peoples;
	}
	public void setPeoples(Integer peoples) {
		this.peoples = peoples;
	}
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public List<ActivityDetail> getProducts() {
		return products;
	}
	public void setProducts(List<ActivityDetail> products) {
		this.products = products;
	}
}
