/*
 * Splits each payload into Multi-Link packets and writes them to one write characteristic on a
 * single daemon thread, so the payloads go out in the order send was called. start must run before
 * send; before start and after close, send returns an already failed future. Each packet's write
 * is awaited before the next one starts, and a failed write ends that payload's future with an
 * IOException.
 */
package com.garmin.health;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Writes Multi-Link packets to the write characteristic, one payload at a time in submission
 * order; each packet is the handle byte and as much payload as the handle's packet size and the
 * MTU allow.
 */
public final class PacketChannel {
    private final GattClient gatt;
    private final UUID writeCharacteristic;
    /**
     * Volatile so that send and close on other threads see the executor that start set.
     */
    private volatile ListeningExecutorService executor;

    public PacketChannel(GattClient gatt, UUID writeCharacteristic) {
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
    }

    public void start() {
        // With one thread, the packets of two payloads are never interleaved; the MAC address in
        // the name helps tell the threads apart, and a daemon thread does not keep the process
        // alive.
        executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Multi-Link packets " + gatt.getMacAddress());
            thread.setDaemon(true);
            return thread;
        }));
    }

    public ListenableFuture<Void> send(int handle, PayloadBuffer payload, int maxPacketSize) {
        ListeningExecutorService current = executor;
        if (current == null || current.isShutdown()) {
            return Futures.immediateFailedFuture(new IOException("Packet channel closed"));
        }
        return current.submit(() -> {
            // The GATT write limit is the MTU less its 3-byte ATT header, capped by the handle's
            // packet size, less 1 for the handle byte, and never below 1; e.g. MTU 23 and
            // maxPacketSize 100 give min(100, 20) - 1 = 19, so a 50-byte payload goes as 19, 19
            // and 12 bytes.
            int size = Math.max(1, Math.min(maxPacketSize, gatt.getMtu() - 3) - 1);
            while (payload.hasRemaining()) {
                byte[] part = payload.next(size);
                byte[] packet = new byte[part.length + 1];
                // Only the low 8 bits of the handle are sent.
                packet[0] = (byte) handle;
                System.arraycopy(part, 0, packet, 1, part.length);
                // Blocks until the packet is written; an IOException here fails the future and
                // leaves the rest of the payload unsent.
                write(packet);
            }
            return null;
        });
    }

    /** Writes one whole packet and waits for it to go out. */
    public void write(byte[] packet) throws IOException {
        try {
            gatt.write(MultiLinkUtils.SERVICE_UUID, writeCharacteristic, packet).get();
        } catch (ExecutionException e) {
            throw new IOException("Multi-Link write failed", e.getCause());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor thread still sees it, for example after
            // shutdownNow.
            Thread.currentThread().interrupt();
            throw new IOException("Multi-Link write interrupted", e);
        }
    }

    public void close() {
        ListeningExecutorService current = executor;
        if (current != null) {
            // shutdownNow interrupts a write in progress, and isShutdown then makes every later
            // send fail until start builds a new executor.
            current.shutdownNow();
        }
    }
}
