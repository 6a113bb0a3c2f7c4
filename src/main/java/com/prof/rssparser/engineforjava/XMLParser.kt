package com.prof.rssparser.engineforjava

import com.prof.rssparser.Channel
import com.prof.rssparser.core.CoreXMLParser
import java.io.InputStream
import java.nio.charset.Charset
import java.util.concurrent.Callable

/**
 * Parses xml into [Channel] object.
 *
 * @property xmlStream readable stream of an xml file
 * @property charset which will be used for parsing, may be null
 */
class XMLParser(
    private val xmlStream: InputStream,
    private val charset: Charset?
) : Callable<Channel> {
    /**
     * A null charset is passed through unchanged, and any parsing exception escapes call() to the
     * caller or Future.
     */
    override fun call(): Channel {
        return CoreXMLParser.parseXML(xmlStream = xmlStream, charset = charset)
    }
}
