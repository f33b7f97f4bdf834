package tech.belrovik.shuangkuai.entities;

/**
 * A contact from the phone's address book. state picks the row's button: 0 invite, 1 add,
 * 2 and 3 none.
 */
public class PhoneContact {
    private int id = 0;
    private String name = "";
    private String number = "";
    private int state = 0;

    public PhoneContact(int id, String name, String number, int state) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getState() {
        return state;
    }
}
