/*
 * Serializable report of demo data health, combining per-organization and total entity health with
 * optional warnings and suggested next actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only warnings and nextActions have defaults, so input without them still decodes; every other
 * field must be present.
 */
@Serializable
public data class OperationDemoDataHealthDto(
    val status: String,
    val seedVersion: String,
    val environment: String,
    val organizations: List<OperationDemoOrganizationHealthDto>,
    val totals: List<OperationDemoEntityHealthDto>,
    val warnings: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
