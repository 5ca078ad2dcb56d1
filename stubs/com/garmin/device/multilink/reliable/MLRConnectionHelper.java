package com.garmin.device.multilink.reliable;

import com.garmin.health.PacketChannel;
import com.garmin.health.PayloadBuffer;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stands in for the reliable Multi-Link connection of the reliable library. It exists only when
 * MLRInitializer.isLoaded(); it routes packets of the handles opened on it (handle byte stripped)
 * and sends payloads through the packet channel.
 */
public final class MLRConnectionHelper {
    private final PacketChannel packetChannel;
    private final Map<Integer, Consumer<byte[]>> handles = new ConcurrentHashMap<>();

    public MLRConnectionHelper(PacketChannel packetChannel, String macAddress) {
        if (!MLRInitializer.isLoaded()) {
            throw new IllegalStateException("Reliable Multi-Link library not loaded for " + macAddress);
        }
        this.packetChannel = packetChannel;
    }

    public void onOpenHandle(int handle, int serviceId, int flags, Consumer<byte[]> receiver) {
        handles.put(handle, receiver);
    }

    public void receiveRawPacket(byte[] packet) {
        Consumer<byte[]> receiver = handles.get(packet[0] & 0xFF);
        if (receiver != null) {
            receiver.accept(Arrays.copyOfRange(packet, 1, packet.length));
        }
    }

    public ListenableFuture<Void> send(int handle, PayloadBuffer payload) {
        return packetChannel.send(handle, payload, Integer.MAX_VALUE);
    }

    public void close() {
        handles.clear();
    }
}
