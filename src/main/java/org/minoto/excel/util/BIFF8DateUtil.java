/*
 * Converts spreadsheet serial dates and 64-bit tick counts to Java date and time types, and back.
 * Tick values count 100-nanosecond units since 1601-01-01. toLocalDateTime and toLocalTime split
 * off the sub-second part and the time of day. doLocalDate turns a day count into year, month and
 * day using an estimated year, the cumulative daysOfYear table and two month tables.
 * toDateTimeValue walks the same tables in reverse, while toAoutTimestamp handles serial day
 * numbers counted from 1899-12-30.
 */
package org.minoto.excel.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;

import org.minoto.excel.reader.UncheckedTypeException;

public class BIFF8DateUtil {
    private BIFF8DateUtil() { }

    /**
     * The epoch day of 1899-12-30 is -25569; ~ turns it into 25568, plus 1 gives 25569.
     */
    private static final int DAYS_1899_TO_1970 = ~(int) LocalDate.of(1899, 12, 30).toEpochDay() + 1;
    /**
     * Ticks per second, since one tick is 100 nanoseconds.
     */
    private static final int base_nano = 10000000;
    private static final int base_year = 1601;
    /**
     * Last year reached through daysOfYear directly; later years are handled by stepping back one
     * year at a time.
     */
    private static final int max_range_year = 2056;
    private static final int leap_year = 366;
    private static final int common_year = 365;

    public static Timestamp toAoutTimestamp(double d) {
        // Values below about 25570.00001 are rejected, so n - 25569 below is at least 1.
        if (d - DAYS_1899_TO_1970 < 1.00001) {
            throw new UncheckedTypeException("ConstantNumber " + d + " can't convert to java.util.Date");
        }
        int n = (int) d; // whole days
        // Fractions of a second are dropped. Example: d = 25570.5 gives n 25570 and m 43200, so
        // 86400 + 43200 = 129600 epoch seconds before the DateUtil.tz shift.
        int m = (int) ((d - n) * 86400); // seconds of the day
        return Timestamp.from(Instant.ofEpochSecond((n - DAYS_1899_TO_1970) * (long) 86400 + m).minusMillis(DateUtil.tz));
    }

    /**
     * Gregorian rule with one more case: a year divisible by 400 is leap only if it is not also
     * divisible by 3200. Example: 2000 is leap and 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0)
            || (year % 400 == 0 && year % 3200 != 0);
    }

    /**
     * Cumulative day counts at the end of each month for common and leap years, where index 0 is
     * the end of January.
     */
    private static final int[] month_table = {31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};
    private static final int[] leap_month_table = {31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};

    /**
     * Splits ticks into the 100 ns fraction, seconds, minutes and whole hours. The hours divided
     * by 24 give the day count for doLocalDate, which drops the fraction. Example: 36000000000
     * ticks is 3600 seconds, giving 01:00 on day 0, which is 1601-01-01.
     */
    public static LocalDateTime toLocalDateTime(long time) {
        int frac = (int) (time % base_nano);
        long t = time / base_nano;
        int sec = (int) (t % 60);

        long t1 = t / 60;
        int min = (int) (t1 % 60);

        t = t1 / 60;
        int hour = (int) t % 24;

        return LocalDateTime.of(doLocalDate((int) t / 24D), LocalTime.of(hour, min, sec, frac * 100));
    }

    public static Timestamp toTimestamp(long time) {
        return Timestamp.valueOf(toLocalDateTime(time));
    }

    public static LocalDate toLocalDate(long time) {
        // 86400E+7 is the number of ticks per day, 86400 seconds times 10^7.
        return doLocalDate(time / 86400E+7D);
    }

