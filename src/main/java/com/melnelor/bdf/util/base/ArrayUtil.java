/*
 * Helper for string arrays that drops repeated elements.
 */
package com.melnelor.bdf.util.base;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * 说明：数组工具类
 * 
 */
public class ArrayUtil {

	/**
	 * 去除重复元素，保留首次出现的顺序，返回新数组
	 */
	public static String[] distinct(String[] array) {
		// LinkedHashSet keeps each first occurrence in order, so {a, b, a} gives {a, b}.
		return new LinkedHashSet<>(Arrays.asList(array)).toArray(new String[0]);
	}
}
