/*
 * Generic reply: a message string plus a result of any Object type.
 */
package cc.tornedex.app.json;

public class ReturnMessage {
    public String Message;
    public Object Result;
}
