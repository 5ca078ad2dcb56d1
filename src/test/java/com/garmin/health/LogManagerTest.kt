/*
 * Exercises LogManager.setup and its per-logger file entries against the app's files directory,
 * reading output back from Robolectric's captured logcat and from the log files. setup() builds
 * each config at INFO with a 100-byte maxFileSize, so debug lines are dropped and a file over 100
 * bytes rolls. Tests delete the logs directory first so that lines from earlier runs do not
 * satisfy the assertions.
 */
package com.garmin.health

import ch.qos.logback.classic.Level
import ch.qos.logback.core.util.FileSize
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logs = File(context.filesDir, LogManager.LOGS_DIR)

    private fun logcat(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun setup(type: LogConfig.LogType, vararg entries: LoggerEntry, delete: Boolean = false) =
        LogManager.setup(context, LogConfig(type, Level.INFO, entries.toMutableList(), delete, maxFileSize = FileSize(100)))

    @Test
    fun setupSendsRootToLogcatFileOrBoth() {
        for (type in LogConfig.LogType.values()) {
            ShadowLog.clear()
            logs.deleteRecursively()
            val root = setup(type)
            root.info("to $type")
            root.debug("below level")
            // LOG_TYPE_FILE skips logcat and LOG_TYPE_LOGCAT skips the file; any other type writes
            // to both.
            val toLogcat = type != LogConfig.LogType.LOG_TYPE_FILE
            val toFile = type != LogConfig.LogType.LOG_TYPE_LOGCAT
            assertEquals(if (toLogcat) listOf("to $type") else listOf(), logcat("ROOT"))
            // gh.log is the root logger's file, and a missing file counts as nothing written.
            assertEquals(toFile, File(logs, "gh.log").takeIf { it.exists() }?.readText()?.contains("to $type") ?: false)
        }
        File(logs, "old.log").writeText("old")
        // delete = true clears existing files from the logs directory during setup.
        setup(LogConfig.LogType.LOG_TYPE_LOGCAT, delete = true)
        assertFalse(File(logs, "old.log").exists())
    }

    @Test
    fun fileLoggerAndItsChildWriteTheLoggersFile() {
        logs.deleteRecursively()
        // An entry with an empty path puts the logger's file in the default logs directory, named
        // from the lowercased logger name.
        setup(LogConfig.LogType.LOG_TYPE_LOGCAT, LoggerEntry("Net", ""))
        LogManager.getLogger("Net").info("parent")
        LogManager.getLogger("Net#2").info("child")
        // a child with its own entry in the parent's directory shares the parent's file too
        LogManager.configureLogger(LoggerEntry("Net#3", ""))
        LogManager.getLogger("Net#3").info("own entry")
        // Each line ends with " - " and the message, so only the text after the last separator is
        // compared.
        assertEquals(listOf("parent", "child", "own entry"), File(logs, "net.log").readLines().map { it.substringAfterLast(" - ") })
    }

    @Test
    fun configureLoggerMovesItsFileAndRemoveLoggerDeletesIt() {
        logs.deleteRecursively()
        val other = File(context.filesDir, "other").apply { deleteRecursively(); mkdirs() }
        // An earlier file over maxFileSize there is rolled to net.1.log by the first event.
        File(other, "net.log").writeText("x".repeat(200))
        setup(LogConfig.LogType.LOG_TYPE_FILE, LoggerEntry("Net", ""))
        // Obtained before the move, to show that an existing child follows its parent to the new
        // directory.
        val child = LogManager.getLogger("Net#2")
        val net = LogManager.configureLogger(LoggerEntry("Net", other.path))
        net.info("after move")
        child.info("from the child")
        assertEquals(listOf(LoggerEntry("Net", other.path)), LogManager.currentConfig().fileLoggers())
        assertFalse(File(logs, "net.log").readText().contains("after move"))
        assertTrue(File(other, "net.log").readText().contains("after move"))
        assertTrue(File(other, "net.log").readText().contains("from the child"))
        assertTrue(File(other, "net.1.log").exists())

        // Passing true also deletes the files, so net.log and net.1.log are both gone and the
        // directory is left empty, and the logger loses its file:Net appender.
        LogManager.removeLogger("Net", true)
        net.info("after removal")
        assertTrue(LogManager.currentConfig().fileLoggers().isEmpty())
        assertNull(net.getAppender("file:Net"))
        assertEquals(listOf<String>(), other.list()!!.toList())
    }

    @Test
    fun attachLoggerAddsLogcat() {
        ShadowLog.clear()
        setup(LogConfig.LogType.LOG_TYPE_FILE)
        // attachLogger sends that logger to logcat even though setup chose file-only output.
        LogManager.attachLogger("Sync").info("hello")
        assertEquals(listOf("hello"), logcat("Sync"))
    }
}
