/*
 * Plain holder pairing a country code with its currency and electricity rate.
 */
package cc.tornedex.app.json;

public class JBillRate {

    public String CountryCode;
    public String CurrencySymbol;
    public double ElectricityRate;
    public String CurrencyUnit;
    public String CountryName;

}
