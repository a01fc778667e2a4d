/*
 * Bundles an overall status string with five signal objects, one each for mapping and product,
 * price, stock and counterparty sync, plus a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The kotlinx serializer keys fields by property name, so renaming a property changes the
 * serialized form.
 */
@Serializable
data class OperationOneCMasterDataReadinessSummaryDto(
    val status: String,
    val masterDataMapping: OperationOneCMasterDataSignalDto,
    val productSync: OperationOneCMasterDataSignalDto,
    val priceSync: OperationOneCMasterDataSignalDto,
    val stockSync: OperationOneCMasterDataSignalDto,
    val counterpartySync: OperationOneCMasterDataSignalDto,
    val generatedAt: Long,
)
