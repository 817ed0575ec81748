/*
 * Inserts thousands separators into the integer part of a decimal string, leaving a leading minus
 * sign and the fraction untouched.
 */
package unnamed;

/**
 * Amounts with thousands separators: "1234567.50" gives "1,234,567.50".
 */
public class MoneyFormatter {

	public static String formatAmount(String amount) {
		int dot = amount.indexOf('.');
		String whole = dot < 0 ? amount : amount.substring(0, dot);
		String rest = dot < 0 ? "" : amount.substring(dot);
		int start = whole.startsWith("-") ? 1 : 0;
		StringBuilder sb = new StringBuilder(whole);
		// Inserting from the right keeps the lower indices valid; for "-1234567" (length 8) commas
		// go in at 5 then 2, giving "-1,234,567", and start stops a comma right after the sign.
		for (int i = whole.length() - 3; i > start; i -= 3) {
			sb.insert(i, ',');
		}
		return sb + rest;
	}
}
