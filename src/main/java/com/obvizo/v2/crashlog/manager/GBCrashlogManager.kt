package com.obvizo.v2.crashlog.manager

import android.util.Log

/** Stand-in for the crash-report service: the timestamps it would attach to a report are logged. */
object GBCrashlogManager {
    fun logTimestamp(message: String) {
        Log.d("GBCrashlogManager", "${System.currentTimeMillis()} $message")
    }
}
