/*
 * Groups permission items under a title; duplicate keys are not checked.
 */
package kz.torvelia.core.main_utils.access

internal data class PermissionGroup(
    val title: String,
    val items: List<PermissionItem>
)
