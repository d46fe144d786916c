/*
 * Extends the outlet fields with lists of its linked users and user devices.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JOutletLinkedInfo extends JOutlet {
    public List<JUser> Users;
    public List<JUserDevice> UserDevices;
}
