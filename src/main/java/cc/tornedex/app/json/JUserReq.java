/*
 * Bundles a user, social account, device, outlet Mac list and password for one request.
 */
package cc.tornedex.app.json;

import java.util.List;

public class JUserReq {

    public JUser User;
    public JSocial Social;
    public JUserDevice UserDevice;
    public List<String> OutletMacAddressList;
    public String Password;
}
