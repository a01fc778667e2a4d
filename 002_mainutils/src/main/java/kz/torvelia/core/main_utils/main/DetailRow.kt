/*
 * Pairs a name with its detail text, visible only inside this module.
 */
package kz.torvelia.core.main_utils.main

internal data class DetailRow(
    val name: String,
    val detail: String,
)
