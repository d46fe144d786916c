/*
 * Plain holder of a latitude and longitude pair as doubles.
 */
package cc.tornedex.app.json;

public class JGeoLocation {

    public double Latitude;
    public double Longitude;

}
