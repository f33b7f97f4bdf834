package tech.belrovik.shuangkuai.entities;

/**
 * A payment method in the payment list; image is a drawable resource and the id picks the
 * payment channel.
 */
public class PaymentMethodEntity {
    private int id = 0;
    private String name = "";
    private int image = 0;
    /**
     * Extra text about the method; the payment screen passes null.
     */
    private String description;

    public PaymentMethodEntity(int id, String name, int image, String description) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
