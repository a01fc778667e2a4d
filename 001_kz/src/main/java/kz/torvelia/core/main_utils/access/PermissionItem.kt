/*
 * Pairs a permission key with its display title; equality compares both.
 */
package kz.torvelia.core.main_utils.access

internal data class PermissionItem(
    val key: String,
    val title: String
)
