package com.garmin.health.database.dtos;

/**
 * Raw ECG samples logged from one time on.
 */
public class RawEcgLog extends LoggingData {
}
