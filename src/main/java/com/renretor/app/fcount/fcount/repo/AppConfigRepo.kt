/*
 * Resolves the configuration for an app key through three layers: an in-memory map, then a JSON
 * string stored in ConfigTable, then a POST to a config API whose base URL can be overridden per
 * key. Stored and downloaded JSON go through one parser, which yields an AppConfig only for status
 * "ok". A fetched config is written to ConfigTable, and every resolved config is kept in memory.
 * Later calls for the same key therefore return without I/O, and overrides only affect fetches
 * made after they are set.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Base64

import com.renretor.app.fcount.fcount.db.ConfigTable
import com.renretor.app.fcount.fcount.model.AppConfig
import com.renretor.app.fcount.fcount.network.Requests
import com.renretor.app.fcount.fcount.util.Logger

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
object AppConfigRepo {
    /**
     * Entries are never removed here, so a config stays cached for the object's lifetime.
     */
    private val appKeyConfigs = ConcurrentHashMap<String, AppConfig>()
    /**
     * Read only by getFromNetwork and written only by overrideAppKeyApi.
     */
    private val apiOverrides = ConcurrentHashMap<String, String>()

    @Suppress("unused")
    class AppKeyExpiredException: Exception() {}

    /**
     * A stored string that parses to null falls through to the network. An "unauthorized" status
     * from either source throws AppKeyExpiredException, and network failures throw IOException;
     * nothing is cached in those cases.
     */
    suspend fun getAppConfig(appKey: String): AppConfig {
        val config = appKeyConfigs[appKey]
        if(config != null) return config

        return (getFromDb(appKey) ?: getFromNetwork(appKey)).also {
            appKeyConfigs[appKey] = it
        }
    }

    private suspend fun getFromDb(appKey: String): AppConfig? {
        val configStr = withContext(Dispatchers.IO) {
            ConfigTable.getAppKeyConfig(appKey)
        }
        if(configStr == null) return null
        return parseConfigJson(configStr)
    }

    private fun parseConfigJson(json: String): AppConfig? {
        try {
            val jsonObj = JSONObject(json)
            val status = jsonObj.getString("status")
            // This is not a JSONException, so it escapes the catch below and reaches the caller.
            if (status == "unauthorized") throw AppKeyExpiredException()
            if (status == "ok") {
                // A missing object or field throws JSONException, giving null rather than a
                // partial config.
                val data = jsonObj.getJSONObject("data")
                val proximaUrl = data.getString("proxima_url")
                val proximaAuthUser = data.getString("proxima_auth_user")
                val proximaAuthToken = data.getString("proxima_auth_token")
                val projectName = data.getString("project_name")
                val projectSecret = data.getString("project_secret")

                return AppConfig(proximaUrl, proximaAuthUser, proximaAuthToken, projectName, projectSecret)
            } else {
                Logger.debug { "unknown status $status for $jsonObj" }
                return null
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    private suspend fun getFromNetwork(appKey: String): AppConfig {
        // a key that is not Base64 has no first byte: it goes to the default API, which answers for it
        val tokenBytes = runCatching { Base64.decode(appKey, Base64.DEFAULT) }.getOrDefault(ByteArray(0))

        // without an override the key's first byte is read; every value maps to the default API
        val api = apiOverrides[appKey] ?: when (tokenBytes.getOrNull(0)) {
            else -> "https://config-api.example"
        }

        // The POST sends an empty body, and the key travels only in the header.
        val input = ByteArrayInputStream(ByteArray(0))

        val headers = mapOf("X-Auth-Token" to appKey)

        val resp = withContext(Dispatchers.IO) { Requests.post(api + "/sdk/project_config", headers, input, 12000, 12000) }
        if(resp.statusCode != 200) {
            throw IOException("Server error: ${resp.statusCode} ${resp.statusMessage}")
        }

        val configString = resp.data.decodeToString()
        Logger.debug { "config received, ${configString.length} chars" }

        val config = parseConfigJson(configString)
        if(config != null){
            // Only a string that parsed is stored, so getFromDb later reads back a config with
            // status "ok".
            ConfigTable.putAppKeyConfig(appKey, configString)
            return config
        } else {
            throw IOException("unable to handle: $configString")
        }
    }

    fun overrideAppKeyApi(appKey: String, api: String?){
        // A null or blank api clears the override, and the key goes back to the default API.
        if(api.isNullOrBlank()){
            apiOverrides.remove(appKey)
        } else {
            apiOverrides[appKey] = api
        }
    }
}
