/*
 * Decides which drill-down actions a receivable row offers and which id its buyer is looked up by.
 */
package kz.torvelia.core.main_utils.reports

import kz.torvelia.core.operations.OperationFinanceReceivableDto

internal fun OperationFinanceReceivableDto.availableDebtorActions(): List<DebtorDrillDownAction> {
    // Either id is enough, so the three buyer actions appear together or not at all.
    val buyerAvailable = customerId.isNotBlank() || counterpartyId.isNotBlank()
    return buildList {
        if (buyerAvailable) {
            add(DebtorDrillDownAction.OpenCustomer)
            add(DebtorDrillDownAction.OpenDocuments)
            add(DebtorDrillDownAction.OpenPayments)
        }
        if (oldestUnpaidDocumentId.isNotBlank()) add(DebtorDrillDownAction.OpenOldestDocument)
    }
}

/**
 * Uses customerId, falling back to counterpartyId when customerId is blank.
 */
internal fun OperationFinanceReceivableDto.debtorLookupId(): String = customerId.ifBlank { counterpartyId }
