/*
 * Holds one supplier's balance snapshot with payable, overdue and available-advance amounts in
 * tenge as Long, plus lists of its obligations, advances and entries.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The serializer uses property names as field names, so renaming a property changes the serialized
 * form.
 */
@Serializable
data class OperationDistributionSupplierAccount(
    val supplierId: String,
    val warehouseId: String?,
    val payableTenge: Long,
    val overdueTenge: Long,
    val availableAdvanceTenge: Long,
    val obligations: List<OperationDistributionSupplierObligation>,
    val advances: List<OperationDistributionSupplierAdvance>,
    val entries: List<OperationDistributionSupplierEntry>,
)
