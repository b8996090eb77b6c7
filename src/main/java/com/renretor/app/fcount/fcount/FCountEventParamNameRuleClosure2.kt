/*
 * Builds the parameter-name regex: lowercase letters and underscores, starting with a letter, 1 to
 * 128 characters.
 */
package com.renretor.app.fcount.fcount

internal object FCountEventParamNameRuleClosure2 : () -> Regex {

    private const val SPAN_FROM = 1
    private const val SPAN_UP_TO = 128

    override fun invoke(): Regex {
        return Regex("^[a-z][a-z_]{${SPAN_FROM - 1},${(SPAN_UP_TO - 1).toString()}}$")
    }
}
