package cc.tornedex.app.store;

/**
 * An outlet found by the Bluetooth search.
 */
public class FoundDevice {
    public String name;
    public String version;
    public String mac;

    public FoundDevice(String name, String version, String mac) {
        this.name = name;
        this.version = version;
        this.mac = mac;
    }
}
