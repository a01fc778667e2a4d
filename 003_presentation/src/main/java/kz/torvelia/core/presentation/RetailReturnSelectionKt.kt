/*
 * Provides integer-thousandths helpers for return quantities and tenge amounts. Quantities are
 * checked for three decimals, turned into Long milli-units for exact comparison and summing, and
 * turned back. Amounts multiply a quantity by a unit price with explicit overflow checks,
 * truncating only the fractional part.
 */
@file:JvmName("RetailReturnSelectionKt")

package kz.torvelia.core.presentation

import kotlin.math.abs
import kotlin.math.roundToLong

/** Accepts at most three decimal places, tolerating floating-point drift such as 0.1 + 0.2 = 0.30000000000000004. */
internal fun hasCanonicalReturnQuantityScale(quantity: Double): Boolean {
  if (!quantity.isFinite()) {
    return false
  }
  val scaled = quantity * RETURN_QUANTITY_SCALE
  // A value like 1.2345 scales to 1234.5, which is 0.5 from the nearest long, so it fails.
  return abs(scaled - scaled.roundToLong()) <= RETURN_QUANTITY_EPSILON
}

internal fun canonicalReturnMilliQuantity(quantity: Double): Long {
  require(hasCanonicalReturnQuantityScale(quantity)) { "Return quantity supports at most three decimal places" }
  return (quantity * RETURN_QUANTITY_SCALE).roundToLong()
}

internal fun canonicalReturnQuantity(quantity: Double): Double {
  return canonicalReturnQuantityFromMilli(canonicalReturnMilliQuantity(quantity))
}

internal fun canonicalReturnQuantityFromMilli(milliQuantity: Long): Double = milliQuantity / RETURN_QUANTITY_SCALE

internal fun canonicalPartialReturnCumulativeAmount(
  returnedQuantity: Double,
  soldQuantity: Double,
  unitPriceTenge: Long,
  sourceAmountTenge: Long,
): Long {
  // At or above the source quantity, within epsilon, the full receipt amount is returned, so a
  // complete return matches the original total rather than a truncated product.
  return if (returnedQuantity + RETURN_QUANTITY_EPSILON >= soldQuantity) {
    sourceAmountTenge
  } else {
    canonicalTruncatedReturnAmount(returnedQuantity, unitPriceTenge)
  }
}

/**
 * Multiplies quantity by unit price in whole tenge, truncating the fractional part, with overflow checks.
 */
internal fun canonicalTruncatedReturnAmount(quantity: Double, unitPriceTenge: Long): Long {
  require(quantity >= 0.0 && hasCanonicalReturnQuantityScale(quantity))
  require(unitPriceTenge >= 0L)
  // Whole and thousandth parts are priced separately, so only the fraction truncates: 2.75 at 101
  // gives 202 + 75750/1000 = 277.
  val milliQuantity = (quantity * RETURN_QUANTITY_SCALE).roundToLong()
  val whole = milliQuantity / RETAIL_QUANTITY_FACTOR
  val fraction = milliQuantity % RETAIL_QUANTITY_FACTOR
  val wholeAmount = multiplyPositiveExact(whole, unitPriceTenge)
  val fractionAmount = multiplyPositiveExact(fraction, unitPriceTenge) / RETAIL_QUANTITY_FACTOR
  require(wholeAmount <= Long.MAX_VALUE - fractionAmount) { "Return amount is too large" }
  return wholeAmount + fractionAmount
}

private fun multiplyPositiveExact(left: Long, right: Long): Long {
  require(left >= 0L && right >= 0L)
  if (left == 0L || right == 0L) {
    return 0L
  }
  // Dividing first guarantees the product fits in a Long.
  require(left <= Long.MAX_VALUE / right) { "Return amount is too large" }
  return left * right
}

private const val RETURN_QUANTITY_SCALE = 1_000.0
private const val RETURN_QUANTITY_EPSILON = 0.000001
