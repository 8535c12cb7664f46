/*
 * Supplies the current moment as a new Date.
 */
package com.melnelor.bdf.util.base;

import java.util.Date;

/**
 * 说明：日期工具类
 * 
 */
public class DateUtil {

	/**
	 * 当前时间
	 */
	public static Date now() {
		return new Date();
	}
}
