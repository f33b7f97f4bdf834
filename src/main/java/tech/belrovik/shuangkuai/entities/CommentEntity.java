package tech.belrovik.shuangkuai.entities;

/**
 * A comment on a product: who wrote it, the text and the date as shown.
 */
public class CommentEntity {
    private int id = 0;
    private String name = "";
    private String content = "";
    private String date = "";

    public CommentEntity(int id, String name, String content, String date) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
