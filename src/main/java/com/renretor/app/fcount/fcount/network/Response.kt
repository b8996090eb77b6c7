/*
 * Holds an HTTP status, header lists and raw body bytes; STATUS_OK is 200.
 */
package com.renretor.app.fcount.fcount.network

data class Response(
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, List<String>>,
    val data: ByteArray
) {
    companion object {
        const val STATUS_OK = 200
    }
}
