/*
 * Supplies jobs to the Evernote android-job library: the tag "job_tag" gets a new MyJob, and every
 * other tag gets null, meaning no job.
 */
package com.gallarix.cryptocyrrency.data

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class MyJobCreator : JobCreator {
    override fun create(tag: String): Job? {
        return when (tag) {
            "job_tag" -> MyJob()
            else -> null
        }
    }
}
