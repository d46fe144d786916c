/*
 * Plain holder of six string fields for a social account, including a token.
 */
package cc.tornedex.app.json;

public class JSocial {
    public String Email;
    public String UserName;
    public String Provider;
    public String ProviderId;
    public String FullName;
    public String Token;
}