    /**
     * t counts days since 1601-01-01, and its fraction is ignored. n estimates whole elapsed years
     * by dividing by an average year length. Near a year boundary this can be off by one, and the
     * checks after the table lookup correct it.
     */
    private static LocalDate doLocalDate(double t) {
        int t4 = (int) t;
        int n = (int) (t / 365.242222D);
        int year = base_year + n;
        if (year > max_range_year) { // adjust
            int _year = year, m = _year - max_range_year;
            n -= m;
            while (m-- > 0) t4 -= isLeapYear(--_year) ? leap_year : common_year;
        }
        // daysOfYear[n - 1] holds the days through the end of year 1601 + n - 1, so t4 becomes the
        // 0-based day of the year; n of 0 needs no subtraction.
        if (n >= 1) {
            t4 -= daysOfYear[n - 1];
        } else if (n < 0) {
            throw new RuntimeException("Time is earlier than 1601-Jan-01 00:00:00.");
        }

        boolean isLeapYear = isLeapYear(year);
        // If the estimate was one year low, t4 still spans a whole year, so it moves to the next
        // year; a leap year with t4 365 stays, since that is December 31. If the estimate was
        // high, t4 is negative, so it steps back one year and adds that year's length.
        if (t4 >= common_year) {
            if (isLeapYear && t4 == leap_year) {
                t4 -= leap_year;
                year++;
            } else if (!isLeapYear) {
                t4 -= common_year;
                year++;
            }
            isLeapYear = isLeapYear(year);
        } else if (t4 < 0) {
            t4 += isLeapYear ? leap_year : common_year;
            year--;
        }
        // month
        int[] monthTable = isLeapYear ? leap_month_table : month_table;
        // An exact hit means t4 equals the days through 0-based month m, so the date is the first
        // of the following month. A miss gives the insertion point, which is the 0-based month.
        // Example: in a common year t4 59 matches index 1, so t4 becomes 0 and m becomes 2, giving
        // March 1. Another: t4 40 gives insertion point 1, and 40 - 31 = 9, giving February 10.
        int m = Arrays.binarySearch(monthTable, t4);
        if (m < 0) {
            m = ~m;
            if (m >= 1) t4 -= monthTable[m - 1];
        } else {
            t4 -= monthTable[m++];
        }

        int month = m + 1, day = (t4) + 1;

        return LocalDate.of(year, month, day);
    }

    public static LocalTime toLocalTime(long time) {
        // Same split as toLocalDateTime; whole days are dropped by the % 24.
        int frac = (int) (time % base_nano);
        long t = time / base_nano;
        int sec = (int) (t % 60);

        long t1 = t / 60;
        int min = (int) (t1 % 60);

        t = t1 / 60;
        int hour = (int) t % 24;

        // frac is in units of 100 nanoseconds
        return LocalTime.of(hour, min, sec, frac * 100);
    }

    public static Time toTime(long time) {
        return Time.valueOf(toLocalTime(time));
    }

    public static Date toDate(long time) {
        return toTimestamp(time);
    }

    public static long toDateTimeValue(Timestamp ts) {
        return toDateTimeValue(ts.toLocalDateTime());
    }

    public static long toDateTimeValue(Date date) {
        return toDateTimeValue(new Timestamp(date.getTime()));
    }

    /**
     * Inverse of doLocalDate plus the time split. day and month are 0-based, so month > 1 means
     * March or later, where a leap year adds its February 29. Years past max_range_year are added
     * one by one as year steps down, and then daysOfYear covers every year from 1601 up to the
     * year before. Example: 1602-03-01T00:00 gives 59 + 365 = 424 days, so 424 * 86400 * 10^7
     * ticks.
     */
    public static long toDateTimeValue(LocalDateTime ldt) {
        int day = ldt.getDayOfMonth() - 1, month = ldt.getMonthValue() - 1, year = ldt.getYear();
        if (year < base_year) {
            throw new RuntimeException("Time is earlier than 1601-Jan-01 00:00:00.");
        }
        long t0 = day;
        if (month > 1 && isLeapYear(year)) t0++;

        if (month > 0) t0 += month_table[month - 1];
        if (year > max_range_year) { // adjust
            int delta = year - max_range_year;
            while (delta-- > 0) t0 += isLeapYear(--year) ? leap_year : common_year;
        }
        if ((year -= base_year) > 0) t0 += daysOfYear[year - 1];

        // The nano part is truncated to whole 100-nanosecond ticks.
        return (((t0 * 24 + ldt.getHour()) * 60 + ldt.getMinute()) * 60 + ldt.getSecond())
            * base_nano
            + ldt.getNano() / 100;
    }

