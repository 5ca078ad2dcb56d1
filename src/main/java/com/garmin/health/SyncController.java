package com.garmin.health;

import com.garmin.proto.generated.GDIDataTransferProto;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a device's file of the listener's sync type in chunks, continuing a download the
 * cache holds, and hands the whole file to the listener.
 */
public class SyncController {

    /**
     * Told about the download. Percentages are of the whole sync: the download fills the first
     * DOWNLOAD_SHARE percent, processing what it brought the rest.
     */
    public interface SyncListener {
        void onFileDownloadProgress(int percentComplete);

        void onFileDownloadComplete(int percentComplete);

        void onFileDownloadFailed(Throwable error, int percentComplete);

        /** Stores the downloaded file; the download is complete once this is done. */
        ListenableFuture<Void> submitLogData(byte[] data);

        SyncCategory.Category getSyncType();
    }

    private static final int DOWNLOAD_SHARE = 50;

    private final DeviceConnection connection;
    private final SyncCache cache;
    private SyncListener listener;

    public SyncController(DeviceConnection connection, SyncCache cache) {
        this.connection = connection;
        this.cache = cache;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public SyncData getSyncData() {
        return cache;
    }

    /**
     * Runs the download on the calling thread. A device without a file completes at once.
     */
    public void sync() {
        int progress = 0;
        try {
            while (true) {
                GDIDataTransferProto.DataDownloadRequest.Builder request = GDIDataTransferProto.DataDownloadRequest
                        .newBuilder().setDataType(listener.getSyncType().name()).setOffset(cache.getReceivedSize());
                GDIDataTransferProto.DataDownloadResponse response = (GDIDataTransferProto.DataDownloadResponse)
                        DeviceRequestSender.request(connection.address(), request)
                                .get(DeviceRequestSender.RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (cache.getReceivedSize() > 0 && response.getTotalSize() != cache.getTotalSize()) {
                    // The device has another file now; start it from the beginning.
                    cache.take();
                    continue;
                }
                if (response.getPayload().isEmpty() && cache.getReceivedSize() < response.getTotalSize()) {
                    throw new IOException("No data at offset " + cache.getReceivedSize());
                }
                cache.append(response.getTotalSize(), response.getPayload().toByteArray());
                if (cache.getReceivedSize() >= response.getTotalSize()) {
                    break;
                }
                progress = (int) ((long) cache.getReceivedSize() * DOWNLOAD_SHARE / response.getTotalSize());
                listener.onFileDownloadProgress(progress);
            }
            if (cache.getTotalSize() > 0) {
                listener.submitLogData(cache.take()).get();
            }
            listener.onFileDownloadComplete(DOWNLOAD_SHARE);
        } catch (Exception e) {
            listener.onFileDownloadFailed(e, progress);
        }
    }
}
