/*
 * Stores downloaded logging files as FIT file records, then parses them into measurements per
 * source and writes these to the logging database while reporting progress. uploadLogData persists
 * each raw file on the background executor, and keeps a failed-file record when the file cannot be
 * created or inserted. startPartialSync parses every stored logging file for the device's unit id
 * and inserts each parsed result one category at a time. It marks each file processed once its
 * result is stored and completes the done future with null or with the failure. Progress runs from
 * 0 to 50 during parsing and from 50 to 100 while results are stored.
 */
package com.garmin.health.customlog;

import com.garmin.health.LoggingFileParser;
import com.garmin.health.SyncCategory;
import com.garmin.health.SyncDevice;
import com.garmin.health.database.DatabaseManager;
import com.garmin.health.database.GHLoggingDatabaseManager;
import com.garmin.health.database.dtos.FailedFitFile;
import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.health.sync.SyncProcessor;
import com.garmin.health.sync.SyncResult;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Map;
import java.util.function.Consumer;

public class LoggingSyncTask extends LoggingSync<LoggingSyncListener> {

	private static final Logger2 LOG = Logger2.forClass(LoggingSyncTask.class);

	public LoggingSyncTask(SyncDevice syncDevice) {
		super(syncDevice);
	}

	@Override
	protected final ListenableFuture<Void> uploadLogData(final SyncDevice device, final byte[] bytes) {
		// Returns at once; the future completes once the file is stored, or fails with the error
		// that persistDownloadedFile rethrows.
		return ExecutorHolder.background().submit(() -> persistDownloadedFile(bytes, device));
	}

	@Override
	protected final boolean isSyncComplete(SyncDevice device) {
		return true;
	}

	@Override
	protected final boolean isSyncSupported(SyncDevice device) {
		// Sync is offered only when the license check passes, while the completion and permission
		// checks always return true.
		return LicenseChecker.getInstance().isLicensed();
	}

	@Override
	protected final boolean isSyncAllowed(SyncDevice device) {
		return true;
	}

	public boolean shouldSync() {
		// Returns whatever startSync in LoggingSync reports.
		return startSync();
	}

	private static Void persistDownloadedFile(byte[] bytes, SyncDevice device) throws Exception {
		try {
			LOG.info("File download complete, size=%d.", bytes.length);
			// The compression flag is read from the bytes and kept on both the FIT record and the
			// failed-file record.
			boolean isCompressed = LoggingFileParser.isCompressed(bytes);
			FitFile fitFile = FitFile.createFile(device.unitId(), bytes, isCompressed);
			// A null FitFile is not dropped but saved as a FailedFitFile under the label below.
			if (fitFile == null) {
				LOG.warn("Downloaded logging file appeared to be empty.");
				FailedFitFile failedFitFile = new FailedFitFile(bytes, device.unitId(),
						"LOGGING_FILE_TS_ERROR", true, isCompressed);
				DatabaseManager.getInstance().getDatabase().failedFitFileDao().insert(failedFitFile);
			} else {
				// Both flags are stored as integers, 1 or 0.
				fitFile.setIsLoggingFile(1);
				fitFile.setIsCompressed(isCompressed ? 1 : 0);
				try {
					// Waits for the asynchronous insert; getChecked rethrows a failure as an
					// Exception so the file can be saved as a failed file instead.
					Futures.getChecked(DatabaseManager.getInstance().getDatabase().fitFileDao().insert(fitFile), Exception.class);
				} catch (Exception e) {
					LOG.debug("Error occurred inserting fit file into database", e);
					FailedFitFile failedFitFile = new FailedFitFile(fitFile, e);
					DatabaseManager.getInstance().getDatabase().failedFitFileDao().insert(failedFitFile);
				}
				LOG.debug("Logging file persisted to database.");
			}

		} catch (Throwable e) {
			// Logs any failure, including one from a failed-file insert, and rethrows it so the
			// uploadLogData future fails.
			LOG.debug("Error persisting downloaded data...", e);
			throw e;
		}
		return null;
	}

	@Override
	protected final SyncProcessor startPartialSync(SyncDevice device,
												   final SettableFuture<Throwable> done,
												   Consumer<Integer> progressCallback) {
		// The processor is returned before processing finishes, and it collects step records while
		// the background task runs.
		final SyncProcessor processor = new SyncProcessor();
		Futures.addCallback(ExecutorHolder.background().submit(() -> processDownloadedFiles(processor, device, progressCallback)),
				new FutureCallback<Object>() {
					@Override
					public void onFailure(Throwable t) {
						// done receives the throwable on failure and null on success, so a null
						// value means success.
						done.set(t);
					}

					@Override
					public void onSuccess(Object result) {
						done.set(null);
					}
				},
				ExecutorHolder.background());
		return processor;
	}

