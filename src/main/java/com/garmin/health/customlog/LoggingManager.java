/*
 * Reads, changes and snapshots a device's logging configuration for each source, and exposes
 * stored logging data from the logging database. Status and update requests first check the device
 * and its connection. They then run on an executor kept for each device address, where they build
 * a config request, send it through DeviceRequestSender and block on the reply with a timeout
 * before turning it into a LoggingStatus for the callback. Database reads run on the background
 * executor and hand their result to the partner Handler. snapshotLoggingStatuses records each
 * source's state while switching it off, and restoreLoggingStatuses replays such a snapshot one
 * update at a time.
 */
package com.garmin.health.customlog;

import android.os.Handler;

import com.garmin.function.Consumer;
import com.garmin.health.ConnectionState;
import com.garmin.health.Device;
import com.garmin.health.DeviceRequestSender;
import com.garmin.health.LoggingDevice;
import com.garmin.health.database.GHLoggingDatabaseManager;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LoggingManager {
	private static final String SETTINGS_KEY_PREFIX = "LOGGING_SETTINGS_";
	private static final Logger2 LOG = Logger2.forClass(LoggingManager.class);
	private static final Type STATUS_LIST_TYPE = new TypeToken<List<LoggingStatus>>(){}.getType();
	private static final Gson GSON = new Gson();

	/**
	 * Work queue for each device address.
	 */
	private static ConcurrentHashMap<String, ListeningExecutorService> executors = new ConcurrentHashMap<>();

	/**
	 * Thread on which database read results are delivered to callers; status and update callbacks
	 * run on the background executor instead.
	 */
	private final Handler handler;
	/**
	 * Tested with a device address; true makes status and update requests answer BUSY_SYNCING
	 * without contacting the device.
	 */
	private final Predicate<String> busyChecker;

	public LoggingManager(Handler partnerHandler, Predicate<String> syncOngoing) {
		this.handler = partnerHandler;
		this.busyChecker = syncOngoing;
	}

	/**
	 * Maps an update reply using only its config fields and never reads the reply's status code; a
	 * null reply becomes ERROR_UNKNOWN_NULL_RESPONSE.
	 */
	private static LoggingStatus statusFromConfigResponse(DataSource source, GDIHSAData.HSAFitLogConfigResponse response) {
		if (response == null) {
			return new LoggingStatus(source, LoggingStatus.State.ERROR_UNKNOWN_NULL_RESPONSE);
		}
		return response.getConfig().getState()
				? new LoggingStatus(source, LoggingStatus.State.LOGGING_ON, response.getConfig().getProcessingInterval())
				: new LoggingStatus(source, LoggingStatus.State.LOGGING_OFF, response.getConfig().getProcessingInterval());
	}

	/**
	 * Runs on the background executor, so the blocking database query happens off the caller's
	 * thread and only the delivery is posted to the handler.
	 */
	private void readLoggingResults(String mac, long startTimestamp, long endTimestamp, final Consumer<LoggingResult> callback) {
		final LoggingResult results = GHLoggingDatabaseManager.INSTANCE.getLoggingResult(mac, startTimestamp, endTimestamp);
		handler.post(() -> deliverResult(callback, results));
	}

	private void hasLoggingResults(String mac, long startTimestamp, long endTimestamp, final Consumer<Boolean> callback) {
		final boolean results = GHLoggingDatabaseManager.INSTANCE.hasLoggingData(mac, startTimestamp, endTimestamp);
		handler.post(() -> deliverFlag(callback, results));
	}

	/**
	 * Unlicensed calls answer null at once on the calling thread; licensed calls query in the
	 * background and deliver on the handler thread.
	 */
	public void fetchLoggingResults(final String mac, final long startTimestamp, final long endTimestamp, final Consumer<LoggingResult> callback) {
		if (LicenseChecker.getInstance().isLicensed()) {
			ExecutorHolder.background().execute(() -> readLoggingResults(mac, startTimestamp, endTimestamp, callback));
		} else {
			callback.accept(null);
		}
	}

	private static void deliverResult(Consumer<LoggingResult> callback, LoggingResult results) {
		callback.accept(results);
	}

	/**
	 * Same shape as fetchLoggingResults but only asks whether any data exists in the range;
	 * unlicensed callers get false synchronously.
	 */
	public void checkLoggingResults(final String mac, final long startTimestamp, final long endTimestamp, final Consumer<Boolean> callback) {
		if (LicenseChecker.getInstance().isLicensed()) {
			ExecutorHolder.background().execute(() -> hasLoggingResults(mac, startTimestamp, endTimestamp, callback));
		} else {
			callback.accept(false);
		}
	}

	/**
	 * Requests the devices current logging configuration
	 *
	 * @param device LoggingDevice connection manager
	 * @param source DataSource to request configuration
	 * @param callback Return value callback
	 * @return future of the request
	 */
	public Future<?> requestLoggingStatus(LoggingDevice device, DataSource source, final Consumer<LoggingStatus> callback, boolean bypassCache) {
		// A null device is reported twice, through the callback and as a failed future.
		if (device == null) {
			callback.accept(new LoggingStatus(source, LoggingStatus.State.ERROR_BAD_PARAMETERS, 0));
			return Futures.immediateFailedFuture(new IllegalArgumentException("Device does not exist."));
		}
		// On this path the ERROR_DEVICE_DISCONNECTED status is carried only by the returned future
		// and the callback is not invoked.
		if (device.connectionState() != ConnectionState.CONNECTED) {
			return Futures.immediateFuture(new LoggingStatus(source, LoggingStatus.State.ERROR_DEVICE_DISCONNECTED));
		}
		// Queued on this address's executor, which it shares with updates for the same device.
		ListenableFuture<LoggingStatus> future = executorFor(device.address())
				.submit(() -> queryLoggingStatus(device, bypassCache, source));
		Futures.addCallback(future, new FutureCallback<LoggingStatus>() {
			@Override
			public void onSuccess(LoggingStatus result) {
				callback.accept(result);
			}

			@Override
			public void onFailure(Throwable t) {
				// The wait with a timeout happens inside the task, so a slow device arrives here
				// as a TimeoutException and maps to ERROR_TIMEOUT; any other failure is wrapped
				// with its throwable.
				if (t instanceof TimeoutException) {
					callback.accept(new LoggingStatus(source, LoggingStatus.State.ERROR_TIMEOUT));
				} else {
					callback.accept(new LoggingStatus(source, t));
				}
			}
		}, ExecutorHolder.background());
		return future;
	}

	private LoggingStatus queryLoggingStatus(LoggingDevice device, boolean bypassCache, DataSource source) throws Exception {
		Set<DataSource> supported = device.supportedLoggingTypes();
		// With bypassCache false a null supported set is answered with BUSY_SETUP; with
		// bypassCache true both cache checks are skipped, and the && short-circuit keeps a null
		// set from being dereferenced.
		if (!bypassCache && supported == null) {
			return new LoggingStatus(source, LoggingStatus.State.BUSY_SETUP, 0);
		}

		// The sync check runs even when bypassCache is true.
		if (busyChecker.test(device.address())) {
			return new LoggingStatus(source, LoggingStatus.State.BUSY_SYNCING, 0);
		}

		if (!bypassCache && !supported.contains(source)) {
			return new LoggingStatus(source, LoggingStatus.State.LOGGING_TYPE_UNAVAILABLE, 0);
		}

		GDIHSAData.HSAFitLogConfig.LoggingType protoLoggingType = LoggingUtils.toLogConfigType(source);
		GDIHSAData.HSAFitLogConfig.Builder builder = GDIHSAData.HSAFitLogConfig.newBuilder().setType(protoLoggingType);
		GDIHSAData.HSAFitLogConfigRequest.Builder request = GDIHSAData.HSAFitLogConfigRequest.newBuilder().setConfig(builder);
		SettableFuture<GDIHSAData.HSAFitLogConfigResponse> responseFuture = SettableFuture.create();
		// The sender completes responseFuture with the device's reply, and the transform below
		// waits on it.
		DeviceRequestSender.sendLogConfigRequest(device.address(), device.unitId(), request, responseFuture);
		// Blocks the executor thread until the device response future completes or the wait times out.
		return Futures.transform(responseFuture, (response) -> statusFromResponse(source, response), ExecutorHolder.background()).get(DeviceRequestSender.RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * Unlike statusFromConfigResponse, this reads the reply's status code: OK takes state and
	 * interval from the config, ERROR becomes ERROR_BAD_PARAMETERS, and any other code becomes
	 * ERROR_UNKNOWN.
	 */
	private static LoggingStatus statusFromResponse(DataSource source, GDIHSAData.HSAFitLogConfigResponse resp) {
		if (resp != null) {
			switch (resp.getStatus()) {
				case OK:
					return new LoggingStatus(source, resp.getConfig().getState() ? LoggingStatus.State.LOGGING_ON : LoggingStatus.State.LOGGING_OFF,
							resp.getConfig().getProcessingInterval());
				case ERROR:
					return new LoggingStatus(source, LoggingStatus.State.ERROR_BAD_PARAMETERS, 0);
				default: return new LoggingStatus(source, LoggingStatus.State.ERROR_UNKNOWN, 0);
			}
		}
		return new LoggingStatus(source, LoggingStatus.State.ERROR_UNKNOWN_NULL_RESPONSE, 0);
	}

	/**
	 * Updates a devices logging configuration for a datasource
	 *
	 * @param device LoggingDevice connection manager
	 * @param source DataSource to set the configuration
	 * @param state whether logging is turned on
	 * @param interval logging interval
	 * @param callback Return value on update completes
	 */
	public Future<?> requestLoggingUpdate(LoggingDevice device, DataSource source, boolean state, int interval,
										  final Consumer<LoggingStatus> callback, boolean bypassCache) {
		if (device == null) {
			callback.accept(new LoggingStatus(source, LoggingStatus.State.ERROR_BAD_PARAMETERS, 0));
			return Futures.immediateFailedFuture(new IllegalArgumentException("Device does not exist."));
		}
		if (device.connectionState() != ConnectionState.CONNECTED) {
			return Futures.immediateFuture(new LoggingStatus(source, LoggingStatus.State.ERROR_DEVICE_DISCONNECTED));
		}
		// Runs on the same per-address executor as status queries.
		ListenableFuture<LoggingStatus> future = executorFor(device.address())
				.submit(() -> applyLoggingConfig(device, bypassCache, source, interval, state));
		Futures.addCallback(future, new FutureCallback<LoggingStatus>() {
			@Override
			public void onSuccess(LoggingStatus result) {
				callback.accept(result);
			}

			@Override
			public void onFailure(Throwable t) {
				if (t instanceof TimeoutException) {
					callback.accept(new LoggingStatus(source, LoggingStatus.State.ERROR_TIMEOUT));
				} else {
					callback.accept(new LoggingStatus(source, t));
				}
			}
		}, ExecutorHolder.background());
		return future;
	}

	private LoggingStatus applyLoggingConfig(LoggingDevice device, boolean bypassCache,DataSource source,
											  int interval, boolean state) throws Exception {
		// Same order of checks as queryLoggingStatus: the cache checks run only when bypassCache
		// is false, and the sync check always runs.
		Set<DataSource> supported = device.supportedLoggingTypes();
		if (!bypassCache && supported == null) {
			return new LoggingStatus(source, LoggingStatus.State.BUSY_SETUP, 0);
		}

		if (busyChecker.test(device.address())) {
			return new LoggingStatus(source, LoggingStatus.State.BUSY_SYNCING, 0);
		}

		if (!bypassCache && !supported.contains(source)) {
			return new LoggingStatus(source, LoggingStatus.State.LOGGING_TYPE_UNAVAILABLE, 0);
		}

		GDIHSAData.HSAFitLogConfig.LoggingType protoLoggingType = LoggingUtils.toLogConfigType(source);

		// Validation comes after the busy and support checks, so a bad interval sent to a syncing
		// device reports BUSY_SYNCING rather than ERROR_BAD_PARAMETERS.
		if (!LoggingUtils.isValidInterval(source, interval)) {
			return new LoggingStatus(source, LoggingStatus.State.ERROR_BAD_PARAMETERS);
		}

		// Interval 0 passes validation for every source, which is what snapshotLoggingStatuses
		// relies on when it sends state false with interval 0.
		GDIHSAData.HSAFitLogConfig.Builder builder = GDIHSAData.HSAFitLogConfig.newBuilder().setType(protoLoggingType)
				.setProcessingInterval(interval).setState(state);

		GDIHSAData.HSAFitLogConfigRequest.Builder request = GDIHSAData.HSAFitLogConfigRequest.newBuilder().setConfig(builder);
		SettableFuture<GDIHSAData.HSAFitLogConfigResponse> responseFuture = SettableFuture.create();
		DeviceRequestSender.sendLogConfigRequest(device.address(), device.unitId(), request, responseFuture);
		// Blocks for up to RESPONSE_TIMEOUT_SECONDS; if the time runs out a TimeoutException is
		// thrown, which requestLoggingUpdate turns into ERROR_TIMEOUT.
		return Futures.transform(responseFuture, (response) -> statusFromConfigResponse(source, response),
				ExecutorHolder.background()).get(DeviceRequestSender.RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	private static void deliverFlag(Consumer<Boolean> callback, boolean results) {
		callback.accept(results);
	}

	/**
	 * Deletes all LoggingData for a device in a given timestamp range
	 *
	 * @param device device whose data is deleted
	 * @param startTimestamp start of the range
	 * @param endTimestamp end of the range
	 */
	public boolean deleteLoggingData(Device device, long startTimestamp, long endTimestamp) {
		// Needs a non-null device and a start strictly before the end; start equal to end, e.g.
		// 100 and 100, deletes nothing and returns false.
		if (device != null && startTimestamp < endTimestamp) {
			GHLoggingDatabaseManager.INSTANCE.deleteLoggingData(device.address(), startTimestamp, endTimestamp);
			return true;
		}
		return false;
	}

	/**
	 * Creates an executor the first time an address is seen; putIfAbsent keeps one stored executor
	 * per address when callers race, and later calls return that stored one.
	 */
	public static ListeningExecutorService executorFor(String address) {
		if (!executors.containsKey(address)) {
			executors.putIfAbsent(address, ExecutorHolder.newExecutor());
		}
		return executors.get(address);
	}

	/**
	 * Blocks the calling thread until every request below has answered.
	 */
	public List<LoggingStatus> snapshotLoggingStatuses(LoggingDevice device) {
		List<LoggingStatus> statuses = new ArrayList<>();
		SettableFuture<Boolean> success = SettableFuture.create();
		// A HEART_RATE status probe comes first; unless it reports success as exactly TRUE,
		// nothing is changed and an empty list is returned.
		requestLoggingStatus(device, DataSource.HEART_RATE, (result) -> completeWithSuccess(success, result), true);
		if (Boolean.TRUE != ExecutorHolder.awaitResult(success)) {
			return Collections.emptyList();
		}

		// For each source, the current status is requested and then logging is switched off (state
		// false, interval 0); both futures are awaited before the next source starts.
		for (DataSource source : DataSource.values()) {
			SettableFuture<Void> updateStatus = SettableFuture.create();
			SettableFuture<LoggingStatus> status = SettableFuture.create();
			requestLoggingStatus(device, source, status::set, true);
			requestLoggingUpdate(device, source, false, 0, (result) -> completeEmpty(updateStatus, result), true);
			ExecutorHolder.awaitResult(updateStatus);
			// The list keeps the status that was read, and the update's own result is discarded.
			statuses.add(ExecutorHolder.awaitResult(status));
		}

		// Null statuses are skipped both when logging and in the returned list.
		statuses.stream().filter(Objects::nonNull).forEach(LoggingManager::logCachedStatus);
		return statuses.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	private static void logCachedStatus(LoggingStatus setting) {
		LOG.info("Caching logging setting: %s", setting.toString());
	}

	private static void completeEmpty(SettableFuture<Void> updateStatus, LoggingStatus loggingStatus) {
		updateStatus.set(null);
	}

	/**
	 * A null status also counts as failure.
	 */
	private static void completeWithSuccess(SettableFuture<Boolean> success, LoggingStatus loggingStatus) {
		// true if there was no exception
		success.set(loggingStatus != null && loggingStatus.getException() == null);
	}

	/**
	 * Hands the replay to the background executor because reenableLogging blocks on every update.
	 */
	public void restoreLoggingStatuses(LoggingDevice device, List<LoggingStatus> snapshot) {
		ExecutorHolder.background().execute(() -> reenableLogging(snapshot, device));
	}

	private void reenableLogging(List<LoggingStatus> snapshot, LoggingDevice device) {
		for (LoggingStatus status : snapshot) {
			LOG.info("Re-enabling Logging Data: %s", status.toString());
			SettableFuture<Void> updateStatus = SettableFuture.create();
			// Only LOGGING_ON entries are turned back on, and any other state sends state false; a
			// missing interval falls back to the source's defaultInterval().
			requestLoggingUpdate(device,
					status.getSource(),
					status.getState() == LoggingStatus.State.LOGGING_ON,
					status.getInterval() == null ? status.getSource().defaultInterval() : status.getInterval(),
					(result) -> completeFuture(updateStatus, result),
					true);
			// Waits for each update to answer before sending the next.
			ExecutorHolder.awaitResult(updateStatus);
		}
	}

	private static void completeFuture(SettableFuture<Void> updateStatus, LoggingStatus loggingStatus) {
		updateStatus.set(null);
	}
}
