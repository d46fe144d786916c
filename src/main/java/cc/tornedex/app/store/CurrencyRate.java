/*
 * One bill-rate entry parsed from XML. The empty constructor leaves every field at its Java
 * default.
 */
package cc.tornedex.app.store;

public class CurrencyRate {
	public String countryName;
	public String countryCode;
	public double rate;
	public String symbol;
	public String unit;

	public CurrencyRate() {
	}

	public CurrencyRate(String _countryName, String _countryCode, double _rate, String _symbol, String _unit) {
		countryName = _countryName;
		countryCode = _countryCode;
		rate = _rate;
		symbol = _symbol;
		unit = _unit;
	}
}
