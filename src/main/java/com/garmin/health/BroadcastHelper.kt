package com.garmin.health

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Sends the library's broadcasts to the app's own receivers, in order, ending at a result callback.
 */
object BroadcastHelper {
    @JvmStatic
    fun send(action: String, extras: Bundle, resultCallback: BroadcastReceiver?, context: Context) {
        val intent = Intent(action).setPackage(context.packageName).putExtras(extras)
        context.sendOrderedBroadcast(intent, null, resultCallback, null, Activity.RESULT_OK, null, null)
    }
}
