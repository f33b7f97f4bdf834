/*
 * Holds a bank card record: an int id, name, card_id, an int image and an int card_type, each with
 * a getter and a setter.
 */
package tech.belrovik.shuangkuai.entities;

public class BankCardEntity {
    private int id = 0;
    /**
     * The constructor does not set this, so it stays 0 until setCardType is called.
     */
    private int card_type = 0;
    /**
     * Strings start empty, but the constructor stores whatever it is given, null included.
     */
    private String name = "";
    private String card_id = "";
    private int image = 0;

    public BankCardEntity(int id, String name, String card_id, int image) {
        this.id = id;
        this.name = name;
        this.card_id = card_id;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardId() {
        return card_id;
    }

    public void setCardId(String card_id) {
        this.card_id = card_id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getCardType() {
        return card_type;
    }

    public void setCardType(int card_type) {
        this.card_type = card_type;
    }
}
