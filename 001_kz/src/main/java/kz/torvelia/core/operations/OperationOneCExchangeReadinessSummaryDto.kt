/*
 * Bundles an overall status string with five exchange signals and a generation timestamp into one
 * serializable summary value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs OperationOneCExchangeSignalDto to be serializable too.
 */
@Serializable
data class OperationOneCExchangeReadinessSummaryDto(
    val status: String,
    val exchangeArchitecture: OperationOneCExchangeSignalDto,
    val httpRestExchange: OperationOneCExchangeSignalDto,
    val fileExchange: OperationOneCExchangeSignalDto,
    val scheduleExchange: OperationOneCExchangeSignalDto,
    val connectorProfile: OperationOneCExchangeSignalDto,
    val generatedAt: Long,
)
