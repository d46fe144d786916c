package cc.tornedex.app.json;

// this is what we expect from the phone, to associate a phone directly to a device
public class JOutletReq {

    /**
     * UserEmail is a separate field and is not tied to User.Email.
     */
    public JOutlet Outlet;
    public JUser User;
    public JUserDevice UserDevice;
    public String UserEmail;

}
