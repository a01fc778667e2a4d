/*
 * Pairs a blocker code with a message string, and equal pairs compare equal as data.
 */
package kz.torvelia.core.access

data class FieldWorkBlocker(
    val code: FieldWorkBlockerCode,
    val message: String,
)
