/*
 * Formats the current time as a year-month-day, hour-minute-second string using Hutool's date
 * formatter.
 */
package com.dramevik.openapi.util;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

public class DateUtils {

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeStamp() {
        return DateUtil.format(new Date(), TIMESTAMP_FORMAT);
    }
}
