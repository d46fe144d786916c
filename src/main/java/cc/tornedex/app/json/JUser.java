/*
 * Plain holder of a user's email, full name and time zone name and offset.
 */
package cc.tornedex.app.json;

public class JUser {
    public String Email;
    public String FullName;
    public String TimeZoneName;
    public int TimeZoneOffset;
}