	private void processDownloadedFiles(final SyncProcessor processor,
										SyncDevice device, Consumer<Integer> callerProgress) {

		LOG.debug("Logging file download, processing files.");
		processor.record(SyncProcessor.SyncStep.PROCESSING_FILES);

		final LoggingFileParser fileParser = new LoggingFileParser(device.address(), processor);
		// The parser reports progress from 0 to 100, which reportHalfProgress halves to 0 to 50.
		Map<Long, LoggingResult> resultMap = fileParser.parse(DatabaseManager.getInstance()
						.getDatabase().fitFileDao().getLoggingFiles(device.unitId()),
				(Integer value) -> reportHalfProgress(callerProgress, value));
		processor.record(SyncProcessor.SyncStep.FILES_PARSED.withCount(resultMap.size()));

		LOG.debug("Logging file download, file processing complete.");
		int progress = 0;
		int resultsSize = resultMap.size();
		// Each entry is keyed by a file UID; a file is marked processed only after
		// insertResultData has run for its result.
		for (Map.Entry<Long, LoggingResult> entry : resultMap.entrySet()) {
			// Example with 3 results: after the second one, round(2/3 × 50) = 33, plus 50 gives
			// 83, and the last one gives 100. An empty map skips the loop, so resultsSize is never
			// used as a zero divisor.
			progress++;
			insertResultData(processor, entry.getValue());
			//half completed at this point (files received, file processed, now data stored)
			callerProgress.accept(Math.round(((progress / (float) resultsSize) * 50)) + 50);
			processor.record(SyncProcessor.SyncStep.RESULT_STORED.withIndex(progress));
			fileParser.markProcessed(entry.getKey());
			processor.record(SyncProcessor.SyncStep.RESULT_DONE.withIndex(progress)
					.withMessage(String.format("UID=%d", entry.getKey())));
		}
		// Called once, after every entry has been stored and marked.
		fileParser.finish();

		processor.record(SyncProcessor.SyncStep.SYNC_COMPLETE.event());
		LOG.info("Logging download processing complete, informing partner app. " +
				"NEW_DATA_FOUND=%s", resultMap.isEmpty() ? "FALSE" : "TRUE");
	}

	private static void reportHalfProgress(Consumer<Integer> callerProgress, Integer value) {
		// Example: a parser value of 75 gives round(37.5) = 38, and 100 gives 50.
		int percent = Math.round(value / 2f);
		callerProgress.accept(percent);
	}

	/**
	 * Each data category goes through its own runSafely call, so a failure in one is recorded as
	 * STORE_ERROR and the remaining categories are still attempted.
	 */
	protected void insertResultData(SyncProcessor processor, SyncResult inputResult) {
		// Anything other than a LoggingResult throws AssertionError before any insert.
		if (!(inputResult instanceof LoggingResult)) {
			throw new AssertionError("Result Must Be LoggingResult");
		}

		final LoggingResult loggingResult = (LoggingResult) inputResult;

		runSafely(processor, () -> insertZeroCrossings(loggingResult));
		runSafely(processor, () -> insertHeartRates(loggingResult));
		runSafely(processor, () -> insertHrv(loggingResult));
		runSafely(processor, () -> insertPulseOx(loggingResult));
		runSafely(processor, () -> insertRespiration(loggingResult));
		runSafely(processor, () -> insertSteps(loggingResult));
		runSafely(processor, () -> insertStress(loggingResult));
		runSafely(processor, () -> insertRawPpg(loggingResult));
		runSafely(processor, () -> insertRawAccelerometer(loggingResult));
		runSafely(processor, () -> insertRawEcg(loggingResult));
	}

	@Override
	public SyncCategory.Category getSyncType() {
		return SyncCategory.Category.LOGGING;
	}

	/**
	 * Catches Exception only, so an Error still propagates to the caller.
	 */
	protected final void runSafely(SyncProcessor processor, Runnable callback) {
		try {
			callback.run();
		} catch (Exception e) {
			processor.record(SyncProcessor.SyncStep.STORE_ERROR.withError(e));
			LOG.warn("Some error occurred inserting logged data to database", e);
		}
	}

	/**
	 * Each insert helper passes one list from the result to its DAO in a single call.
	 */
	private static void insertHrv(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().hrvDao().insert(results.getHrvList());
	}

	private static void insertRespiration(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().respirationDao().insert(results.getRespirationList());
	}

	private static void insertPulseOx(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().pulseOxDao().insert(results.getPulseOxList());
	}

	private static void insertRawPpg(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().rawPpgDao().insert(results.getRawPpgList());
	}

	private static void insertSteps(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().stepDao().insert(results.getStepList());
	}

	private static void insertRawAccelerometer(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().accelerometerDao().insert(results.getRawAccelerometerList());
	}

	private static void insertStress(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().stressDao().insert(results.getStressList());
	}

	private static void insertHeartRates(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().heartRateDao().insert(results.getHeartRateList());
	}

	private static void insertZeroCrossings(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().zeroCrossingDao().insert(results.getZeroCrossingList());
	}

	private static void insertRawEcg(LoggingResult results) {
		GHLoggingDatabaseManager.INSTANCE.getDatabase().loggingDaos().rawEcgDao().insert(results.getRawEcgList());
	}
}
