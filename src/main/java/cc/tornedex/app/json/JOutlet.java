/*
 * Plain holder describing one outlet: identity, time zone, hardware, rate, location, estimate
 * hours and category.
 */
package cc.tornedex.app.json;

public class JOutlet {
    public String Name;
    public String Mac;
    public String Pin;

    public String TimeZoneName;
    public int TimeZoneOffset;

    public String Model;
    public String Firmware;

    public String CountryCode;
    public double ElectricityRate;

    public JGeoLocation Location;

    public int EstimateHours;

    /**
     * Kept beside DeviceCategory; nothing here keeps the two in agreement.
     */
    public int DeviceCategoryId;
    public JDeviceCategory DeviceCategory;
}
