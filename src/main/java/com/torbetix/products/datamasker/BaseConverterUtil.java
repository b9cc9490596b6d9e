/*
 * Turns an int into base-62 text, putting a minus sign in front of negative values.
 */
package com.torbetix.products.datamasker;

/**
 * Writes numbers in base 62, digits 0-9, then A-Z, then a-z.
 */
public class BaseConverterUtil {
	static final String BASE62_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	public static String toBase62(int value) {
		// The value is widened to long so that Math.abs of the smallest int stays positive. For
		// 125: 125 % 62 gives digit 1, then 125 / 62 leaves 2, which gives digit 2; reversing "12"
		// gives "21".
		long rest = Math.abs((long) value);
		StringBuilder digits = new StringBuilder();
		do {
			digits.append(BASE62_DIGITS.charAt((int) (rest % 62)));
			rest = rest / 62;
		} while (rest > 0);
		if (value < 0) {
			digits.append('-');
		}
		return digits.reverse().toString();
	}
}
