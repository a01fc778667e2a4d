/*
 * Holds one sales document as a row of the analytics sales report, with its branch, warehouse,
 * customer and salesperson, whole-tenge amounts stored as Long, payment methods, status and
 * warning flags.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a row even when fields are
 * missing from the input, for example a row with no currency field.
 */
@Serializable
data class OperationAnalyticsSalesReportRowDto(
    val documentId: String = "",
    val documentNumber: String = "",
    val documentDateTime: String = "",
    val branchId: String = "",
    val branchName: String = "",
    val warehouseId: String = "",
    val warehouseName: String = "",
    val customerId: String = "",
    val customerName: String = "",
    val salespersonId: String = "",
    val salespersonName: String = "",
    val grossAmountTenge: Long = 0L,
    val discountTenge: Long = 0L,
    val netAmountTenge: Long = 0L,
    val paidAmountTenge: Long = 0L,
    val unpaidAmountTenge: Long = 0L,
    val paymentMethods: List<String> = emptyList(),
    val status: String = "",
    val currency: String = "KZT",
    val syncStatus: String = "synced",
    val warningFlags: List<String> = emptyList(),
    val source: String = "sales_receipt"
)
