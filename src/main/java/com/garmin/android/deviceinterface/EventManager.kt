/*
 * Turns connection happenings (bonding, a received profile, a failed subscribe, a disconnect) into
 * Event objects and delivers each one to every registered listener, in registration order, on the
 * caller's thread. The listener list is copy-on-write, so listeners may be added or removed while
 * an event is being posted without disturbing that delivery.
 */
package com.garmin.android.deviceinterface

import com.garmin.health.DeviceInfo
import com.garmin.health.Event
import com.garmin.health.EventListener
import com.garmin.health.GattClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reports what happens to device connections to the registered listeners.
 */
object EventManager {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    @JvmStatic
    fun addListener(listener: EventListener) {
        // addIfAbsent keeps a listener registered at most once, so adding it twice does not double
        // its events.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun onDeviceBonded(macAddress: String) = post(Event(Event.Type.BONDED, macAddress, null, null))

    @JvmStatic
    fun onDeviceProfileReceived(source: GattClient, profile: DeviceInfo) =
        post(Event(Event.Type.PROFILE_RECEIVED, profile.connectionId, null, profile, source))

    @JvmStatic
    fun onDeviceSubscribeFailed(source: GattClient, message: String?) =
        post(Event(Event.Type.SUBSCRIBE_FAILED, source.macAddress, message, null, source))

    @JvmStatic
    fun onDeviceDisconnected(macAddress: String) = post(Event(Event.Type.DISCONNECTED, macAddress, null, null))

    private fun post(event: Event) {
        listeners.forEach { it.onEvent(event) }
    }
}
