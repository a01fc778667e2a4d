/*
 * Holds a serializable draft summary of one period's sales: organization identity, tax regime,
 * receipt and correction totals in tenge, payment split, product tax-flag counts and readiness
 * issues.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationFinanceForm910PreparationDto(
    val status: String = "NEEDS_REVIEW",
    val periodFrom: String = "",
    val periodTo: String = "",
    val organizationName: String = "",
    val binOrIin: String = "",
    val taxRegime: String = "UNKNOWN",
    val vatPayer: Boolean = false,
    val receiptCount: Int = 0,
    val grossTurnoverTenge: Long = 0L,
    val correctionCount: Int = 0,
    val correctionTenge: Long = 0L,
    @EncodeDefault val netTurnoverTenge: Long = grossTurnoverTenge - correctionTenge,
    val cashTurnoverTenge: Long = 0L,
    val cardTurnoverTenge: Long = 0L,
    val kaspiTurnoverTenge: Long = 0L,
    val vatProductCount: Int = 0,
    val nonVatProductCount: Int = 0,
    val missingTaxProductCount: Int = 0,
    val readinessIssues: List<String> = emptyList(),
    @EncodeDefault val disclaimer: String = "Draft only. Accountant review is required before tax filing.",
    val generatedAt: Long
)
