/*
 * Carries an overall status string, five data-contract signals and a generatedAt number as one
 * kotlinx.serialization-encodable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * For this plugin-generated serializer to compile, every property type must itself be
 * serializable, including the signal DTO.
 */
@Serializable
data class OperationPlatformDataContractsSummaryDto(
    val status: String,
    val globalSearch: OperationPlatformDataContractSignalDto,
    val unifiedErrorModel: OperationPlatformDataContractSignalDto,
    val pagination: OperationPlatformDataContractSignalDto,
    val sortingFiltering: OperationPlatformDataContractSignalDto,
    val demoSeedReset: OperationPlatformDataContractSignalDto,
    val generatedAt: Long
)
