/*
 * Builds an immutable return selection from a sales receipt and the quantities already returned
 * per receipt line, then lets callers change line quantities and turn the result into movement
 * document items. `from` validates every receipt line and works out each line's remaining quantity
 * in integer thousandths. `updateQuantity` never mutates: it returns either an Updated wrapper
 * holding a new instance or a Rejected wrapper holding this unchanged one. All quantities pass
 * through the three-decimal helpers in RetailReturnSelectionKt. `toMovementItems` is the final
 * step and needs a submittable selection and a non-blank reason.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationSalesReceiptDto

/** Preserves receipt identity, prices, and remaining quantities for a return selection. */
class RetailReturnSelection private constructor(
  val sourceReceiptId: String,
  val lines: List<RetailReturnSelectionLine>,
) {
  val selectedLineCount: Int
    get() = lines.count { line -> line.selectedQuantity > 0.0 }

  /**
   * Sums whole thousandths before dividing, so drift cannot build up: 0.1 and 0.2 add as 100 + 200
   * = 300 and give exactly 0.3.
   */
  val totalQuantity: Double
    get() = lines.sumOf { line -> canonicalReturnMilliQuantity(line.selectedQuantity) } / 1_000.0

  val amountTenge: Long
    get() = lines.sumOf { line -> line.selectedAmountTenge }

  /**
   * Requires at least one line with a positive quantity and also a positive total, both counted
   * from the selected quantities.
   */
  val canSubmit: Boolean
    get() = selectedLineCount > 0 && totalQuantity > 0.0

  /**
   * Checks run in a fixed order: unknown line, non-finite, negative, too many decimals, then over
   * the remaining quantity. The first failure wins, and zero is accepted, which clears a line.
   */
  fun updateQuantity(sourceLineId: String, quantity: Double): RetailReturnSelectionUpdate {
    val index = lines.indexOfFirst { line -> line.sourceLineId == sourceLineId }
    if (index < 0) {
      return RetailReturnSelectionUpdate.Rejected(
        selection = this,
        rejection = RetailReturnQuantityRejection.UNKNOWN_SOURCE_LINE,
      )
    }
    if (!quantity.isFinite()) {
      return RetailReturnSelectionUpdate.Rejected(
        selection = this,
        rejection = RetailReturnQuantityRejection.NON_FINITE_QUANTITY,
      )
    }
    if (quantity < 0.0) {
      return RetailReturnSelectionUpdate.Rejected(
        selection = this,
        rejection = RetailReturnQuantityRejection.NEGATIVE_QUANTITY,
      )
    }
    // For example, 1.2345 is rejected, but 0.30000000000000004 passes as 0.3.
    if (!hasCanonicalReturnQuantityScale(quantity)) {
      return RetailReturnSelectionUpdate.Rejected(
        selection = this,
        rejection = RetailReturnQuantityRejection.TOO_MANY_DECIMALS,
      )
    }

    val current = lines[index]
    val canonicalQuantity = canonicalReturnQuantity(quantity)
    val canonicalMilli = canonicalReturnMilliQuantity(canonicalQuantity)
    val remainingMilli = canonicalReturnMilliQuantity(current.remainingQuantity)
    // The comparison uses thousandths, so with 2.5 remaining (2500), 2.5 is accepted and 2.501
    // (2501) is rejected.
    if (canonicalMilli > remainingMilli) {
      return RetailReturnSelectionUpdate.Rejected(
        selection = this,
        rejection = RetailReturnQuantityRejection.EXCEEDS_REMAINING_QUANTITY,
      )
    }

    // Copies the list and replaces only this line, so the original instance stays valid for the
    // Rejected results returned above.
    val updatedLines =
      lines.toMutableList().apply { this[index] = current.copy(selectedQuantity = canonicalQuantity) }
    return RetailReturnSelectionUpdate.Updated(RetailReturnSelection(sourceReceiptId, updatedLines))
  }

  /**
   * Emits only lines with a positive quantity, each with its own unit price and selected amount,
   * and repeats the same reason on every item.
   */
  fun toMovementItems(reason: String): List<OperationMovementDocumentItemDto> {
    require(canSubmit) { "Return selection must contain at least one positive quantity" }
    require(reason.isNotBlank()) { "Return reason must not be blank" }
    return lines
      .filter { line -> line.selectedQuantity > 0.0 }
      .map { line ->
        OperationMovementDocumentItemDto(
          productId = line.productId,
          sourceReceiptItemId = line.sourceLineId,
          productName = line.productName,
          quantity = line.selectedQuantity,
          priceTenge = line.unitPriceTenge,
          amountTenge = line.selectedAmountTenge,
          comment = reason,
        )
      }
  }

  companion object {
    fun from(
      receipt: OperationSalesReceiptDto,
      alreadyReturnedBySourceLine: Map<String, Double>,
    ): RetailReturnSelection {
      // Ids must be non-blank and unique because both `updateQuantity` and the already-returned
      // map look lines up by id, and `indexOfFirst` would only ever reach the first of any
      // duplicates.
      val sourceIds = receipt.items.map { item -> item.id }
      require(sourceIds.all { id -> id.isNotBlank() }) { "Receipt return lines must have source ids" }
      require(sourceIds.distinct().size == sourceIds.size) { "Receipt return line ids must be unique" }
      return RetailReturnSelection(
        sourceReceiptId = receipt.id,
        lines =
          receipt.items.map { item ->
            val soldQuantity = item.quantity
            // A line with no map entry counts as never returned.
            val alreadyReturnedQuantity = alreadyReturnedBySourceLine[item.id] ?: 0.0
            require(soldQuantity.isFinite() && soldQuantity >= 0.0) {
              "Sold quantity must be finite and non-negative"
            }
            require(hasCanonicalReturnQuantityScale(soldQuantity)) {
              "Sold quantity supports at most three decimal places"
            }
            require(alreadyReturnedQuantity.isFinite() && alreadyReturnedQuantity >= 0.0) {
              "Already returned quantity must be finite and non-negative"
            }
            require(hasCanonicalReturnQuantityScale(alreadyReturnedQuantity)) {
              "Already returned quantity supports at most three decimal places"
            }
            val soldMilli = canonicalReturnMilliQuantity(soldQuantity)
            val returnedMilli = canonicalReturnMilliQuantity(alreadyReturnedQuantity)
            // A receipt amount of zero or less falls back to a truncated quantity × price: 1.5 at
            // 333 gives 333 + 166 = 499.
            val sourceAmount =
              item.amountTenge.takeIf { amount -> amount > 0L }
                ?: canonicalTruncatedReturnAmount(soldQuantity, item.priceTenge)
            RetailReturnSelectionLine(
              sourceLineId = item.id,
              productId = item.productId,
              productName = item.productName,
              unitPriceTenge = item.priceTenge,
              sourceAmountTenge = sourceAmount,
              soldQuantity = soldQuantity,
              alreadyReturnedQuantity = alreadyReturnedQuantity,
              remainingQuantity = canonicalReturnQuantityFromMilli(
                (soldMilli - returnedMilli).coerceAtLeast(0L),
              ),
            )
          },
      )
    }
  }
}
