package com.talriren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

    /**
     * Chart label for a date: "2016-08-01" or "2016-08-01 10:20:30" gives "08-01". Text that is no
     * date comes back as it is.
     */
    public static String stringToString(String date) {
        try {
            // parse reads only the leading date and ignores the rest. Formatters are made per call
            // because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
