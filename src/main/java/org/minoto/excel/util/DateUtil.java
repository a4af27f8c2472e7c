package org.minoto.excel.util;

import java.util.TimeZone;

/**
 * Date helpers
 */
public class DateUtil {
    /**
     * The default time zone's offset from UTC in milliseconds
     */
    public static final int tz = TimeZone.getDefault().getRawOffset();

    private DateUtil() { }
}
