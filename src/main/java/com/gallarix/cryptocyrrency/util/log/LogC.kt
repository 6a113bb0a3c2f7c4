/*
 * Defines the contract for a logging back end that MyLog forwards each call to. It offers info,
 * error, debug, warn and wtf levels, each keyed by a tag and given a message, a Throwable, or
 * both; info can also take a Bundle.
 */
package com.gallarix.cryptocyrrency.util.log

import android.os.Bundle

interface LogC {
    fun i(tag: String, message: String)

    fun e(tag: String, message: String)
    fun e(tag: String, message: String, throwable: Throwable)

    fun d(tag: String, message: String)
    fun d(tag: String, throwable: Throwable)

    fun w(tag: String, throwable: Throwable)

    fun wtf(tag: String, message: String)
    fun wtf(tag: String, throwable: Throwable)
    fun i(tag: String, message: String, bundle: Bundle)
    /**
     * The message is nullable because MyLog.wtf passes throwable.message, which can be null.
     */
    fun wtf(tag: String, message: String?, throwable: Throwable)
    fun w(tag: String, message: String?, throwable: Throwable)
    fun e(tag: String, throwable: Throwable)
    fun d(tag: String, message: String?, throwable: Throwable)
    fun w(tag: String, message: String)
}
