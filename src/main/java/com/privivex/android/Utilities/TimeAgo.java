package com.privivex.android.Utilities;

import android.annotation.SuppressLint;

import java.util.Date;

/**
 * This method can be use to show last sync time of ticket
 * 
 */
@SuppressLint("DefaultLocale")
public class TimeAgo
{
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	/**
	 * 86,400,000 still fits in an int.
	 */
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	/**
	 * This method will contain 2 type of argument(date or current time)
	 * 
	 * @param date
	 * @return
	 */
	public static String getTimeAgo(Date date)
	{
		if (date != null)
		{
			return setTimeAgo(date.getTime());
		} else
		{
			// A null date is measured from now, which gives "just now".
			return setTimeAgo(System.currentTimeMillis());
		}
	}

	public static String setTimeAgo(long time)
	{
		// Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = System.currentTimeMillis();
		// Future or non-positive times give null.
		if (time > now || time <= 0) {
			return null;
		}

		final long diff = now - time;
		if (diff < MINUTE_MILLIS)
		{
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS)
		{
			return "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS)
		{
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS)
		{
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS)
		{
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS)
		{
			return "yesterday";
		} else
		{
			return diff / DAY_MILLIS + " days ago";
		}
	}
}
