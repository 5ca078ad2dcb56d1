package com.garmin.device.realtime;

import com.garmin.internal.util.GarminTime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

/**
 * Parses the notifications of the real-time characteristics. Every notification is little-endian:
 * a u32 device time in seconds, then
 * <ul>
 * <li>HEART_RATE, STRESS, SPO2, RESPIRATION: u8 value;</li>
 * <li>HEART_RATE_VARIABILITY: u16 beat interval in milliseconds;</li>
 * <li>STEPS: u32 step count;</li>
 * <li>ACCELEROMETER: u16 millisecond of the first sample, u8 sample count, then per sample
 * s16 x, s16 y, s16 z.</li>
 * </ul>
 * Accelerometer blocks are accepted only between {@link #reset()} and {@link #deinit()}, and a
 * block not newer than the last one is dropped as a repeat.
 */
public final class RealTimeParser {

    private static boolean accelerometerActive;
    private static long lastAccelerometerTime = Long.MIN_VALUE;

    private RealTimeParser() {
    }

    /** Starts accelerometer parsing afresh. */
    public static synchronized void reset() {
        accelerometerActive = true;
        lastAccelerometerTime = Long.MIN_VALUE;
    }

    /** Stops accelerometer parsing until the next reset. */
    public static synchronized void deinit() {
        accelerometerActive = false;
        lastAccelerometerTime = Long.MIN_VALUE;
    }

    /**
     * @return the reading, or null when the bytes are too short or the accelerometer block is
     * dropped
     */
    public static synchronized RealTimeResult parse(RealTimeDataType type, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.remaining() < 4) {
            return null;
        }
        long timestamp = GarminTime.toUnixTime(buffer.getInt() & 0xFFFFFFFFL, TimeUnit.SECONDS, TimeUnit.MILLISECONDS);
        switch (type) {
            case HEART_RATE_VARIABILITY:
                return buffer.remaining() < 2 ? null : new RealTimeResult(timestamp, buffer.getShort() & 0xFFFF);
            case STEPS:
                return buffer.remaining() < 4 ? null : new RealTimeResult(timestamp, buffer.getInt());
            case ACCELEROMETER:
                return parseAccelerometer(timestamp, buffer);
            default:
                return buffer.remaining() < 1 ? null : new RealTimeResult(timestamp, buffer.get() & 0xFF);
        }
    }

    private static RealTimeResult parseAccelerometer(long timestamp, ByteBuffer buffer) {
        if (!accelerometerActive || buffer.remaining() < 3) {
            return null;
        }
        long time = timestamp + (buffer.getShort() & 0xFFFF);
        int count = buffer.get() & 0xFF;
        if (buffer.remaining() < count * 6 || time <= lastAccelerometerTime) {
            return null;
        }
        lastAccelerometerTime = time;
        int[][] samples = new int[count][];
        for (int i = 0; i < count; i++) {
            samples[i] = new int[]{buffer.getShort(), buffer.getShort(), buffer.getShort()};
        }
        return new RealTimeResult(time, samples);
    }
}
