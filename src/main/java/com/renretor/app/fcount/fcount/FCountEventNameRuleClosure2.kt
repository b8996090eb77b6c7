/*
 * Builds the event-name regex: a lowercase letter first, 1 to 100 characters, not starting with
 * flerken_.
 */
package com.renretor.app.fcount.fcount

internal object FCountEventNameRuleClosure2 : () -> Regex {

    private const val SPAN_FROM = 1
    private const val SPAN_UP_TO = 100

    override fun invoke(): Regex {
        // {0,99} after the leading letter gives 1 to 100 characters in total.
        return Regex("^(?!flerken_)[a-z][a-z_]{${SPAN_FROM - 1},${(SPAN_UP_TO - 1).toString()}}$")
    }
}
