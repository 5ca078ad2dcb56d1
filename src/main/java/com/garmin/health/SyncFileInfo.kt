package com.garmin.health

/**
 * A file a sync request names: its file type (SyncFileType id) and index on the device.
 */
class SyncFileInfo(val fileType: Int, val fileIndex: Int)
