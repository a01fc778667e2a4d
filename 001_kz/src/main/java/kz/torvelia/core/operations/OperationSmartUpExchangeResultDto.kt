/*
 * Serializable exchange result that bundles an acceptance flag, endpoint and sync job with an
 * optional id mapping and result text.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent when decoding: they yield false, null or empty strings.
 */
@Serializable
data class OperationSmartUpExchangeResultDto(
    val accepted: Boolean,
    val replayed: Boolean = false,
    val endpoint: OperationSmartUpEndpointDto,
    val job: OperationSyncJobDto,
    val mapping: OperationExternalIdMappingDto? = null,
    val message: String = "",
    val resultPayloadJson: String = "",
)
