/*
 * Carries an event with its parameters held as JSON text.
 */
package com.renretor.app.fcount.fcount.model

import org.json.JSONObject

data class FCountEvent (
    val uuid: String,
    val appKey: String,
    val eventName: String,
    val eventParams: String,
    val originatingTimeStamp: Long?
) {
    /**
     * Parses eventParams afresh on each call and throws JSONException if it is not a JSON object.
     */
    fun contentToJson(): JSONObject{
        return JSONObject(eventParams)
    }
}
