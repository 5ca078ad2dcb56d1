package com.garmin.health

/**
 * Handles the sync requests a device sends (see GdiSyncAdapter.setSettingsSyncHandler).
 */
interface SettingsSyncHandler {
    /**
     * @param downloadFileTypes the file types (SyncFileType ids) the device asks to download
     * @param file the file the request names, if any
     */
    fun onSyncRequest(deviceInfo: DeviceInfo, option: SyncOption, downloadFileTypes: MutableSet<Int>, file: SyncFileInfo?)
}
