/*
 * Plain holder of an outlet's raw usage: watt and voltage readings per minute, hour and week, all
 * kept as strings.
 */
package cc.tornedex.app.json;

public class JOutletUsageRawReq {

    public String Mac;
    public String PhoneId;
    public String MarkerTime;

    public String MinuteWatt;
    public String MinuteVoltage;
    public String HourWatt;
    public String HourVoltage;
    public String WeekWatt;
    public String WeekVoltage;

}
