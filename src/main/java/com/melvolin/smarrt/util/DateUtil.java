/*
 * Formats the current time and converts date strings from one SimpleDateFormat pattern to another,
 * building new formatters on each call.
 */
package com.melvolin.smarrt.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String currentTimestamp() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	public static String reformatDate(String dateTime, String inputFormat,
			String outputFormat) {
		String displayValue = "";
		try {
			SimpleDateFormat inFormat = new SimpleDateFormat(inputFormat);
			Date myDate = inFormat.parse(dateTime);

			SimpleDateFormat newFormat = new SimpleDateFormat(outputFormat);
			displayValue = newFormat.format(myDate);
		} catch (Exception e) {
			Logger.debug("TAG", String.valueOf(e));
			displayValue = "";
		}
		return displayValue;
	}
}
