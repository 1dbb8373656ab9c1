/*
 * Checks DateTime's conversions. setDate takes a zero-based month, as a date picker gives it, and
 * setDateTimeTimeZone reads a server timestamp with an offset or Z as one instant. getServerTime
 * prints the time of day in the default zone.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class DateTimeTest {

    @Test
    public void monthsAreZeroBasedAsTheDatePickerGivesThem() {
        DateTime birthdate = new DateTime();
        birthdate.setDate(1977, 1, 1);

        assertEquals(1977, birthdate.getYear());
        assertEquals(1, birthdate.getMonth());
        assertEquals(1, birthdate.getDay());
        assertEquals("1977-02-01", birthdate.getServerDate());
    }

    @Test
    public void aServerTimeWithAnOffsetIsReadAsThatInstant() {
        DateTime date = new DateTime();
        date.setDateTimeTimeZone("2012-05-23T14:36:00-05:00");
        // 14:36 at −05:00 is 19:36 UTC, so both forms give the same millisecond value.
        assertEquals(1337801760000L, date.getTimeInMillis());

        date.setDateTimeTimeZone("2012-05-23 19:36:00Z");
        assertEquals(1337801760000L, date.getTimeInMillis());
    }

    @Test
    public void theServerTimeIsTheLocalTimeOfDay() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // The default zone is switched for this check and restored in finally so other tests
            // keep theirs; in May Chicago is at −05:00, which turns 19:36 UTC into 14:36.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
            assertEquals("14:36:00", new DateTime(1337801760000L).getServerTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
