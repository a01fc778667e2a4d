/*
 * Serializable tax profile for an operation, holding the organization's identity, tax regime, VAT
 * product counts and a readiness status with its issues; every field has a default, so decoding
 * accepts missing keys.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationFinanceTaxProfileDto(
    val organizationName: String = "",
    val binOrIin: String = "",
    val taxRegime: String = "UNKNOWN",
    @EncodeDefault val vatPayer: Boolean = false,
    @EncodeDefault val vatProductCount: Int = 0,
    @EncodeDefault val nonVatProductCount: Int = 0,
    @EncodeDefault val missingTaxProductCount: Int = 0,
    val cashRegisterNumber: String = "",
    val legalAddress: String = "",
    val readinessStatus: String = "NEEDS_REVIEW",
    val readinessIssues: List<String> = emptyList(),
)
