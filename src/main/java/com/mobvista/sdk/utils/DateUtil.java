/*
 * Gives epoch seconds as text by keeping ten millisecond digits.
 */
package com.mobvista.sdk.utils;

public class DateUtil {
	
	public static String getTime(){
		return String.valueOf(System.currentTimeMillis()).substring(0, 10);
		
	}
	

}
