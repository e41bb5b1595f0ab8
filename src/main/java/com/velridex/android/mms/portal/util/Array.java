/*
 * Copies a slice of an int array into a new array.
 */
package com.velridex.android.mms.portal.util;

public class Array {

	/**
	 * 复制数组中 [from, to) 的部分
	 */
	public static int[] copyOfRange(int[] original, int from, int to) {
		// from must not exceed to: from 2 and to 5 give a length-3 copy of original[2..4]. A
		// negative length throws NegativeArraySizeException, and a to beyond original's length
		// makes arraycopy throw.
		int[] copy = new int[to - from];
		System.arraycopy(original, from, copy, 0, copy.length);
		return copy;
	}
}
