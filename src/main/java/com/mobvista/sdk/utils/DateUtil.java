package com.mobvista.sdk.utils;

public class DateUtil {
	
	public static String getTime(){
		long currentTime = System.currentTimeMillis();
		String time = new StringBuilder(String.valueOf(currentTime)).substring(0, 10);
		return time;
		
	}
	

}
