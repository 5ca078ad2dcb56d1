package com.garmin.health

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Makes the receivers that take the final result of an ordered broadcast sent for a device.
 */
object ResultCallbackFactory {
    /**
     * @param prefix the log prefix of the sending part ("GDI#")
     * @param tag the sender's name
     * @param sender the object the broadcast was sent for
     * @param macAddress the device the broadcast was about
     */
    @JvmStatic
    fun create(prefix: String, tag: String, sender: Any, macAddress: String): BroadcastReceiver {
        val logger = LoggerFactory2.getLogger(prefix + tag)
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                logger.debug("${intent.action} for $macAddress from $sender: result $resultCode $resultData")
            }
        }
    }
}
