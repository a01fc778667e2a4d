package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Запись платформы сверки Optio с 1С.
 */
@Serializable
data class OperationOneCReconciliationRowDto(
    val source: String,
    val entityType: String,
    val optioEntityId: String = "",
    val optioLabel: String = "",
    val externalId: String = "",
    val status: String,
    val severity: String = "INFO",
    val quantity: Double? = null,
    val amountTenge: Long? = null,
    val payloadHash: String = "",
    val message: String = "",
    val updatedAt: Long = 0L
)
