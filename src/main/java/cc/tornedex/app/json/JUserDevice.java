/*
 * Plain holder of eight string fields describing one device and its app and system versions.
 */
package cc.tornedex.app.json;

public class JUserDevice {
    public String DeviceId;
    public String AppVersion;
    public String SystemVersion;
    public String Model;
    public String Brand;
    public String Number;           // phone number
    public String IMEI;
    public String ModelVersion;
}
