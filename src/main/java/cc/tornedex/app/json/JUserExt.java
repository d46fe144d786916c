/*
 * Extends the user fields with a social account, devices, and outlets carrying schedules.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JUserExt extends JUser {
    public JSocial Social;
    public List<JUserDevice> UserDevices;
    public List<JOutletExt> Outlets;
}
