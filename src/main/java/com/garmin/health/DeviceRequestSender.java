package com.garmin.health;

import com.garmin.android.deviceinterface.Gdi;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LoggingUtils;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.MessageLite;

import java.util.EnumSet;
import java.util.Set;

/**
 * Sends requests to a connected device in Smart envelopes through its protobuf messenger.
 */
public class DeviceRequestSender {

    /** How long a device gets to answer a request. */
    public static final long RESPONSE_TIMEOUT_SECONDS = 5;

    /**
     * Completes the future with the device's reply, or fails it when the device is not connected
     * or the request fails.
     */
    public static void sendLogConfigRequest(String mac, long unitId, GDIHSAData.HSAFitLogConfigRequest.Builder request,
            SettableFuture<GDIHSAData.HSAFitLogConfigResponse> future) {
        future.setFuture(Futures.transform(request(mac, request),
                response -> (GDIHSAData.HSAFitLogConfigResponse) response, MoreExecutors.directExecutor()));
    }

    /**
     * The data sources whose logging type the device can log, as it answers.
     */
    public static ListenableFuture<Set<DataSource>> requestLoggingTypes(String mac) {
        return Futures.transform(request(mac, GDIHSAData.HSAFitLogCapabilitiesRequest.newBuilder()), response -> {
            Set<DataSource> sources = EnumSet.noneOf(DataSource.class);
            for (DataSource source : DataSource.values()) {
                if (((GDIHSAData.HSAFitLogCapabilitiesResponse) response).getSupportedTypesList()
                        .contains(LoggingUtils.toLogConfigType(source))) {
                    sources.add(source);
                }
            }
            return sources;
        }, MoreExecutors.directExecutor());
    }

    /**
     * The message inside the device's reply.
     */
    static ListenableFuture<MessageLite> request(String mac, MessageLite.Builder request) {
        GfdiDevice device = Gdi.getInstance(AbstractGarminHealth.getContext()).getDeviceRegistry().getDevice(mac);
        DeviceMessenger messenger = device == null ? null : device.getProtobuf();
        if (messenger == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("Device " + mac + " is not connected"));
        }
        return Futures.transform(messenger.sendRequest(SmartEnvelopeMapper.INSTANCE.wrapInSmart(request)),
                SmartEnvelopeMapper.INSTANCE::unwrapSmart, MoreExecutors.directExecutor());
    }
}
