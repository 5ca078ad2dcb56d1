/*
 * Subscribes to the GFDI service on a BLE GATT connection and turns it into a connected
 * GfdiDevice. When the service is discovered, the read and write characteristics are opened as
 * streams, and setup continues in a coroutine: it turns on notifications with retries, requires a
 * host configuration, and then connects GfdiDevice2 and attaches it to the device. Results are
 * reported through EventManager, not returned. close() cancels pending setup, stops the device and
 * removes it from the registry.
 */
package com.garmin.health

import android.content.Context
import com.garmin.android.deviceinterface.DeviceConfiguration
import com.garmin.android.deviceinterface.EventManager
import com.garmin.android.deviceinterface.Gdi
import com.garmin.android.deviceinterface.connection.ble.ServiceSubscriber
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class GfdiServiceSubscriber(
    context: Context,
    private val gatt: GattClient,
    private val service: UUID,
    private val readChar: UUID,
    private val writeChar: UUID,
) : ServiceSubscriber {

    private val appContext: Context = context.applicationContext
    private val logger: Logger = LoggerFactory.getLogger(
        loggerName("GDI#", "GfdiSubscriber", this, gatt.macAddress)
    )
    /**
     * Setup coroutines launch here; close() cancels this scope, which also stops any setup still
     * in progress.
     */
    private val scope = CoroutineScope(CoroutineName("GfdiServiceSubscriber"))

    /**
     * Null until the first service discovery and again after close(); setupGfdiDevice checks it so
     * that it never attaches a connection after close().
     */
    private var gfdiDevice: GfdiDevice? = null

    class GfdiSubscriberFactory(
        private val service: UUID,
        private val readChar: UUID,
        private val writeChar: UUID
    ) : ServiceSubscriber.Factory {
        override fun create(
            context: Context,
            configuration: DeviceConfiguration,
            gatt: GattClient
        ): ServiceSubscriber {
            return GfdiServiceSubscriber(context, gatt, service, readChar, writeChar)
        }
    }

    override fun onServiceDiscovered(
        service: UUID,
        characteristics: Array<UUID>
    ): Boolean {
        val macAddress = gatt.macAddress
        // A device that already exists is reused, so rediscovering the service does not create a
        // second GfdiDevice.
        gfdiDevice = gfdiDevice ?: GfdiDevice.create(appContext, macAddress, GfdiDevice.TRANSPORT_BLE)

        val input: InputStream
        val output: OutputStream
        try {
            input = gatt.characteristicAsInputStream(this.service, readChar)
            output = gatt.characteristicAsOutputStream(this.service, writeChar)
        } catch (e: IOException) {
            logger.error("Failed to open characteristics", e)
            // If false is returned, no setup coroutine starts for this discovery.
            return false
        }

        // Setup runs asynchronously, so true only means the streams opened; later failures arrive
        // as onDeviceSubscribeFailed events.
        scope.launch {
            setupGfdiDevice(macAddress, input, output)
        }
        return true
    }

    private suspend fun resetConnection(
        macAddress: String,
        input: InputStream,
        output: OutputStream,
    ) {
        try {
            // Notifications are turned off first, so the setup that follows turns them on again
            // over the same streams.
            setNotificationsEnabled(MAX_NOTIFICATION_RETRIES, false)
        } catch (e: Exception) {
            logger.error("Failed to disable notifications on retry", e)
            EventManager.onDeviceSubscribeFailed(gatt, "Failed to disable notifications on retry")
            return
        }

        setupGfdiDevice(macAddress, input, output)
    }

    private suspend fun setupGfdiDevice(
        macAddress: String,
        input: InputStream,
        output: OutputStream,
    ) {
        try {
            setNotificationsEnabled(MAX_NOTIFICATION_RETRIES, true)
        } catch (e: Exception) {
            // An error code of Int.MIN_VALUE means the device went away
            val gattException = e as? GattException
            // Any other exception, or a GattException whose code is DEVICE_GONE, ends setup with
            // only a trace log and no failure event.
            if (gattException != null && gattException.errorCode != GattClient.DEVICE_GONE) {
                EventManager.onDeviceSubscribeFailed(gatt, e.message)
                return
            }
            logger.trace("Device disconnected before notifications were enabled.")
            return
        }

        // The bonded event is sent only after notifications have been enabled.
        EventManager.onDeviceBonded(macAddress)

        val config = Gdi.getInstance(appContext).hostConfiguration
        if (config == null) {
            logger.error("No HostConfiguration has been set")
            EventManager.onDeviceSubscribeFailed(gatt, "No HostConfiguration has been set")
            return
        }

        try {
            val connection = GfdiDevice2.connect(input, output, macAddress, config)
            // If close() has already cleared gfdiDevice, the new connection is stopped, not attached.
            gfdiDevice?.also {
                it.attach(connection)
                it.profile?.let { profile -> EventManager.onDeviceProfileReceived(gatt, profile) }
            } ?: connection.stop()
        } catch (e: GarminAuthStartedException) {
            logger.warn("Device started Garmin Auth while bonded. Attempting to reset connection")
            // Each GarminAuthStartedException starts another disable-then-setup round on the same
            // streams, with no limit on the number of rounds.
            resetConnection(macAddress, input, output)
        } catch (ex: Throwable) {
            logger.error("Failed to create GfdiDevice", ex)
            EventManager.onDeviceSubscribeFailed(gatt, "Failed to create GfdiDevice")
        }
    }

    /**
     * Suspends until notifications have been successfully set on the read characteristic
     *
     * @param retries Number of attempts before giving up
     * @param enabled Whether notifications are turned on or off.
     */
    private suspend fun setNotificationsEnabled(retries: Int, enabled: Boolean) {
        val notificationStatus = if (enabled) {
            "enabled"
        } else {
            "disabled"
        }

        val notificationsOnOffText = if (enabled) {
            "on"
        } else {
            "off"
        }

        var curRetry = retries
        // With retries = 3, the attempts run with curRetry at 2, 1 and 0, and the third failure is
        // rethrown. If retries is zero or less, the loop never runs and the method returns without
        // any GATT call.
        while (curRetry > 0) {
            curRetry--

            logger.trace("Turning $notificationsOnOffText notifications. Remaining retries: $curRetry")
            val rxNotificationFuture = gatt.setCharacteristicNotifications(
                service, readChar, enabled
            )

            try {
                rxNotificationFuture.await()
                logger.debug("Notification successfully $notificationStatus")
                return
            } catch (e: GattException) {
                logger.trace("Caught exception turning $notificationsOnOffText notifications", e)
                // No retries left, or the device is gone
                if (curRetry == 0 || e.errorCode == GattClient.DEVICE_GONE) {
                    throw e
                }
            }
        }
    }

    override fun close() {
        scope.cancel("GfdiServiceSubscriber closed")
        // The field is cleared before the device is stopped, so a setup that finishes later finds
        // null and stops its new connection. The stop and registry removal run only if a device
        // existed.
        gfdiDevice.also {
            gfdiDevice = null
        }?.let {
            it.stop()
            Gdi.getInstance(appContext).deviceRegistry.removeDevice(gatt.macAddress)
        }
    }

    companion object {
        private const val MAX_NOTIFICATION_RETRIES = 3
    }
}
