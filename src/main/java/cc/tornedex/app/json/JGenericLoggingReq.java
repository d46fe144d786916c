/*
 * Plain holder of seven string fields; times and values stay unparsed strings.
 */
package cc.tornedex.app.json;

public class JGenericLoggingReq {

    public String DeviceId;
    public String Email;
    public String DataType;
    public String LogType;
    public String LogTime;
    public String Mac;
    public String DataExtraValue;

}
