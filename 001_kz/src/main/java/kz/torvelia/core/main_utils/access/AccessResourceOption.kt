/*
 * Describes one selectable resource by id and title; subtitle may be omitted.
 */
package kz.torvelia.core.main_utils.access

internal data class AccessResourceOption(
    val id: String,
    val title: String,
    val subtitle: String = ""
)
