/*
 * IOException subtype that Requests.post throws when reading the request body fails.
 */
package com.renretor.app.fcount.fcount.network

import java.io.IOException

class InputReadError(message: String, cause: Throwable) : IOException(message, cause)
