/*
 * Pairs a permission key with its display label, private to this file.
 */
package kz.torvelia.core.presentation

private data class RetailPermissionOption(
    val key: String,
    val label: String,
)
