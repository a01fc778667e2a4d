/*
 * Holds one time zone choice: an id paired with its display label.
 */
package kz.torvelia.core.main_utils.organization

internal data class BranchTimeZoneOption(
    val id: String,
    val label: String,
)
