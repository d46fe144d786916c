/*
 * Holds one outlet as the app keeps it locally, with defaults for every field that cloud data may
 * leave empty. OutletStore creates these entries, merges cloud records into them through
 * updateFrom, and serializes them whole with Gson. toJOutlet builds the outgoing cloud form again.
 * The stored mac uses colons and the outgoing mac uses dashes.
 */
package cc.tornedex.app.store;

import cc.tornedex.app.json.JGeoLocation;
import cc.tornedex.app.json.JOutlet;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.util.AppUtil;

public class OutletEntry extends OrderedEntry {
    public String mac;
    public String name;
    public String timeZoneName;
    public int deviceCategoryId;

    public String label;
    public String comment;

    public int sortIndex = 1;
    public String pin = "0000";
    public String firmware = "0.0";
    public double totalUsage = 0.0;
    public int estimateHours = 150;
    public int timeZoneOffset = 0;
    public String countryCode = "TW";
    public double electricityRate = 3.3;
    public double latitude = 23.470089;
    public double longitude = 120.957272;
    public double lastUsage = 0.0;

    public long createdAt=0;
    public long updatedAt=0;
    public long lastSyncAt=0;
    public long lastReadingAt=0;
    public long lastPollAt = 0;
    public long lastSeenAt = 0;

    public boolean active = true;

    public OutletEntry(){

    }

    public OutletEntry(String mac, String name, int deviceCategoryId){
        this.mac = mac;
        this.name = name;
        this.deviceCategoryId = deviceCategoryId;
    }

    /**
     * Returns the mac in dashed upper-case form, so "aa:bb" becomes "AA-BB". A null or empty mac
     * gives "" rather than throwing.
     */
    public String getMac(){
        if(mac == null || mac.equals("")) return "";
        return mac.replace(":", "-").toUpperCase();
    }

    /**
     * Overwrites the identity, time zone, pin, category and hour fields every time and stores the
     * mac in colon-separated upper case. Firmware is taken only while the local value is still the
     * default "0.0", so the first firmware received wins. Country code is taken only when it is
     * non-empty, and the rate only when it is above zero. Location is taken only when inclLocation
     * is set and the cloud record has one.
     */
    public void updateFrom(JOutletExt outlet, boolean inclLocation){
        this.mac = outlet.Mac.replace("-",":").toUpperCase();
        this.name = outlet.Name;
        this.timeZoneName = outlet.TimeZoneName;
        this.timeZoneOffset = outlet.TimeZoneOffset;
        this.pin = outlet.Pin;
        this.deviceCategoryId = outlet.DeviceCategoryId;
        this.estimateHours = outlet.EstimateHours;
        if(!AppUtil.isNullOrEmpty(outlet.Firmware) && "0.0".equals(this.firmware)){
            this.firmware = outlet.Firmware;
        }
        if(!AppUtil.isNullOrEmpty(outlet.CountryCode)){
            this.countryCode = outlet.CountryCode;
        }
        if(outlet.ElectricityRate > 0 ) {
            this.electricityRate = outlet.ElectricityRate;
        }
        if(inclLocation && outlet.Location != null){
            this.latitude = outlet.Location.Latitude;
            this.longitude = outlet.Location.Longitude;
        }
    }

    /**
     * Always sends a location, which is the local default coordinates if none were ever received.
     * The mac goes through getMac, so it leaves in dashed form.
     */
    public JOutlet toJOutlet(){
        JOutlet result = new JOutlet();
        result.Mac = getMac();
        result.Name = name;
        result.Pin = pin;
        result.TimeZoneName = timeZoneName;
        result.TimeZoneOffset = timeZoneOffset;
        result.DeviceCategoryId = deviceCategoryId;
        result.EstimateHours = estimateHours;
        // The model string is a fixed prefix followed by the firmware, so firmware "1.2" gives the
        // prefix plus "1.2".
        result.Model = "AMANI_" + firmware;
        result.Firmware = firmware;
        result.CountryCode = countryCode;
        result.ElectricityRate = this.electricityRate;

        result.Location = new JGeoLocation();
        result.Location.Latitude = latitude;
        result.Location.Longitude = longitude;

        return result;
    }

}
