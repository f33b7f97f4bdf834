package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A company news item. title and content are HTML, imagePaths is one image URL and createAt is
 * in seconds; getCreateAt returns 0 when it is missing.
 */
public class News implements Serializable {
	private String id;
	private String title;
	private String content;
	private String imagePaths;
	private Long createAt;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImagePaths() {
		return imagePaths;
	}
	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}
	public Long getCreateAt() {
		return createAt==null?(long)0:createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
}
