package com.torbedor.shejianmall.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CountTime {

	/**
	 * Minutes since start, floored and then plus 1; e.g. 90 s ago gives "2". Unparseable input
	 * gives "1". Z expects an offset like +0800.
	 */
	public static String getMin(String start) {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		long fen = 0L;
		try {
			Date begin = format.parse(start);
			Date end = new Date(System.currentTimeMillis());

			fen = end.getTime() - begin.getTime();// 得到两者的毫秒数
		} catch (Exception e) {
		}
		return (fen / (60 * 1000) + 1) + "";

	}

	/**
	 * Minutes left until start plus duration, floored, plus 1, never below "0"; e.g. 10 min 30 s
	 * left gives "11". Unparseable input gives "1".
	 */
	public static String getMin(String start, int duration) {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		long fen = 0L;
		try {
			Date begin = format.parse(start);
			Date end = new Date(System.currentTimeMillis());

			fen = begin.getTime() + duration * 60 * 1000
					- end.getTime();// 得到两者的毫秒数
		} catch (Exception e) {
		}
		// Division truncates toward zero, so up to one minute past the deadline still shows 1.
		fen = fen / (60 * 1000) + 1;
		return fen > 0 ? fen + "" : "0";

	}

    /**
     * The date is formatted in the device's default time zone, so it can differ from the zone in
     * the input. A time in another form is given back as it came.
     */
    public static String getDay(String time){
        Date d1=null;
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try{
            d1=d.parse(time);
        }catch (ParseException e){
            e.printStackTrace();
            return time;
        }

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String returnStr = f.format(d1);

        return returnStr;
    }

    /**
     * Formatted in the device's default time zone, and a time in another form given back, like
     * getDay.
     */
    public static String getTime(String time){
        Date d1=null;
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try{
            d1=d.parse(time);
        }catch (ParseException e){
            e.printStackTrace();
            return time;
        }

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String returnStr = f.format(d1);

        return returnStr;
    }
}
