/*
 * Holds one order as an immutable serializable record: client, amount, date, status and payment
 * type, organization, branch, warehouse and route references, its order lines and custom fields,
 * plus sync error text, retry count and server document identifiers.
 */
package kz.torvelia.core.utils.model

import kotlinx.serialization.Serializable

/**
 * Only id, clientName and date have no defaults, so callers and serialized input must supply them;
 * warehouseId is the only nullable field, while other absent references default to empty strings.
 */
@Serializable
data class LocalOrder(
    val id: String,
    val clientName: String,
    val amount: Double = 0.0,
    val date: Long,
    val status: String = "Новый",
    val manager: String = "",
    val paymentType: String = "Kaspi.qr",
    val organizationId: String = "",
    val branchId: String = "",
    val branchName: String = "",
    val counterpartyId: String = "",
    val sourceVisitId: String = "",
    val routeId: String = "",
    val employeeId: String = "",
    val source: String = "",
    val orderChannel: String = "",
    val offlineOperationId: String = "",
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val documentDate: String = "",
    val comment: String = "",
    val lines: List<LocalOrderLine> = emptyList(),
    val syncErrorMessage: String = "",
    val syncActionHint: String = "",
    val syncRetryCount: Int = 0,
    val serverDocumentId: String = "",
    val serverDocumentNumber: String = "",
    val dynamicFields: List<CustomField> = emptyList()
)
