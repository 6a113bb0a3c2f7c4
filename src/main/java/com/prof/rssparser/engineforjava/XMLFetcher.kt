package com.prof.rssparser.engineforjava

import com.prof.rssparser.core.CoreXMLFetcher
import java.io.InputStream
import java.util.concurrent.Callable
import okhttp3.Call

/**
 * Loads xml feed from internet and returns readable stream
 *
 * @property url link to xml file
 * @property callFactory network layer used for the request
 */
class XMLFetcher(
    private val url: String,
    private val callFactory: Call.Factory
) : Callable<InputStream> {
    /**
     * Any exception thrown while fetching propagates out of call(), so a Future wrapping this task
     * reports it on get().
     */
    override fun call(): InputStream {
        return CoreXMLFetcher.fetchXML(url = url, callFactory = callFactory)
    }
}
