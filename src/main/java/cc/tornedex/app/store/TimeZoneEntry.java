package cc.tornedex.app.store;

/**
 * One time zone of res/xml/timezones.xml. id is the Java zone id, msid the Windows one that
 * OutletEntry.timeZoneName holds, offset is in minutes from UTC and country lists ISO codes.
 */
public class TimeZoneEntry {
    public String id;
    public String msid;
    public String name;
    public String country;
    public int offset;
    public String localName;

    public TimeZoneEntry(String id, String msid, String name, String country, int offset, String localName) {
        this.id = id;
        this.msid = msid;
        this.name = name;
        this.country = country;
        this.offset = offset;
        this.localName = localName;
    }
}
