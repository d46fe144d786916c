/*
 * Plain holder of one insight: value, type and two dates, all strings.
 */
package cc.tornedex.app.json;

public class JOutletInsight {

    public String InsightValue;
    public String InsightType;
    public String CreatedDate;
    public String UpdatedDate;

}
