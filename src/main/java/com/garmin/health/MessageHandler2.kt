/*
 * Contract for a handler that declares the message ids it supports, takes device context in
 * initialize, and is told of disconnects.
 */
package com.garmin.health

import com.google.protobuf.ExtensionRegistryLite

interface MessageHandler2 {
    val supportedMessageIds: Set<Int>

    fun initialize(deviceInfo: DeviceInfo, messenger: DeviceMessenger, extensionRegistry: ExtensionRegistryLite)

    fun disconnect(connectionId: String)
}
