/*
 * Builds display names and SKUs for product variants, and splits names back apart.
 * buildInventoryProductRequest drives both builders: the name joins the trimmed base name with
 * labelled attribute parts using " · ", and variantView splits on that same separator to recover
 * the base name and details. SKUs take a given or name-derived base and append dash-joined codes
 * for size, color and pack.
 */
package kz.torvelia.core.main_utils.inventory

import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.operations.OperationUpsertProductRequest

/**
 * Blank pieces are dropped, so the whole name becomes the base only when no non-blank piece
 * remains.
 */
fun InventoryItem.variantView(): InventoryVariantView {
    val parts = name.split(" · ")
        .map { it.trim() }
        .filter { it.isNotBlank() }
    return InventoryVariantView(
        baseName = parts.firstOrNull().orEmpty().ifBlank { name },
        details = parts.drop(1),
    )
}

fun buildInventoryVariantName(
    name: String,
    brand: String = "",
    category: String = "",
    size: String = "",
    color: String = "",
    pack: String = "",
): String {
    // Brand and category appear only in the name, not the SKU; empty attributes add no part, so a
    // bare name gets no separator.
    val details = listOf(
        variantPart(brand, "бренд"),
        variantPart(category, "кат"),
        variantPart(size, "размер"),
        variantPart(color, "цвет"),
        variantPart(pack, "упак"),
    ).filter { it.isNotBlank() }
    return listOf(name.trim())
        .plus(details)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
}

fun buildInventoryVariantSku(
    baseSku: String,
    name: String,
    size: String = "",
    color: String = "",
    pack: String = "",
): String {
    // With baseSku "", name "Red shirt", size "xl" and color "dark blue", the base is "RED-SHIRT"
    // (cut to 16 characters), the suffix is "XL-DARK-BLUE" and the result is
    // "RED-SHIRT-XL-DARK-BLUE".
    val base = baseSku.trim().ifBlank {
        name.variantCode().take(16).trimEnd('-').ifBlank { "SKU" }
    }
    val suffix = listOf(size, color, pack)
        .map { it.variantCode() }
        .filter { it.isNotBlank() }
        .joinToString("-")
    return if (suffix.isBlank()) base else "$base-$suffix"
}

fun buildInventoryProductRequest(
    name: String,
    sku: String = "",
    barcode: String = "",
    brand: String = "",
    category: String = "",
    size: String = "",
    color: String = "",
    pack: String = "",
    unit: String = "шт",
    purchasePriceTenge: Long = 0,
    salePriceTenge: Long = 0,
): OperationUpsertProductRequest {
    val productName = buildInventoryVariantName(
        name = name,
        brand = brand,
        category = category,
        size = size,
        color = color,
        pack = pack,
    )
    return OperationUpsertProductRequest(
        sku = buildInventoryVariantSku(sku, name, size, color, pack),
        barcode = barcode.trim(),
        brand = brand.trim(),
        category = category.trim(),
        packageName = pack.trim(),
        name = productName,
        unit = unit.trim().ifBlank { "шт" },
        purchasePriceTenge = purchasePriceTenge,
        salePriceTenge = salePriceTenge,
    )
}

/**
 * Gives "label: value" for non-blank input and an empty string otherwise; the caller filters those
 * out.
 */
private fun variantPart(value: String, label: String): String =
    value.trim().takeIf { it.isNotBlank() }?.let { "$label: $it" }.orEmpty()

// Upper-cases the value and collapses every non-alphanumeric run into a single dash.
private fun String.variantCode(): String = trim()
    .uppercase()
    .map { char -> if (char.isLetterOrDigit()) char else '-' }
    .joinToString("")
    .replace(Regex("-+"), "-")
    .trim('-')
