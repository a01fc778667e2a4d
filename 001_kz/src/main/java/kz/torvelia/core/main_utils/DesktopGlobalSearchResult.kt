/*
 * Holds a search hit's section, title and subtitle, plus an optional target menu id.
 */
package kz.torvelia.core.main_utils

internal data class DesktopGlobalSearchResult(
    val section: String,
    val title: String,
    val subtitle: String,
    val targetMenuId: String? = null,
    val actionLabel: String = ""
)
