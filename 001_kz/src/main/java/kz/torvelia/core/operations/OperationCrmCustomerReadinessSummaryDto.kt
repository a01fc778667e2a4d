/*
 * Carries a serializable CRM customer readiness snapshot: an overall status, five signal entries,
 * and a Long generation timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Serialization requires OperationCrmCustomerSignalDto to be serializable too.
 */
@Serializable
data class OperationCrmCustomerReadinessSummaryDto(
    val status: String,
    val customerCard: OperationCrmCustomerSignalDto,
    val customerTypes: OperationCrmCustomerSignalDto,
    val customerStatuses: OperationCrmCustomerSignalDto,
    val customerOwner: OperationCrmCustomerSignalDto,
    val customerContacts: OperationCrmCustomerSignalDto,
    val generatedAt: Long,
)
