/*
 * Pairs a receipt identifier with the kind of return to resume.
 */
package kz.torvelia.core.presentation

data class RetailReturnResumeTarget(
  val receiptId: String,
  val kind: RetailReturnResumeKind,
)
