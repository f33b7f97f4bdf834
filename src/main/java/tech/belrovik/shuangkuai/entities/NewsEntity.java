/*
 * Holds a news item's id, title, text and drawable id for display. The constructor sets all four
 * and there are no setters, so an instance never changes.
 */
package tech.belrovik.shuangkuai.entities;

/**
 * A news item for display; image is a drawable resource.
 */
public class NewsEntity {
    private int id = 0;
    private String title = "";
    private String content = "";
    private int image = 0;

    public NewsEntity(int id, String title, String content, int image) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getImage() {
        return image;
    }
}
