package com.garmin.health

import com.garmin.android.gncs.settings.PackageSettings
import com.garmin.android.gncs.settings.TypeSettings
import com.garmin.android.gncs.NotificationInfo
import com.garmin.android.util.Logging

/**
 * Handler passing any notification to the watch unless:
 * - the package is explicitly disabled in the mobile device settings
 * - its notification type is restricted in the mobile device settings
 */
class SendUnlessDisabledAppHandler : AppHandler() {
    /**
     * Settings are checked only when shouldSend is false; true passes through unchanged, so this
     * handler never turns an allowed notification into a blocked one.
     */
    override fun shouldSend(ni: NotificationInfo, shouldSend: Boolean): Boolean {
        // Check for the activity status set in the mobile device settings
        if (!shouldSend) {
            // The package is checked before the type, so a disabled package logs that reason.
            if (!PackageSettings.getInstance().isEnabled(ni.packageName)) {
                Logging.log("SendUnlessDisabledAppHandler: not sending notification for package [" + ni.packageName + "] -> package disabled")

                return false
            } else if (TypeSettings.getInstance().isRestricted(ni.type)) {
                Logging.log("SendUnlessDisabledAppHandler: not sending notification for type [" + ni.type + "] -> type restricted")

                return false
            }
        }

        return true
    }
}
