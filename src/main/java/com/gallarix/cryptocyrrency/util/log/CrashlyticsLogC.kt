/*
 * Maps every LogC overload onto one private log call with a one-letter level: I, E, D, W, and A
 * for wtf. The line format and the exception recording are therefore decided in one place, for all
 * levels.
 */
package com.gallarix.cryptocyrrency.util.log

import android.content.Context
import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * LogC sink that passes each line to Crashlytics as "level/tag: message"; throwables are recorded
 * as non-fatal exceptions after their line.
 */
class CrashlyticsLogC(context: Context) : LogC {
    /**
     * The shared Crashlytics instance is fetched once, when the logger is built; the context
     * argument is not used.
     */
    private val crashlytics = FirebaseCrashlytics.getInstance()

    private fun log(level: String, tag: String, message: String?, throwable: Throwable? = null) {
        // The message wins when present. When it is null, the throwable's toString fills in, so
        // d(tag, null, e) logs "D/tag: " followed by e.toString(). Every overload that passes a
        // null message also passes a throwable.
        crashlytics.log("$level/$tag: ${message ?: throwable?.toString()}")
        throwable?.let { crashlytics.recordException(it) }
    }

    override fun i(tag: String, message: String) = log("I", tag, message)
    /**
     * The bundle is appended after a space through its toString, giving for example "opened
     * Bundle[{...}]".
     */
    override fun i(tag: String, message: String, bundle: Bundle) = log("I", tag, "$message $bundle")
    override fun e(tag: String, message: String) = log("E", tag, message)
    override fun e(tag: String, message: String, throwable: Throwable) = log("E", tag, message, throwable)
    override fun e(tag: String, throwable: Throwable) = log("E", tag, null, throwable)
    override fun d(tag: String, message: String) = log("D", tag, message)
    override fun d(tag: String, throwable: Throwable) = log("D", tag, null, throwable)
    override fun d(tag: String, message: String?, throwable: Throwable) = log("D", tag, message, throwable)
    override fun w(tag: String, message: String) = log("W", tag, message)
    override fun w(tag: String, throwable: Throwable) = log("W", tag, null, throwable)
    override fun w(tag: String, message: String?, throwable: Throwable) = log("W", tag, message, throwable)
    override fun wtf(tag: String, message: String) = log("A", tag, message)
    override fun wtf(tag: String, throwable: Throwable) = log("A", tag, null, throwable)
    override fun wtf(tag: String, message: String?, throwable: Throwable) = log("A", tag, message, throwable)
}
