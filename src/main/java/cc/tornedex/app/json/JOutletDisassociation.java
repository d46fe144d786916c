/*
 * Plain holder of a device id and an email, both strings.
 */
package cc.tornedex.app.json;

public class JOutletDisassociation {
    public String DeviceId;
    public String Email;
}
