/*
 * Resolves a scanned or typed code to one of four outcomes by exact, case-insensitive matching on
 * product SKU or barcode.
 */
package kz.torvelia.core.presentation

internal sealed interface RetailExactScanResolution {
    data object Blank : RetailExactScanResolution

    data class Match(val product: RetailProduct) : RetailExactScanResolution

    data class Unknown(val code: String) : RetailExactScanResolution

    data class Ambiguous(
        val code: String,
        val matchCount: Int
    ) : RetailExactScanResolution
}

internal fun resolveRetailExactScan(
    input: String,
    products: List<RetailProduct>
): RetailExactScanResolution {
    // Trimming lets padded input match; Unknown and Ambiguous carry the trimmed code.
    val code = input.trim()
    if (code.isBlank()) return RetailExactScanResolution.Blank

    // Blank barcodes are skipped; a code hitting two products, by SKU or barcode, yields Ambiguous
    // with count 2.
    val matches = products.filter { product ->
        product.sku.equals(code, ignoreCase = true) ||
            (product.barcode.isNotBlank() && product.barcode.equals(code, ignoreCase = true))
    }

    return when (matches.size) {
        0 -> RetailExactScanResolution.Unknown(code)
        1 -> RetailExactScanResolution.Match(matches.single())
        else -> RetailExactScanResolution.Ambiguous(code, matches.size)
    }
}
