package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A home page banner: the image and the page that a tap opens.
 */
public class Ad implements Serializable {
	private String imagePath;
	private String link;
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
