/*
 * Joins the supported ABIs, skipping nulls, into one comma-separated string.
 */
package com.renretor.app.fcount.fcount.repo

import android.os.Build

internal object EventRepoAbisClosure2 : () -> String {

    override fun invoke(): String =
        Build.SUPPORTED_ABIS.filterNotNull().joinToString(separator = ",")
}
