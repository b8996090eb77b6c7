/*
 * Sends an HTTPS POST whose body is streamed from an InputStream and returns the status, headers
 * and whole reply. post rejects non-https URLs, sets fixed headers and then the caller's, copies
 * the body through a fixed buffer, then reads the reply and disconnects in finally.
 */
package com.renretor.app.fcount.fcount.network

import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object Requests {
    /**
     * Serves as both the chunk length for streaming mode and the copy buffer size.
     */
    private const val BUFFER_SIZE = 16 * 1024
    private const val CHARSET = "UTF-8"

    @Suppress("NestedBlockDepth")
    fun post(
        url: String,
        headers: Map<String, String>,
        body: InputStream,
        connectionTimeoutMillis: Int,
        readTimeoutMillis: Int,
    ): Response {
        // The connection is cast to HttpsURLConnection, so any other scheme is refused here before
        // the cast could fail.
        if (!url.startsWith("https://")) {
            throw IllegalArgumentException("protocol not supported: $url")
        }
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            with(connection) {
                requestMethod = "POST"
                connectTimeout = connectionTimeoutMillis
                readTimeout = readTimeoutMillis

                setRequestProperty("Accept-Charset", CHARSET)
                setRequestProperty("User-Agent", "FCount SDK - Android")
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Transfer-Encoding", "chunked")
                // Adds the caller's headers.
                for ((key, value) in headers) {
                    // These are set after the defaults, so a caller header with the same key
                    // replaces the default value.
                    setRequestProperty(key, value)
                }

                setChunkedStreamingMode(BUFFER_SIZE)

                doInput = true
                doOutput = true

                // Don't use a cached copy.
                useCaches = false
            }

            // A null output stream is reported as a DNS failure instead of a NullPointerException.
            try {
                connection.outputStream!!
            } catch (e: NullPointerException) {
                throw IOException("System DNS lookup failure")
            }.use { outputStream ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    // Body read failures are wrapped in InputReadError, while write failures on
                    // the connection propagate as plain IOException.
                    val read: Int = try {
                        body.read(buffer)
                    } catch (e: IOException) {
                        throw InputReadError("Unable to read the input stream", e)
                    }
                    if (read <= -1) {
                        break // EOF
                    }
                    if (read == 0) {
                        continue // Nothing read, try again
                    }
                    outputStream.write(
                        buffer,
                        0,
                        read
                    ) // Caution: Need to start with 0 not with the actual offset
                }
            }

            // inputStream throws for status 400 or above, so error replies surface as exceptions,
            // and the whole body is held in memory.
            val data = connection.inputStream.readBytes()
            return Response(
                connection.responseCode,
                connection.responseMessage,
                connection.headerFields,
                data,
            )
        } finally {
            connection.disconnect()
        }
    }
}
