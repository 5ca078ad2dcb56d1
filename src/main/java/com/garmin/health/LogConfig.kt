package com.garmin.health

import ch.qos.logback.classic.Level
import ch.qos.logback.core.util.FileSize

/**
 * What LogManager.setup builds: where the root logger writes, the file loggers to create, and the
 * patterns and rolling limits of the appenders. A null logDirectory means "<filesDir>/logs".
 */
class LogConfig(
    private val logType: LogType = LogType.LOG_TYPE_LOGCAT,
    private val logLevel: Level = Level.DEBUG,
    private val fileLoggers: MutableList<LoggerEntry> = mutableListOf(),
    private val shouldDeleteLogs: Boolean = false,
    private val logcatPattern: String = "%msg",
    private val filePattern: String = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %logger - %msg%n",
    private val logDirectory: String? = null,
    private val maxFileSize: FileSize = FileSize.valueOf("5MB"),
    private val maxFileCount: Int = 5,
    private val compressRolledFiles: Boolean = false,
    private val lazyFileCreation: Boolean = false
) {
    enum class LogType { LOG_TYPE_LOGCAT, LOG_TYPE_FILE, LOG_TYPE_LOGCAT_AND_FILE }

    fun logType() = logType
    fun logLevel() = logLevel
    fun fileLoggers() = fileLoggers
    fun shouldDeleteLogs() = shouldDeleteLogs
    fun logcatPattern() = logcatPattern
    fun filePattern() = filePattern
    fun logDirectory() = logDirectory
    fun maxFileSize() = maxFileSize
    fun maxFileCount() = maxFileCount
    fun compressRolledFiles() = compressRolledFiles
    fun lazyFileCreation() = lazyFileCreation
}
