/*
 * Pairs a language code with a flag recording whether it was persisted.
 */
package kz.torvelia.core.main_utils

internal data class QueuedProfileLanguageUpdate(
    val code: String,
    val persisted: Boolean,
)
