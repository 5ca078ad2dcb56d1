/*
 * Tests the device XML download against a fake watch that is paired before and forgotten after
 * each test. Each downloader call makes a fresh result future that its listener completes with the
 * XML bytes or with the failure text, and progress calls are counted across the whole test.
 */
package com.garmin.health;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import watch.Watch;
import watch.WatchDeviceXml;

@RunWith(RobolectricTestRunner.class)
public class DeviceXmlDownloaderTest {
    private final Watch watch = new Watch();
    private final WatchDeviceXml deviceXml = new WatchDeviceXml(watch);
    private final AtomicInteger progressCalls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        PairedWatch.pair(watch);
    }

    @After
    public void tearDown() {
        // Forgetting by MAC address means the next test pairs its new Watch from scratch.
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
    }

    /** Completes with the XML, or with the failure text. */
    private CompletableFuture<Object> result = new CompletableFuture<>();

    private DeviceXmlDownloader downloader(int allowRetries) {
        result = new CompletableFuture<>();
        return new DeviceXmlDownloader(LoggerFactory.getLogger("test"), watch.getMacAddress(), new DeviceXmlDownloader.DeviceXmlListener() {
            @Override
            public void onProgress(long bytesTransferred, long fileSize) {
                progressCalls.incrementAndGet();
            }

            @Override
            public void onGarminDeviceXmlRead(byte[] deviceXMLBytes, String failureReason) {
                // Bytes win when present; otherwise the failure reason text becomes the result.
                result.complete(deviceXMLBytes != null ? deviceXMLBytes : failureReason);
            }
        }, allowRetries, true);
    }

    @Test
    public void readsDeviceXmlRetryingAsOftenAsAllowed() throws Exception {
        // Two busy answers from the fake watch: two allowed retries get through them, while one
        // retry fails at offset 0.
        deviceXml.setBusyRequests(2);
        downloader(2).readGarminDeviceXml2();
        assertArrayEquals(deviceXml.xml(), (byte[]) result.get(10, TimeUnit.SECONDS));
        // One progress call per chunk, rounded up: for example 1000 bytes in 256-byte chunks give
        // (1000 + 255) / 256 = 4 calls.
        assertEquals((deviceXml.xml().length + WatchDeviceXml.CHUNK_SIZE - 1) / WatchDeviceXml.CHUNK_SIZE, progressCalls.get());

        deviceXml.setBusyRequests(2);
        downloader(1).readGarminDeviceXml2();
        assertEquals("Failed to download device xml: No device XML at offset 0", result.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void timeoutFailsOrRetries() throws Exception {
        // readGarminDeviceXml2 starts this timer with XML_TIMEOUT_SECONDS (30); 0 makes it fire at once
        Method startXmlTimer = DeviceXmlDownloader.class.getDeclaredMethod("startXmlTimer", int.class);
        // setAccessible lets reflection call the method whatever its access level.
        startXmlTimer.setAccessible(true);
        startXmlTimer.invoke(downloader(0), 0);
        assertEquals("Failed to download device xml: Response timeout", result.get(10, TimeUnit.SECONDS));

        // With one retry allowed, the immediate timeout leads to a second attempt that reads the
        // XML.
        startXmlTimer.invoke(downloader(1), 0);
        assertArrayEquals(deviceXml.xml(), (byte[]) result.get(10, TimeUnit.SECONDS));
    }
}
