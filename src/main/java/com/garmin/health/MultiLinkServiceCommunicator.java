/*
 * Represents one registered Multi-Link service on its handle. send uses the reliable helper when
 * one was given and the handle is reliable, and uses the plain packet channel otherwise. Any send
 * failure is also reported to the handle listener as an error on this handle. markClosed stops
 * both directions: later sends fail at once and later incoming packets are dropped.
 */
package com.garmin.health;

import com.garmin.device.multilink.reliable.MLRConnectionHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;

/**
 * One registered service: sends its payloads on its handle (through the reliable helper when the
 * handle is reliable) and hands its packets to the callback until the handle is closed. A failed
 * send is reported as an error on the handle.
 */
public final class MultiLinkServiceCommunicator implements MultiLinkServiceHandle {
    private final ServiceConnectionInfo info;
    private final HandleListener handleListener;
    private final PacketChannel packetChannel;
    private final MLRConnectionHelper reliableConnection;
    private final MultiLinkCommunicator.Callback callback;
    /**
     * The flag is volatile because markClosed may run on a different thread from send and
     * onPacketReceived.
     */
    private volatile boolean closed;

    public MultiLinkServiceCommunicator(String macAddress, ServiceConnectionInfo info, HandleListener handleListener,
                                        PacketChannel packetChannel, MLRConnectionHelper reliableConnection,
                                        MultiLinkCommunicator.Callback callback) {
        this.info = info;
        this.handleListener = handleListener;
        this.packetChannel = packetChannel;
        this.reliableConnection = reliableConnection;
        this.callback = callback;
    }

    @Override
    public ServiceConnectionInfo getInfo() {
        return info;
    }

    public void markClosed() {
        // Closing is one-way, because nothing here sets the flag back.
        closed = true;
    }

    public ListenableFuture<Void> send(PayloadBuffer payload) {
        if (closed) {
            // After markClosed, sends fail without touching either channel.
            return Futures.immediateFailedFuture(new IOException("Handle " + info.getHandle() + " is closed"));
        }
        ListenableFuture<Void> sent = reliableConnection != null && info.isReliable()
                ? reliableConnection.send(info.getHandle(), payload)
                : packetChannel.send(info.getHandle(), payload, info.getMaxPacketSize());
        Futures.addCallback(sent, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(Throwable thrown) {
                // The caller still gets the failed future, and the handle listener is told as
                // well.
                handleListener.onHandleError(info.getHandle());
            }
        }, MoreExecutors.directExecutor());
        return sent;
    }

    public void onPacketReceived(byte[] payload) {
        // Packets that arrive after markClosed never reach the callback.
        if (!closed) {
            callback.onServiceData(info.getService(), payload);
        }
    }
}
