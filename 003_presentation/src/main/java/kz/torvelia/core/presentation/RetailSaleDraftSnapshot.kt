/*
 * Serializable snapshot of an in-progress retail sale for one context key, with its lines, pending
 * sale or return attempts, return draft, price mode and shift.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationRetailPriceMode
import kotlinx.serialization.Serializable

/**
 * Only contextKey and lines lack defaults, so decoding data without the other fields yields zero
 * updatedAt, null attempts, draft and shift, and RETAIL pricing.
 */
@Serializable
data class RetailSaleDraftSnapshot(
    val contextKey: String,
    val lines: List<RetailSaleDraftLineSnapshot>,
    val updatedAt: Long = 0L,
    val pendingSaleAttempt: RetailSaleAttemptSnapshot? = null,
    val pendingReturnAttempt: RetailReturnAttemptSnapshot? = null,
    val returnDraft: RetailReturnDraftSnapshot? = null,
    val priceMode: OperationRetailPriceMode = OperationRetailPriceMode.RETAIL,
    val shiftId: String? = null
)
