/*
 * Configures logback on Android. setup resets the shared LoggerContext and gives the root logger a
 * logcat appender, a rolling file appender or both, according to the LogConfig. It then rebuilds
 * every file logger listed in that config. After that, named loggers can get their own rolling
 * file (configureLogger) or a logcat appender (attachLogger), or have their file detached and
 * deleted (removeLogger). A name containing "#" marks a child of the part before it, and children
 * write to a file named after the parent. The companion fields are set only by setup, so setup
 * must run before any other method that reads them.
 */
package com.garmin.health

import android.content.Context
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.android.LogcatAppender
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.Appender
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import java.io.File
import kotlin.io.deleteRecursively
import org.slf4j.LoggerFactory

class LogManager {
    companion object {
        /**
         * Absolute path of the app's files directory, captured by setup. resolveDirectory falls
         * back to <filesDir>/logs/ when neither the entry nor the config names a directory.
         */
        private lateinit var filesDir: String
        /**
         * Read by the appender builders, currentConfig and the file-logger list updates; any of
         * these used before setup throws UninitializedPropertyAccessException.
         */
        private lateinit var config: LogConfig
        const val LOGS_DIR = "logs"

        fun setup(appContext: Context, loggerConfig: LogConfig): Logger {
            filesDir = appContext.filesDir.absolutePath
            config = loggerConfig
            var appenderLogcat: LogcatAppender? = null
            var appenderFile: RollingFileAppender<ILoggingEvent>? = null

            // Only the default <filesDir>/logs directory is cleared, before any appender reopens
            // files in it; a directory from config.logDirectory() is not touched here.
            if (config.shouldDeleteLogs()) {
                val file = File(appContext.filesDir, LOGS_DIR)
                if (file.exists() && file.isDirectory) {
                    file.deleteRecursively()
                }
            }

            LoggerFactory.getLogger("ROOT")
            // The cast requires logback to be the SLF4J binding in use; any other binding makes it
            // throw ClassCastException.
            val lc = LoggerFactory.getILoggerFactory() as LoggerContext
            // reset drops every appender and level set earlier, so calling setup again rebuilds
            // logging from scratch instead of stacking duplicate appenders.
            lc.reset()
            // LOGCAT_AND_FILE gets both appenders, LOGCAT only logcat and FILE only the file; any
            // other type leaves the root logger with no appender.
            if (config.logType() == LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE) {
                appenderLogcat = createLogcatAppender(lc)
            } else if (config.logType() == LogConfig.LogType.LOG_TYPE_LOGCAT) {
                appenderLogcat = createLogcatAppender(lc)
            }

            if (config.logType() == LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE) {
                // With an empty directory the root file resolves to config.logDirectory() or
                // <filesDir>/logs/, for example <filesDir>/logs/gh.log, under the appender name
                // "file:gh".
                appenderFile = createFileAppender(lc, "gh", "")
            } else if (config.logType() == LogConfig.LogType.LOG_TYPE_FILE) {
                appenderFile = createFileAppender(lc, "gh", "")
            }

            val logger = lc.getLogger("ROOT")
            logger.level = config.logLevel()
            if (appenderLogcat != null) {
                logger.addAppender(appenderLogcat)
            }
            if (appenderFile != null) {
                logger.addAppender(appenderFile)
            }

            // overrideCheck = true makes each listed entry get its appender even though it is
            // already in the list, and keeps configureLogger from adding it a second time.
            config.fileLoggers().forEach {
                configureLogger(it, overrideCheck = true)
            }

            return logger
        }

        fun currentConfig(): LogConfig {
            return config
        }

        /**
         * A name such as "net#2" is a child of "net". If "net" already writes to a file, the child
         * gets the parent's file appender, so it writes to the same "net.log" (logback lets only one
         * appender open a file).
         */
        fun getLogger(name: String): Logger {
            if (name.contains("#")) {
                // For "net#2" the parent is "net". If "net" is not in the context, or has no
                // rolling appender named "file:net", nothing is attached and the child falls
                // through to the plain lookup at the end.
                val originalLogger =
                    name.substring(0, name.indexOf("#")).let { if (exists(it)) it else return@let null }
                val originalFileLogger = originalLogger?.let {
                    val logger = LoggerFactory.getLogger(it) as Logger
                    val fileAppender =
                        logger.getAppender("file:$it")
                    if (fileAppender != null && fileAppender is RollingFileAppender<*>) logger else null
                }

                if (exists(name)) {
                    val logger = LoggerFactory.getLogger(name) as Logger
                    val fileAppendernewLogger = logger.getAppender("file:$name")
                    // A child that already has its own "file:<child>" appender keeps it, and the
                    // parent's appender is not added.
                    if (fileAppendernewLogger != null && fileAppendernewLogger is RollingFileAppender<*>) return logger
                    else {
                        if (originalFileLogger != null) {
                            val fileAppender =
                                originalFileLogger.getAppender("file:$originalLogger") as RollingFileAppender<ILoggingEvent>
                            return logger.apply { addAppender(fileAppender) }
                        }
                    }
                }
                else if (originalFileLogger != null) {
                    val fileAppender =
                        originalFileLogger.getAppender("file:$originalLogger") as RollingFileAppender<ILoggingEvent>
                    return (LoggerFactory.getLogger(name) as Logger).apply { addAppender(fileAppender) }
                }
            }
            return LoggerFactory.getLogger(name) as Logger
        }

        fun exists(name: String) : Boolean {
            // LoggerContext.exists looks the name up without creating it, unlike
            // LoggerFactory.getLogger, so checking does not itself make a logger.
            val lc = LoggerFactory.getILoggerFactory() as LoggerContext
            lc.exists(name).let {
                return it != null
            }
        }

        fun removeLogger(name: String, removeFile: Boolean = false) {
            if (exists(name)) {
                // The logger itself stays in the context, so exists(name) remains true after
                // removal.
                val logger = LoggerFactory.getLogger(name) as Logger
                // Only an appender named "file:<name>" counts. A child that merely shares its
                // parent's appender finds none here, so the parent's file keeps running and
                // filePath stays null.
                val fileAppender =
                    logger.getAppender("file:$name")
                val filePath =
                    if (fileAppender != null && fileAppender is RollingFileAppender<*>) {
                        fileAppender.stop()
                        logger.detachAppender("file:$name")
                        val path = fileAppender.file as String
                        // The entry is rebuilt from the appender's path up to its last slash; for
                        // example, /d/logs/net.log gives the directory /d/logs.
                        config.fileLoggers().remove(
                            LoggerEntry(
                                name,
                                path.substring(0, path.lastIndexOf("/"))
                            )
                        )
                        path
                    } else null
                // Removing a parent also detaches the file appenders of all its "<name>#"
                // children; those recursive calls never delete files.
                if (!name.contains("#")){
                    val lc = LoggerFactory.getILoggerFactory() as LoggerContext
                    for (current in lc.loggerList) {
                        if (current.name.startsWith("$name#")) {
                            removeLogger(current.name)
                        }
                    }
                }
                // Deletes the active file and every rolled index from 1 to maxFileCount in both
                // forms. For example, /d/logs/net.log with a count of 3 also removes net.1.log and
                // net.1.gz through net.3.log and net.3.gz.
                if (removeFile && filePath != null) {
                    File(filePath).let {
                        if (it.exists()) it.delete()
                    }
                    for (i in 1..config.maxFileCount()){
                        val fileName = filePath.substring(0, filePath.lastIndexOf("."))+ "." + i + ".log"
                        val zippedFileName = filePath.substring(0, filePath.lastIndexOf(".")) + "." + i + ".gz"
                        File(fileName).let {
                            if (it.exists()) it.delete()
                        }
                        File(zippedFileName).let {
                            if (it.exists()) it.delete()
                        }
                    }
                }
            }
        }

        fun attachLogger(name: String, additivity: Boolean = true): Logger {
            val logger = getLogger(name)
            val lc = LoggerFactory.getILoggerFactory() as LoggerContext
            // The check on the name "logcat" keeps repeated calls from adding a second logcat
            // appender; additivity still decides whether events also reach the root logger's
            // appenders.
            if (logger.getAppender("logcat") == null) logger.addAppender(createLogcatAppender(lc))
            logger.isAdditive = additivity
            return logger
        }

        fun configureLogger(logger: LoggerEntry, overrideCheck: Boolean = false, additivity: Boolean = true): Logger {
            // The directory is normalised first (trailing slash added, or the default used when
            // empty), so the path comparison below and the stored entry share one form.
            logger.updateDirectory(resolveDirectory(logger.directory()))
            var moved: Appender<ILoggingEvent>? = null
            if(exists(logger.loggerName())){
                val logbackLogger = LoggerFactory.getLogger(logger.loggerName()) as Logger
                logbackLogger.getAppender("file:${logger.loggerName()}")?.let {
                    // baseFileName drops any "#" suffix, so "Net#2" in /d/ is expected at
                    // /d/net.log.
                    val fileName = baseFileName(logger.loggerName())
                    if(it is RollingFileAppender<*>) {
                        // Already writing to the requested file
                        if(it.file == logger.directory() + fileName.lowercase() + ".log") return logbackLogger
                        logbackLogger.info("File for logger ${logger.loggerName()} moved to ${logger.directory()+ fileName.lowercase()}.log")
                        // The old appender is detached and stopped but kept in moved, so that
                        // children sharing it can be switched to the new file below.
                        logbackLogger.detachAppender(it)
                        it.stop()
                        moved = it
                        config.fileLoggers().remove(
                            LoggerEntry(
                                logger.loggerName(),
                                (it.file as String).substring(
                                    0,
                                    (it.file as String).lastIndexOf("/")
                                )
                            )
                        )
                    }
                }
            }
            (overrideCheck or !config.fileLoggers().contains(logger)).let {
                // A new appender is built when overrideCheck is set or the entry is not yet
                // listed; otherwise only additivity is updated at the end.
                if (it) {
                    val logbackLogger = LoggerFactory.getLogger(logger.loggerName()) as Logger
                    val lc = LoggerFactory.getILoggerFactory() as LoggerContext
                    // A "<name>#" child whose parent already writes this file shares the parent's
                    // appender, since logback lets only one appender open a file.
                    val parent = logger.loggerName().substringBefore("#")
                    val shared = (LoggerFactory.getLogger(parent) as Logger).getAppender("file:$parent") as? RollingFileAppender<ILoggingEvent>
                    // Sharing needs a child name and a parent appender already on the same path.
                    // For "net#2" in /d/ that path is /d/net.log; otherwise a new appender named
                    // "file:net#2" opens /d/net.log itself.
                    val fileAppender = shared?.takeIf { parent != logger.loggerName() && it.file == logger.directory() + baseFileName(parent) + ".log" }
                        ?: createFileAppender(lc, logger.loggerName(), logger.directory())
                    logbackLogger.isAdditive = additivity
                    // With overrideCheck the entry is taken to be in the list already, as in
                    // setup's loop, so it is not added again.
                    if(!overrideCheck) config.fileLoggers().add(logger)
                    logbackLogger.addAppender(fileAppender)
                    // "<name>#" children that shared the moved appender write to the new file.
                    lc.loggerList.filter { it.name.startsWith("${logger.loggerName()}#") && it.detachAppender(moved) }
                        .forEach { it.addAppender(fileAppender) }
                    return logbackLogger
                }
            }
            (LoggerFactory.getLogger(logger.loggerName()) as Logger).let {
                it.isAdditive  = additivity
                return it
            }
        }

        // logcat appender
        private fun createLogcatAppender(lc: LoggerContext): LogcatAppender {
            val encoder = PatternLayoutEncoder().apply {
                context = lc
                pattern = config.logcatPattern()
                start()
            }
            val tagEncoder = PatternLayoutEncoder().apply {
                context = lc
                // Only log the logger name
                pattern = "%logger{32}"
                start()
            }
            // The name "logcat" is what attachLogger looks for before adding another.
            return LogcatAppender().apply {
                context = lc
                this.encoder = encoder
                this.tagEncoder = tagEncoder
                name = "logcat"
                start()
            }
        }

        /**
         * For example, "/sdcard/x" becomes "/sdcard/x/", and "" becomes config.logDirectory() plus
         * "/" or <filesDir>/logs/. Because it reads filesDir and config, it fails before setup.
         */
        private fun resolveDirectory(path: String): String {
            var filePath: String
            if(path.isNotEmpty()){
                if(!path.endsWith("/")){
                    filePath = path + "/"
                } else {
                    filePath = path
                }
            } else {
                if(config.logDirectory() != null){
                    filePath = "${config.logDirectory()}/"
                } else {
                    filePath = "$filesDir/$LOGS_DIR/"
                }
            }
            return filePath
        }

        // file appender
        private fun createFileAppender(
            lc: LoggerContext,
            fileName: String,
            filePath: String
        ): RollingFileAppender<ILoggingEvent> {
            // The appender is keyed by the full name ("file:net#2") but the file by the lowercased
            // base name, so a parent and its children map to the same file name.
            val name = baseFileName(fileName);
            val fileAppender = RollingFileAppender<ILoggingEvent>()
            fileAppender.context = lc
            // With lazy creation the file is opened on the first event rather than when the
            // appender starts.
            fileAppender.setLazy(config.lazyFileCreation())

            val fileNameString = resolveDirectory(filePath) + name.lowercase()+".log"
            val file = File(fileNameString)
            // Logs the existing file's size in bytes (0 when absent) at debug level through the
            // root logger.
            getLogger("ROOT").debug(file.length().toString())
            fileAppender.file = fileNameString
            fileAppender.name = "file:$fileName"

            val encoder = PatternLayoutEncoder().apply {
                context = lc
                pattern = config.filePattern()
                start()
            }
            fileAppender.encoder = encoder

            // The active file rolls once it grows past config.maxFileSize().
            val rollingPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>().apply {
                setMaxFileSize(config.maxFileSize())
                context = lc
                start()
            }
            fileAppender.triggeringPolicy = rollingPolicy

            // A .gz suffix makes logback compress each rolled file. With name "net" and a count of
            // 3, the window is net.1 to net.3, and the oldest is dropped on the next roll.
            val fileNamePattern = if(config.compressRolledFiles()) resolveDirectory(filePath) + name +".%i.gz" else resolveDirectory(filePath) + name +".%i.log"

            val rollingFilePolicy = FixedWindowRollingPolicy().apply {
                context = lc
                setParent(fileAppender)
                this.fileNamePattern = fileNamePattern
                minIndex = 1
                maxIndex = config.maxFileCount()
                start()
            }
            fileAppender.rollingPolicy = rollingFilePolicy

            // Both policies are started and attached first, since the appender checks for them
            // when it starts.
            fileAppender.start()
            return fileAppender
        }

        /**
         * "Net#2" gives "net"; "GH" gives "gh".
         */
        fun baseFileName(fileName: String): String {
            if(fileName.contains("#"))
                return(fileName.substring(0, fileName.indexOf("#")).lowercase())
            else
                return(fileName.lowercase())
        }
    }
}
