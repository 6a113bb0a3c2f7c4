/*
 * Forwards every log call to all LogC back ends registered through add, in registration order, so
 * each call does nothing while none is registered. Most methods pass their arguments on unchanged.
 * Others derive a tag from the call stack via getTag(depth), join varargs into one message, or
 * wrap a message and its cause in a RuntimeException. intervalLog adds per-tag rate limiting
 * backed by a shared map of deadlines.
 */
package com.gallarix.cryptocyrrency.util.log

import android.os.Bundle
import com.gallarix.cryptocyrrency.util.stackTraceText
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object MyLog {
    /**
     * Only add changes this list, and entries are never removed.
     */
    private val loggers = mutableListOf<LogC>()


    fun add(vararg logg: LogC) {
        loggers.addAll(logg)
    }

    fun info(tag: String, message: String) {
        loggers.forEach {
            it.i(tag, message)
        }
    }

    fun info(tag: String, message: String, bundle: Bundle) {
        loggers.forEach {
            it.i(tag, message, bundle)
        }
    }

    fun getTag() = "LogC"


    fun error(tag: String, message: String) {
        loggers.forEach {
            it.e(tag, message)
        }
    }

    fun error(tag: String, message: String, throwable: Throwable) {
        loggers.forEach {
            it.e(tag, message, throwable)
        }
    }

    fun error(tag: String, throwable: Throwable) {
        loggers.forEach {
            it.e(tag, throwable)
        }
    }

    fun debug() {
        val tag = getTag()
        loggers.forEach {
            it.d(tag, tag)

        }
    }

    /**
     * Depth counts frames above getTag, so depth 0 names this method and depth 1 names its caller.
     */
    fun debug(depth: Int, throwable: Throwable) {
        val tag = getTag(depth)
        loggers.forEach {
            it.d(tag, throwable)

        }
    }

    fun debug(tag: String, message: String) {

        loggers.forEach {
            it.d(tag, message)
        }
    }

    fun blockingError(throwable: Throwable?) {
        throwable?.let {
            it.stackTraceText
        }
    }

    /**
     * The args are joined by joinCommaToStr, so debug(1, "x") logs "1, x" under the constant tag.
     */
    fun debug(vararg args: Any) {
        val tag = getTag()
        val str = this.joinCommaToStr(*args)
        loggers.forEach {
            it.d(tag, str)
        }
    }

    /**
     * The cause may be null. Back ends get only the wrapper, whose message repeats tag on two
     * lines before message.
     */
    fun debug(tag: String, message: String, throwable: Throwable?) {
        val exception: Throwable =
            RuntimeException(tag + "\n" + tag + "\n" + message + "\n", throwable)
        loggers.forEach {
            it.d(tag, exception)
        }
    }

    fun debug(tag: String, throwable: Throwable) {

        loggers.forEach {
            it.d(tag, throwable)
        }
    }

    fun debug(tag: String, depth: Int, throwable: Throwable) {
        loggers.forEach {
            it.d(tag, getTag(depth), throwable)
        }
    }

    fun wtf(tag: String, message: String) {
        loggers.forEach {
            it.wtf(tag, message)

        }
    }


    fun warn(tag: String, throwable: Throwable) {
        loggers.forEach {
            it.w(tag, throwable)
        }
    }

    fun wtf(tag: String, throwable: Throwable) {
        loggers.forEach {
            it.wtf(tag, throwable.message, throwable)
        }
    }

    fun warn(tag: String, message: String) {
        loggers.forEach {
            it.w(tag, message)
        }
    }

    /**
     * Maps each tag to the time in millis before which further intervalLog calls for that tag are
     * dropped.
     */
    private val intervalLog = ConcurrentHashMap<String, Long>()
    fun intervalLog(
        tag: String,
        message: String? = null,
        timeout: Long = 1,
        timeUnit: TimeUnit = TimeUnit.MINUTES
    ) {
        val timeNow = System.currentTimeMillis()
        val endTimeMillis =
            intervalLog[tag]
        // Logs and sets a new deadline only if the tag has no entry or its deadline has passed.
        // With the default one minute, calls at 0 s, 30 s and 61 s log only at 0 s and 61 s.
        endTimeMillis?.let {
            if (it < timeNow) {
                intervalLog[tag] = timeNow + timeUnit.toMillis(timeout)
                loggers.forEach {
                    it.d(tag, message ?: tag)
                }
            }

        } ?: run {
            intervalLog[tag] = timeNow + timeUnit.toMillis(timeout)
            loggers.forEach {
                it.d(tag, message ?: tag)
            }

        }

        // Purges expired deadlines so the map holds only tags still inside their timeout; a purged
        // tag takes the no-entry path next time, which has the same effect.
        intervalLog.entries.removeAll {
            it.value < timeNow
        }
    }

    /**
     * Skips items whose text is empty and adds ", " after each kept item that is not at the last
     * index. So ("a", "", "b") gives "a, b", ("a", "") gives "a, ", and null items appear as
     * "null".
     */
    fun joinCommaToStr(vararg objects: Any?): String {
        val stringBuilder = StringBuilder()
        var index = 0
        stringBuilder.append("")

        val length = objects.size
        while (index < length) {
            if (objects[index].toString().isNotEmpty()) {
                stringBuilder.append(objects[index].toString())
                if (index != objects.size - 1) {
                    stringBuilder.append(", ")
                }
            }
            ++index

        }

        return stringBuilder.toString()
    }

    // Returns "|file:line| method" of the caller found requiredDepth frames above getTag
    fun getTag(requiredDepth: Int): String {
        var depth = requiredDepth
        val callStack = Thread.currentThread().stackTrace
        for (i in callStack.indices) {
            // The first frame named getTag is this method. Each later frame uses up one unit of
            // depth, so depth 0 returns the direct caller.
            if (callStack[i].methodName == "getTag") {
                for (j in i + 1 until callStack.size) {
                    if (depth == 0) {
                        return "|" + callStack[j].fileName + ":" + callStack[j].lineNumber + "| " +
                                callStack[j].methodName
                    }
                    --depth
                }
            }
        }
        // Reached when depth runs past the end of the stack.
        return MyLog::class.java.simpleName
    }

}
