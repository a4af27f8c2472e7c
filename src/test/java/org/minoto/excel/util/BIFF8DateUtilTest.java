/*
 * Checks the conversions of BIFF8DateUtil between LocalDateTime and 100-nanosecond ticks, whose
 * zero lies one day before the first value tested, and from an Excel serial number to a Timestamp.
 */
package org.minoto.excel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.minoto.excel.reader.UncheckedTypeException;

class BIFF8DateUtilTest {
    @Test
    void fileTimeRoundTrip() {
        // The nanosecond part 1234500 is a whole number of 100 ns ticks, so it survives the round
        // trip.
        for (LocalDateTime ldt : new LocalDateTime[] {LocalDateTime.of(1601, 1, 2, 0, 0),
            LocalDateTime.of(2024, 2, 29, 13, 45, 30, 1234500), LocalDateTime.of(2100, 12, 31, 23, 59, 59)}) {
            long time = BIFF8DateUtil.toDateTimeValue(ldt);
            assertEquals(ldt, BIFF8DateUtil.toLocalDateTime(time));
        }
        // One day is 86,400 seconds times 10,000,000 ticks per second.
        assertEquals(864000000000L, BIFF8DateUtil.toDateTimeValue(LocalDateTime.of(1601, 1, 2, 0, 0)));
    }

    @Test
    void excelSerialToTimestamp() {
        // The fraction .5 of the serial gives the noon time; a serial of 25000 is refused instead.
        assertEquals(Timestamp.valueOf("2024-03-15 12:00:00"), BIFF8DateUtil.toAoutTimestamp(45366.5));
        assertThrows(UncheckedTypeException.class, () -> BIFF8DateUtil.toAoutTimestamp(25000));
    }
}
