package cc.tornedex.app.store;

/**
 * One outlet category of res/xml/category.xml. imageRes is the drawable named by icon, resolved
 * when the categories are loaded.
 */
public class Category {
    public int id;
    public String group;
    public String name;
    public String icon;
    public int rank;
    public int defaultHours;
    public int imageRes;

    public Category(int id, String group, String name, String icon, int rank, int emh) {
        this.id = id;
        this.group = group;
        this.name = name;
        this.icon = icon;
        this.rank = rank;
        this.defaultHours = emh;
    }
}
