// Stand-in for the platform's array helpers.
package com.fr.stable;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/** The length of any array; 0 for null. */
	public static int getLength(Object array) {
		return array == null ? 0 : Array.getLength(array);
	}

	public static <T> T[] add(T[] array, T element) {
		if (array == null) {
			T[] one = (T[]) Array.newInstance(element == null ? Object.class : element.getClass(), 1);
			one[0] = element;
			return one;
		}
		T[] res = Arrays.copyOf(array, array.length + 1);
		res[array.length] = element;
		return res;
	}
}
