package com.pelvania.changxiba.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * "/Date(1400000000000)/" gives that many ms since the epoch; any other text is read as
	 * "yyyy-MM-dd HH:mm:ss", and text of neither form gives null.
	 */
	public static Date getDate(String date) {
		if (date.startsWith("/Date(")) {
			return new Date(Long.parseLong(date.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1")));
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
