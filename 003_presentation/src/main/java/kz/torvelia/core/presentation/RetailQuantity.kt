/*
 * Quantities are held as whole thousandths (milli-units) in Long values, so parsing, checking,
 * display and price arithmetic avoid floating-point drift. Text and Double inputs are converted to
 * milli-units and checked against a scale of 0 to 3 decimals. Line amounts and unit prices
 * multiply or divide by tenge, truncate fractional tenge and check every multiplication for Long
 * overflow.
 */
package kz.torvelia.core.presentation

import kotlin.math.abs
import kotlin.math.roundToLong

const val RETAIL_QUANTITY_FACTOR: Long = 1_000
private const val RETAIL_QUANTITY_EPSILON: Double = 0.000_001

fun canonicalRetailQuantityScale(scale: Int): Int {
    require(scale in 0..3) { "Quantity scale must be between 0 and 3" }
    return scale
}

/**
 * Each scale maps to its smallest allowed step: scale 1 allows multiples of 100, so 2500 (2.5) is
 * valid but 2550 (2.55) is not.
 */
fun retailQuantityStepMilli(scale: Int): Long = when (canonicalRetailQuantityScale(scale)) {
    0 -> 1_000
    1 -> 100
    2 -> 10
    else -> 1
}

fun Double.toRetailQuantityMilliOrNull(): Long? {
    if (!isFinite() || this < 0.0) return null

    val scaled = this * RETAIL_QUANTITY_FACTOR
    if (!scaled.isFinite() || scaled > Long.MAX_VALUE.toDouble()) return null
    val rounded = scaled.roundToLong()

    // A value with more than three decimals lands away from the nearest Long and gives null:
    // 1.2345 scales to about 1234.5.
    return rounded.takeIf { abs(scaled - it) <= RETAIL_QUANTITY_EPSILON }
}

fun Double.toRetailQuantityMilli(): Long =
    toRetailQuantityMilliOrNull()
        ?: throw IllegalArgumentException("Quantity must be finite, non-negative and have at most three decimal places")

fun Long.toRetailQuantityDouble(): Double = toDouble() / RETAIL_QUANTITY_FACTOR.toDouble()

fun Long.isValidForRetailQuantityScale(scale: Int): Boolean =
    this >= 0L && this % retailQuantityStepMilli(scale) == 0L

fun parseRetailQuantityMilli(raw: String, scale: Int): Long? {
    val canonicalScale = canonicalRetailQuantityScale(scale)
    val normalized = raw.trim().replace(',', '.')
    // A comma counts as the decimal point, but signs, exponents and a second separator are
    // rejected, so "-1" and "1e3" give null.
    if (normalized.isBlank() || normalized.count { it == '.' } > 1) return null
    if (normalized.any { !it.isDigit() && it != '.' }) return null

    val wholeText = normalized.substringBefore('.').ifBlank { "0" }
    val fractionText = normalized.substringAfter('.', "")
    // Digits past the scale are allowed only if they are zeros: with scale 1, "2.50" parses but
    // "2.55" gives null.
    if (
        fractionText.length > canonicalScale &&
        fractionText.drop(canonicalScale).any { it != '0' }
    ) {
        return null
    }
    // The fraction is padded to thousandths: at scale 2, "1.5" becomes 1500, and ".5" is read with
    // a whole part of 0.
    val canonicalFraction = fractionText.take(canonicalScale).padEnd(3, '0')
    val whole = wholeText.toLongOrNull() ?: return null
    if (whole > Long.MAX_VALUE / RETAIL_QUANTITY_FACTOR) return null
    val fraction = canonicalFraction.toLongOrNull() ?: 0L
    val maximumFraction = Long.MAX_VALUE - whole * RETAIL_QUANTITY_FACTOR
    return if (fraction <= maximumFraction) whole * RETAIL_QUANTITY_FACTOR + fraction else null
}

/**
 * An oversold cart shows 0 remaining, never a negative number.
 */
fun remainingRetailAvailabilityMilli(availableMilli: Long, inCartMilli: Long): Long =
    (availableMilli.coerceAtLeast(0L) - inCartMilli.coerceAtLeast(0L)).coerceAtLeast(0L)

fun Long.toRetailQuantityText(decimalSeparator: Char = ','): String {
    require(this >= 0L) { "Quantity must not be negative" }
    val whole = this / RETAIL_QUANTITY_FACTOR
    // Trailing zeros are dropped: 1500 gives "1,5" and 2000 gives "2".
    val fraction = (this % RETAIL_QUANTITY_FACTOR).toString()
        .padStart(3, '0')
        .trimEnd('0')
    return if (fraction.isEmpty()) {
        whole.toString()
    } else {
        "$whole$decimalSeparator$fraction"
    }
}

fun canonicalRetailLineAmountTenge(quantityMilli: Long, unitPriceTenge: Long): Long {
    require(quantityMilli >= 0L) { "Quantity must not be negative" }
    require(unitPriceTenge >= 0L) { "Unit price must not be negative" }
    // Fractional tenge are truncated: 1500 milli at 333 tenge gives 333 + 500*333/1000 = 333 + 166
    // = 499.
    val whole = quantityMilli / RETAIL_QUANTITY_FACTOR
    val fraction = quantityMilli % RETAIL_QUANTITY_FACTOR
    val wholeAmount = multiplyRetailQuantityExact(whole, unitPriceTenge)
    val fractionalAmount = multiplyRetailQuantityExact(fraction, unitPriceTenge) / RETAIL_QUANTITY_FACTOR
    require(wholeAmount <= Long.MAX_VALUE - fractionalAmount) { "Line amount is too large" }
    return wholeAmount + fractionalAmount
}

fun canonicalRetailSignedLineAmountTenge(quantityMilli: Long, unitAmountTenge: Long): Long =
    when {
        unitAmountTenge >= 0L -> canonicalRetailLineAmountTenge(quantityMilli, unitAmountTenge)
        // Long.MIN_VALUE is rejected because its negation overflows.
        unitAmountTenge == Long.MIN_VALUE -> error("Unit amount is too small")
        else -> -canonicalRetailLineAmountTenge(quantityMilli, -unitAmountTenge)
    }

fun canonicalRetailUnitPriceTenge(totalAmountTenge: Long, quantityMilli: Long): Long {
    require(totalAmountTenge >= 0L) { "Total amount must not be negative" }
    require(quantityMilli > 0L) { "Quantity must be positive" }
    // Truncates the price per whole unit: a total of 499 over 1500 milli gives 0 + 499000/1500 =
    // 332.
    val whole = totalAmountTenge / quantityMilli
    val remainder = totalAmountTenge % quantityMilli
    val wholePrice = multiplyRetailQuantityExact(whole, RETAIL_QUANTITY_FACTOR)
    val fractionalPrice = multiplyRetailQuantityExact(remainder, RETAIL_QUANTITY_FACTOR) / quantityMilli
    require(wholePrice <= Long.MAX_VALUE - fractionalPrice) { "Unit price is too large" }
    return wholePrice + fractionalPrice
}

private fun multiplyRetailQuantityExact(left: Long, right: Long): Long {
    if (left == 0L || right == 0L) return 0L
    // Both arguments are non-negative at every call here, so this division check catches overflow.
    require(left <= Long.MAX_VALUE / right) { "Line amount is too large" }
    return left * right
}
