package com.garmin.health

/**
 * A logger that writes its own file in directory. Two entries are equal when they name the same
 * logger and the same directory, with or without the trailing "/".
 */
class LoggerEntry(private val loggerName: String, private var directory: String) {
    fun loggerName() = loggerName
    fun directory() = directory

    fun updateDirectory(directory: String) {
        this.directory = directory
    }

    override fun equals(other: Any?) =
        other is LoggerEntry && other.loggerName == loggerName && other.directory.trimEnd('/') == directory.trimEnd('/')

    override fun hashCode() = 31 * loggerName.hashCode() + directory.trimEnd('/').hashCode()
}