    // Accumulated days since 1601-01-01 at the end of each year
    private static final int[] daysOfYear = {
        365,  730, 1095, 1461, 1826, 2191, 2556, 2922, 3287, 3652, 4017, 4383, 4748, 5113, 5478, 5844,
        6209, 6574, 6939, 7305, 7670, 8035, 8400, 8766, 9131, 9496, 9861, 10227, 10592, 10957, 11322, 11688,
        12053, 12418, 12783, 13149, 13514, 13879, 14244, 14610, 14975, 15340, 15705, 16071, 16436, 16801, 17166, 17532,
        17897, 18262, 18627, 18993, 19358, 19723, 20088, 20454, 20819, 21184, 21549, 21915, 22280, 22645, 23010, 23376,
        23741, 24106, 24471, 24837, 25202, 25567, 25932, 26298, 26663, 27028, 27393, 27759, 28124, 28489, 28854, 29220,
        29585, 29950, 30315, 30681, 31046, 31411, 31776, 32142, 32507, 32872, 33237, 33603, 33968, 34333, 34698, 35064,
        35429, 35794, 36159, 36524, 36889, 37254, 37619, 37985, 38350, 38715, 39080, 39446, 39811, 40176, 40541, 40907,
        41272, 41637, 42002, 42368, 42733, 43098, 43463, 43829, 44194, 44559, 44924, 45290, 45655, 46020, 46385, 46751,
        47116, 47481, 47846, 48212, 48577, 48942, 49307, 49673, 50038, 50403, 50768, 51134, 51499, 51864, 52229, 52595,
        52960, 53325, 53690, 54056, 54421, 54786, 55151, 55517, 55882, 56247, 56612, 56978, 57343, 57708, 58073, 58439,
        58804, 59169, 59534, 59900, 60265, 60630, 60995, 61361, 61726, 62091, 62456, 62822, 63187, 63552, 63917, 64283,
        64648, 65013, 65378, 65744, 66109, 66474, 66839, 67205, 67570, 67935, 68300, 68666, 69031, 69396, 69761, 70127,
        70492, 70857, 71222, 71588, 71953, 72318, 72683, 73048, 73413, 73778, 74143, 74509, 74874, 75239, 75604, 75970,
        76335, 76700, 77065, 77431, 77796, 78161, 78526, 78892, 79257, 79622, 79987, 80353, 80718, 81083, 81448, 81814,
        82179, 82544, 82909, 83275, 83640, 84005, 84370, 84736, 85101, 85466, 85831, 86197, 86562, 86927, 87292, 87658,
        88023, 88388, 88753, 89119, 89484, 89849, 90214, 90580, 90945, 91310, 91675, 92041, 92406, 92771, 93136, 93502,
        93867, 94232, 94597, 94963, 95328, 95693, 96058, 96424, 96789, 97154, 97519, 97885, 98250, 98615, 98980, 99346,
        99711, 100076, 100441, 100807, 101172, 101537, 101902, 102268, 102633, 102998, 103363, 103729, 104094, 104459, 104824, 105190,
        105555, 105920, 106285, 106651, 107016, 107381, 107746, 108112, 108477, 108842, 109207, 109572, 109937, 110302, 110667, 111033,
        111398, 111763, 112128, 112494, 112859, 113224, 113589, 113955, 114320, 114685, 115050, 115416, 115781, 116146, 116511, 116877,
        117242, 117607, 117972, 118338, 118703, 119068, 119433, 119799, 120164, 120529, 120894, 121260, 121625, 121990, 122355, 122721,
        123086, 123451, 123816, 124182, 124547, 124912, 125277, 125643, 126008, 126373, 126738, 127104, 127469, 127834, 128199, 128565,
        128930, 129295, 129660, 130026, 130391, 130756, 131121, 131487, 131852, 132217, 132582, 132948, 133313, 133678, 134043, 134409,
        134774, 135139, 135504, 135870, 136235, 136600, 136965, 137331, 137696, 138061, 138426, 138792, 139157, 139522, 139887, 140253,
        140618, 140983, 141348, 141714, 142079, 142444, 142809, 143175, 143540, 143905, 144270, 144636, 145001, 145366, 145731, 146097,
        146462, 146827, 147192, 147558, 147923, 148288, 148653, 149019, 149384, 149749, 150114, 150480, 150845, 151210, 151575, 151941,
        152306, 152671, 153036, 153402, 153767, 154132, 154497, 154863, 155228, 155593, 155958, 156324, 156689, 157054, 157419, 157785,
        158150, 158515, 158880, 159246, 159611, 159976, 160341, 160707, 161072, 161437, 161802, 162168, 162533, 162898, 163263, 163629,
        163994, 164359, 164724, 165090, 165455, 165820, 166185, 166551
    };
}
