/*
 * A plain holder for a labelled integer code with an enabled flag that starts false and an extra
 * string that starts as "0"; callers read and write its public fields directly.
 */
package cc.tornedex.app.store;

public class DeviceOption {
    public DeviceOption(){}
    public DeviceOption(String label, int code){
        this.label = label;
        this.code = code;
    }
    public DeviceOption(String label, int code, boolean enabled, String extra){
        this.label = label;
        this.code = code;
        this.enabled = enabled;
        this.extra = extra;
    }

    public String label;
    public int code;
    public boolean enabled = false;
    public String extra = "0";
}
