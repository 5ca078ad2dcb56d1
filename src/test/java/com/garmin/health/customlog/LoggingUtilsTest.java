/*
 * Checks LoggingUtils: whether an interval is valid for each DataSource, the LoggingType each
 * source maps to, and the splitting of a LoggingResult. A result under the size limit comes back
 * as its only part, unchanged. A larger result is split into parts each estimated under 1,000,000,
 * keeping every record and the order of records within each list.
 */
package com.garmin.health.customlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garmin.health.database.dtos.LoggingData;
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingUtilsTest {

    @Test
    public void intervalsFollowEachSourcesRules() {
        // Each row is a source, an interval and the expected answer. For example, ZERO_CROSSING
        // accepts 3600 but not 45 or 3630. The four sources at 3601 are all refused. Heart rate
        // accepts 0 but not -1, steps accepts 1 but not 2, and raw accelerometer accepts 5000.
        Object[][] cases = {
                {DataSource.ZERO_CROSSING, 45, false}, {DataSource.ZERO_CROSSING, 3600, true},
                {DataSource.ZERO_CROSSING, 3630, false}, {DataSource.HEART_RATE, 3601, false},
                {DataSource.PULSE_OX, 3601, false}, {DataSource.STRESS, 3601, false},
                {DataSource.RESPIRATION, 3601, false}, {DataSource.HEART_RATE, 0, true},
                {DataSource.HEART_RATE, -1, false}, {DataSource.STEPS, 1, true}, {DataSource.STEPS, 2, false},
                {DataSource.HEART_RATE_VARIABILITY, 5, false}, {DataSource.RAW_ACCELEROMETER, 5000, true},
        };
        for (Object[] c : cases) {
            // The message names the source and the interval, so a failure points to its row.
            assertEquals(c[0] + " " + c[1], c[2], LoggingUtils.isValidInterval((DataSource) c[0], (Integer) c[1]));
        }
    }

    @Test
    public void sourcesMapToTheirLoggingTypes() {
        assertEquals(LoggingType.HRV, LoggingUtils.toLogConfigType(DataSource.HEART_RATE_VARIABILITY));
        assertEquals(LoggingType.SPO2, LoggingUtils.toLogConfigType(DataSource.PULSE_OX));
        assertEquals(LoggingType.RAW_ACCEL, LoggingUtils.toLogConfigType(DataSource.RAW_ACCELEROMETER));
        assertEquals(LoggingType.ZERO_CROSSING, LoggingUtils.toLogConfigType(DataSource.ZERO_CROSSING));
    }

    @Test
    public void largeResultsAreSplitIntoPartsUnderTheLimit() {
        LoggingResult small = new LoggingResult();
        small.getHeartRateList().add(new LoggingData("A", 1, new int[] {60}));
        // assertSame shows that a small result is handed back as the single part itself, not as a
        // copy.
        assertSame(small, LoggingUtils.splitLargeResult(small).get(0));

        LoggingResult large = new LoggingResult();
        // 100 records of 4000 ints each, checked below to estimate above 1,000,000.
        for (int i = 0; i < 100; i++) {
            large.getRawAccelerometerList().add(new LoggingData("A", i, new int[4000]));
        }
        large.getHeartRateList().add(new LoggingData("A", 5, new int[] {60}));
        assertTrue(large.estimateSize() > 1000000);
        List<LoggingData> accelerometer = new ArrayList<>();
        int heartRates = 0;
        for (LoggingResult part : LoggingUtils.splitLargeResult(large)) {
            assertTrue(part.estimateSize() < 1000000);
            accelerometer.addAll(part.getRawAccelerometerList());
            heartRates += part.getHeartRateList().size();
        }
        // Joining the parts' accelerometer lists gives back the original list, so no record is
        // lost, repeated or reordered.
        assertEquals(large.getRawAccelerometerList(), accelerometer);
        // The single heart rate record ends up in exactly one part.
        assertEquals(1, heartRates);
    }

    @Test
    public void aLargeResultOfTwoItemsIsSplitInTwo() {
        LoggingResult large = new LoggingResult();
        // Two records of 130000 ints each make a result over the limit, and it splits into exactly
        // two parts.
        large.getRawAccelerometerList().add(new LoggingData("A", 1, new int[130000]));
        large.getRawAccelerometerList().add(new LoggingData("A", 2, new int[130000]));
        assertEquals(2, LoggingUtils.splitLargeResult(large).size());
    }
}
