/*
 * Holds an activity's id, title and drawable id for display. The constructor sets all three, and
 * there are no setters.
 */
package tech.belrovik.shuangkuai.entities;

/**
 * An activity for display; image is a drawable resource.
 */
public class ActivityEntity {
    private int id = 0;
    /**
     * The constructor always overwrites this default, so a null argument leaves title null.
     */
    private String title = "";
    private int image = 0;

    public ActivityEntity(int id, String title, int image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
