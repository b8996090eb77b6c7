/*
 * Holds the server address, user, token and project credentials as plain values.
 */
package com.renretor.app.fcount.fcount.model

data class AppConfig(
    val proximaUrl: String,
    val proximaUser: String,
    val proximaToken: String,
    val projectName: String,
    val projectSecret: String
)
