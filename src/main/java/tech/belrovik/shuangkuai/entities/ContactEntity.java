/*
 * Contact model whose natural order groups contacts by firstLetter, putting "@" ahead of every
 * other letter and "#" after every other letter.
 */
package tech.belrovik.shuangkuai.entities;

public class ContactEntity implements Comparable<ContactEntity> {
    private String name;
    private String firstLetter;
    private String image;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * 它会根据首字母进行排序
     */
    @Override
    public int compareTo(ContactEntity another) {
        // Equal letters compare as 0, so contacts sharing a letter keep no order among themselves.
        // Example: "@" against "A" gives -1, "#" against "A" gives 1, and "B" against "C" falls
        // through to String.compareTo. A null firstLetter can throw NullPointerException.
        if (getFirstLetter().equals(another.getFirstLetter())) {
            return 0;
        } else if (getFirstLetter().equals("@")
                || another.getFirstLetter().equals("#")) {
            return -1;
        } else if (getFirstLetter().equals("#")
                || another.getFirstLetter().equals("@")) {
            return 1;
        } else {
            return getFirstLetter().compareTo(another.getFirstLetter());
        }
    }

    @Override
    public String toString() {
        return "name:" + name + ",firstLetter:" + firstLetter;
    }
}
