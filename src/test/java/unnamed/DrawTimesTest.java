/*
 * Checks time handling in CalRecord and LotteryItem, and runs as a plain JUnit test without
 * Robolectric.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DrawTimesTest {

    @Test
    public void calculationRowValueIsItsTimeOfDayAsDigits() {
        Calendar time = new GregorianCalendar(2016, Calendar.MAY, 16, 12, 34, 56);
        time.set(Calendar.MILLISECOND, 789);
        CalRecord record = new CalRecord();
        record.time = time.getTimeInMillis();
        assertEquals("2016-05-16 12:34:56.789", record.getTime());
        // The value is the time of day written as digits: 12, 34, 56 and 789 milliseconds give
        // 123456789.
        assertEquals("123456789", record.getValue());
    }

    @Test
    public void countdownRunsAcrossNoonAndStopsAtZero() {
        LotteryItem item = new LotteryItem();
        item.serverTime = "2016051611590000";
        item.revealTime = "2016051612003000";
        item.computeRemaining();
        // The two stamps are 11:59:00 and 12:00:30, which are 90 seconds apart, so 90000 ms
        // remain.
        assertEquals(90000, item.remainingMillis);
        item.serverTime = "2016051612010000";
        item.computeRemaining();
        // A server time past the reveal time clamps the result to 0, and a null server time gives
        // 0 too.
        assertEquals(0, item.remainingMillis);
        item.serverTime = null;
        item.computeRemaining();
        assertEquals(0, item.remainingMillis);
    }
}
