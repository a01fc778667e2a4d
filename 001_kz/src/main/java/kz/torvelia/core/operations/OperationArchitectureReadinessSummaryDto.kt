/*
 * Bundles an overall status string with five separate readiness signals and a generation timestamp
 * into one snapshot object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin generates a serializer for this class, which requires each
 * nested signal type to be serializable as well.
 */
@Serializable
data class OperationArchitectureReadinessSummaryDto(
    val status: String,
    val productModulesMap: OperationArchitectureReadinessSignalDto,
    val domainLanguage: OperationArchitectureReadinessSignalDto,
    val environmentProfile: OperationArchitectureReadinessSignalDto,
    val featureFlags: OperationArchitectureReadinessSignalDto,
    val tenantIsolation: OperationArchitectureReadinessSignalDto,
    val generatedAt: Long
)
