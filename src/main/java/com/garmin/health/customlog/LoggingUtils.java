/*
 * Helpers for logging configuration and results: they map a DataSource to its protobuf logging
 * type, check whether an interval fits a source, and split an oversized LoggingResult into smaller
 * results by halving every list.
 */
package com.garmin.health.customlog;

import com.garmin.health.sync.SyncResult;
import com.garmin.internal.util.Logger2;
import com.garmin.proto.generated.GDIHSAData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoggingUtils {

	private static final Logger2 LOG = Logger2.forClass(LoggingUtils.class);

	public static GDIHSAData.HSAFitLogConfig.LoggingType toLogConfigType(DataSource source) {
		// Matches on the enum constant's name; any name not listed returns null.
		switch (source.name()) {
			case "ZERO_CROSSING":
				return GDIHSAData.HSAFitLogConfig.LoggingType.ZERO_CROSSING;
			case "HEART_RATE":
				return GDIHSAData.HSAFitLogConfig.LoggingType.HEART_RATE;
			case "HEART_RATE_VARIABILITY":
				return GDIHSAData.HSAFitLogConfig.LoggingType.HRV;
			case "PULSE_OX":
				return GDIHSAData.HSAFitLogConfig.LoggingType.SPO2;
			case "RESPIRATION":
				return GDIHSAData.HSAFitLogConfig.LoggingType.RESPIRATION;
			case "STEPS":
				return GDIHSAData.HSAFitLogConfig.LoggingType.STEPS;
			case "STRESS":
				return GDIHSAData.HSAFitLogConfig.LoggingType.STRESS;
			case "RAW_PPG":
				return GDIHSAData.HSAFitLogConfig.LoggingType.RAW_PPG;
			case "RAW_ACCELEROMETER":
				return GDIHSAData.HSAFitLogConfig.LoggingType.RAW_ACCEL;
		}

		return null;
	}

	/**
	 * Intervals are in seconds and are compared against TimeUnit.HOURS.toSeconds(1) = 3600; the
	 * upper-bound checks use >, so 3600 itself passes.
	 */
	public static boolean isValidInterval(DataSource source, int interval) {

		// Examples for ZERO_CROSSING: 45 fails here, 3630 is a multiple of 30 but fails the next
		// check, and 900 passes both.
		if (source == DataSource.ZERO_CROSSING && interval % 30 != 0) {
			LOG.debug("Zero Crossing interval must be a multiple of 30.");
			return false;
		}

		if (source == DataSource.ZERO_CROSSING && interval > TimeUnit.HOURS.toSeconds(1)) {
			LOG.debug("Zero Crossing interval must be less than 1 HOUR.");
			return false;
		}

		if (source == DataSource.HEART_RATE && interval > TimeUnit.HOURS.toSeconds(1)) {
			LOG.debug("Heart Rate interval must be less than 1 HOUR.");
			return false;
		}

		if (source == DataSource.PULSE_OX && interval > TimeUnit.HOURS.toSeconds(1)) {
			LOG.debug("Pulse Ox interval must be less than 1 HOUR.");
			return false;
		}

		if (source == DataSource.STRESS && interval > TimeUnit.HOURS.toSeconds(1)) {
			LOG.debug("Stress interval must be less than 1 HOUR.");
			return false;
		}

		if (source == DataSource.RESPIRATION && interval > TimeUnit.HOURS.toSeconds(1)) {
			LOG.debug("Respiration interval must be less than 1 HOUR.");
			return false;
		}

		// A negative value fails here unless an earlier check already rejected it, e.g. -30 for
		// ZERO_CROSSING passes both of its checks and stops here; zero is accepted for every
		// source.
		if (interval < 0) {
			LOG.debug("Logging intervals must be a value greater than 0.");
			return false;
		} else if (interval == 0) {
			LOG.info("Logging interval 0 will result in logging off for [%s].", source.name());
			return true;
		} else if ((source == DataSource.STEPS || source == DataSource.HEART_RATE_VARIABILITY) && interval != 1) {
			LOG.debug("Steps and Heart Rate Variability logging do not require a logging interval.");
			return false;
		}

		return true;
	}

	/**
	 * A result whose estimateSize is below 1,000,000 comes back alone; a larger one has every list
	 * halved and each half split again recursively, so each piece returned is under that
	 * threshold.
	 */
	public static List<LoggingResult> splitLargeResult(LoggingResult results) {
		if (results.estimateSize() < 1000000) {
			return Collections.singletonList(results);
		}

		List<LoggingResult> resultList = new ArrayList<>();
		LoggingResult firstHalf = new LoggingResult();
		LoggingResult secondHalf = new LoggingResult();

		firstHalf.setRawAccelerometerList(sliceResultList(true, results.getRawAccelerometerList()));
		secondHalf.setRawAccelerometerList(sliceResultList(false, results.getRawAccelerometerList()));

		firstHalf.setHrvList(sliceResultList(true, results.getHrvList()));
		secondHalf.setHrvList(sliceResultList(false, results.getHrvList()));

		firstHalf.setPulseOxList(sliceResultList(true, results.getPulseOxList()));
		secondHalf.setPulseOxList(sliceResultList(false, results.getPulseOxList()));

		firstHalf.setRespirationList(sliceResultList(true, results.getRespirationList()));
		secondHalf.setRespirationList(sliceResultList(false, results.getRespirationList()));

		firstHalf.setStepList(sliceResultList(true, results.getStepList()));
		secondHalf.setStepList(sliceResultList(false, results.getStepList()));

		firstHalf.setStressList(sliceResultList(true, results.getStressList()));
		secondHalf.setStressList(sliceResultList(false, results.getStressList()));

		firstHalf.setZeroCrossingList(sliceResultList(true, results.getZeroCrossingList()));
		secondHalf.setZeroCrossingList(sliceResultList(false, results.getZeroCrossingList()));

		firstHalf.setHeartRateList(sliceResultList(true, results.getHeartRateList()));
		secondHalf.setHeartRateList(sliceResultList(false, results.getHeartRateList()));

		firstHalf.setRawEcgList(sliceResultList(true, results.getRawEcgList()));
		secondHalf.setRawEcgList(sliceResultList(false, results.getRawEcgList()));

		firstHalf.setRawPpgList(sliceResultList(true, results.getRawPpgList()));
		secondHalf.setRawPpgList(sliceResultList(false, results.getRawPpgList()));

		// Order is preserved: all pieces from the first half come before those from the second
		// half.
		resultList.addAll(splitLargeResult(firstHalf));
		resultList.addAll(splitLargeResult(secondHalf));

		return resultList;
	}

	@SuppressWarnings("ConstantConditions")
	private static <T extends SyncResult> List<T> sliceResultList(boolean isFirstHalf, List<T> inputList) {
		if (inputList.size() == 0) {
			return inputList;
		}

		int secondHalfIndex = inputList.size() / 2;
		int firstHalfIndex = 0;

		int indexStart = firstHalfIndex;
		int indexEnd = secondHalfIndex;

		if (!isFirstHalf) {
			indexStart = secondHalfIndex;
			indexEnd = inputList.size();
		}

		return inputList.subList(indexStart, indexEnd);
	}
}
