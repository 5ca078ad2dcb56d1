package com.garmin.android.deviceinterface

import android.content.Context
import com.garmin.android.deviceinterface.connection.ble.ServiceSubscriber
import com.garmin.health.DeviceInfoProvider
import com.garmin.health.GattClient
import com.garmin.health.GattConnector
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device interface of one application: its host configuration, its connected devices and
 * the GATT connections it serves.
 */
class Gdi private constructor(private val context: Context) {
    private class Connection(val gatt: GattClient) {
        val subscribers = CopyOnWriteArrayList<ServiceSubscriber>()
    }

    private val connections = ConcurrentHashMap<String, Connection>()

    @Volatile
    var hostConfiguration: DeviceInfoProvider? = null

    val deviceRegistry = ConnectedDeviceRegistry()

    /** How GATT connections are opened; the phone's Bluetooth stack unless replaced. */
    @Volatile
    var gattConnector: GattConnector = GattClient.BLE

    /**
     * Opens a GATT connection and starts a subscriber for every configured service the device
     * offers. The connection is held before its subscribers start, until it is replaced or closed.
     * When a held connection's device goes away the subscribers are closed and DISCONNECTED is
     * reported.
     */
    @JvmOverloads
    fun connect(
        macAddress: String,
        configuration: DeviceConfiguration = DeviceConfiguration.defaultConfiguration(),
    ): ListenableFuture<GattClient> =
        Futures.transform(gattConnector.connect(context, macAddress), { gatt ->
            val connection = Connection(gatt)
            connections.put(macAddress, connection)?.let { close(it) }
            configuration.subscribers.forEach { (uuid, factory) ->
                val service = gatt.getService(uuid) ?: return@forEach
                val subscriber = factory.create(context, configuration, gatt)
                if (subscriber.onServiceDiscovered(uuid, service.characteristics.map { it.uuid }.toTypedArray())) {
                    connection.subscribers.add(subscriber)
                } else {
                    subscriber.close()
                }
            }
            gatt.addDisconnectListener {
                // under disconnect's lock, so once disconnect returns this connection reports nothing
                synchronized(this@Gdi) {
                    if (connections.remove(macAddress, connection)) {
                        close(connection)
                        EventManager.onDeviceDisconnected(macAddress)
                    }
                }
            }
            gatt
        }, MoreExecutors.directExecutor())

    /** True while gatt is the connection held for its device; an earlier one's events are stale. */
    fun holds(gatt: GattClient?) = gatt != null && connections[gatt.macAddress]?.gatt === gatt

    @Synchronized
    fun disconnect(macAddress: String) {
        connections.remove(macAddress)?.let { close(it) }
    }

    private fun close(connection: Connection) {
        connection.subscribers.forEach { it.close() }
        connection.gatt.close()
    }

    companion object {
        @Volatile
        private var instance: Gdi? = null

        /** One instance per application; a new application (as in a new test) gets a new one. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Gdi {
            val application = context.applicationContext
            return instance?.takeIf { it.context === application } ?: Gdi(application).also { instance = it }
        }
    }
}
