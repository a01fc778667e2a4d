/*
 * One product's tax settings, with VAT flags and a VAT label derived from the rate.
 */
package kz.torvelia.core.main_utils.reports

internal data class ProductTaxReportRow(
    val productName: String,
    val taxCategory: String,
    val vatRatePercent: Double?,
    val vatIncluded: Boolean,
    val documentLineCount: Int,
) {
    /**
     * A null rate and a zero or negative rate both count as no VAT.
     */
    val hasVat = vatRatePercent?.let { it > 0.0 } == true
    val hasTaxMetadata = taxCategory.isNotBlank() || vatRatePercent != null
    /**
     * Null is checked before the sign; a positive rate then picks the included or on-top text by
     * vatIncluded.
     */
    val vatLabel = when {
        vatRatePercent == null -> readyReportText("Не указано")
        vatRatePercent <= 0.0 -> readyReportText("Без НДС")
        vatIncluded -> readyReportText("{value}% включен", "value" to formatQuantity(vatRatePercent))
        else -> readyReportText("{value}% сверху", "value" to formatQuantity(vatRatePercent))
    }
}
