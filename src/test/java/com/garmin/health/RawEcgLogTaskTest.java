/*
 * Checks that a RawEcgLogTask built with the licence checker rejects samples offered through
 * addSamples and applies nothing to a result. Records added with addRecord, the path behind the
 * licence gate, are applied to a LoggingResult in the order they were added. Each entry carries
 * the task's log name together with the record's address, timestamp and values.
 */
package com.garmin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmin.health.customlog.LoggingResult;
import com.garmin.health.licensing.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RawEcgLogTaskTest {

    @Test
    public void entriesGoToTheResultOnlyBehindTheLicence() {
        RawEcgLogTask task = new RawEcgLogTask("ecg-1", LicenseChecker.getInstance());
        // addSamples passes through the licence check, which refuses here, so it returns false and
        // stores nothing.
        assertFalse(task.addSamples("A", 1000, new int[] {1, 2}));
        LoggingResult refused = new LoggingResult();
        task.applyToResult(refused);
        assertTrue(refused.getRawEcgList().isEmpty());

        // behind the gate
        task.addRecord("A", 2000, new int[] {3, 4, 5});
        task.addRecord("A", 3000, new int[] {6});
        LoggingResult result = new LoggingResult();
        task.applyToResult(result);
        // Two records give two entries, in the order they were added.
        assertEquals(2, result.getRawEcgList().size());
        // The list is read through a broader element type, so the cast is needed to reach the log
        // name and values.
        RawEcgLogEntry first = (RawEcgLogEntry) result.getRawEcgList().get(0);
        assertEquals("ecg-1", first.getLogName());
        assertEquals("A", first.getAddress());
        assertEquals(2000, first.getTimestamp());
        assertArrayEquals(new int[] {3, 4, 5}, first.getValues());
        assertEquals(3000, result.getRawEcgList().get(1).getTimestamp());
    }
}
