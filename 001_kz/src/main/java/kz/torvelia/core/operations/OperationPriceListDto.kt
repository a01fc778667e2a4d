/*
 * Carries a serializable price list: organization header, date, module and mode, plus categories
 * and rows.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Branch, address and phone default to empty strings; currency defaults to KZT.
 */
@Serializable
data class OperationPriceListDto(
    val title: String,
    val organization: String,
    val branch: String = "",
    val address: String = "",
    val phone: String = "",
    val date: String,
    val currency: String = "KZT",
    val module: OperationBusinessModule,
    val mode: OperationPriceListMode,
    val categories: List<String> = emptyList(),
    val rows: List<OperationPriceListLineDto> = emptyList(),
)
