/*
 * Plain holder of four public string fields for one log entry.
 */
package cc.tornedex.app.json;

public class JAppLogReq {

    public String PhoneId;
    public String LogType;
    public String Message;
    public String Detail;

}
