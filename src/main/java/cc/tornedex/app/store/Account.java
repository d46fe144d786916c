package cc.tornedex.app.store;

/**
 * The app's settings and the signed-in user, saved as JSON by OutletStore. A fresh Account is a
 * first launch: English, not logged in, cloud sync and notifications on.
 */
public class Account {
    public boolean loggedIn = false;
    public String name = "";
    public String email = "";
    public String avatarPath = "";
    public String accessToken = "";
    public String providerId = "";

    public String localeCode = "en_US";
    public boolean localeSet = false;
    public boolean syncRequired = false;
    public boolean is24Hour = false;

    public boolean cloudSync = true;
    public boolean notifyEnabled = true;
    /** The rotating id of the upload notification, 1001 to 1500. */
    public int syncCount = 1001;

    public Account() {
    }
}
