/*
 * Plain holder for a device category: id, name, image link, description and sort order.
 */
package cc.tornedex.app.json;

public class JDeviceCategory {

    public int Id;
    public String Name;
    public String ImageUrl;
    public String Description;
    public int Order;

}
