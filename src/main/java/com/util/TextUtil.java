package com.util;

/**
 * Writes a whole number as decimal digits into a char buffer, so per-frame text needs no new
 * strings.
 */
public class TextUtil {

	/**
	 * The number of chars the value takes, its minus sign included.
	 */
	public static int stringSize(int value) {
		long x = Math.abs((long) value);
		int size = value < 0 ? 2 : 1;
		while (x >= 10) {
			x /= 10;
			size++;
		}
		return size;
	}

	/**
	 * Fills buf[0..size) with the digits of value, size as given by stringSize.
	 */
	public static void getChars(int value, int size, char[] buf) {
		long x = Math.abs((long) value);
		for (int i = size - 1; i >= 0; i--) {
			buf[i] = (char) ('0' + x % 10);
			x /= 10;
		}
		if (value < 0)
			buf[0] = '-';
	}
}
