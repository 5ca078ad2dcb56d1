/*
 * Maps message type ids to enum names for display, and nameOf falls back to the number. For
 * example, 5000 gives "RESPONSE" and 5099 gives "5099".
 */
package com.garmin.health

object MessageTypes2 {
    enum class MessageType(val id: Int) {
        RESPONSE(5000),
        DEVICE_INFORMATION(5024),
        CONFIGURATION(5050),
        FILE_TRANSFER_DATA(5054),
        PROTOBUF_REQUEST(5060),
        NOTIFICATION(5070),
        AUTH_NEGOTIATION(5111);

        companion object {
            fun nameOf(messageType: Int): String =
                values().firstOrNull { it.id == messageType }?.name ?: messageType.toString()
        }
    }
}
