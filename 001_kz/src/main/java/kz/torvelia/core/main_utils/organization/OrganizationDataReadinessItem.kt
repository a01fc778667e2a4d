/*
 * One readiness row pairing an OrganizationReadinessKind with display strings and a ready flag.
 */
package kz.torvelia.core.main_utils.organization

internal data class OrganizationDataReadinessItem(
    val kind: OrganizationReadinessKind,
    val title: String,
    val value: String,
    val ready: Boolean,
    val hint: String,
    val action: String,
)
