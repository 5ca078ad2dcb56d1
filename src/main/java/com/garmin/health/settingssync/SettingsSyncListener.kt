package com.garmin.health.settingssync

import com.garmin.function.Consumer
import java.io.File

/**
 * Follows a settings sync, and provides the settings file it sends.
 */
interface SettingsSyncListener {
    fun onSettingsSyncStarted()

    fun onSettingsProgress(progress: Long)

    fun onSettingsSyncFinished(success: Boolean)

    /**
     * Hands the settings FIT file to the consumer, or null when there is none.
     */
    fun requestSettingsFile(consumer: Consumer<File>)
}
