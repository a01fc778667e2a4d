/*
 * Text sizes a receipt row can take; rows use BODY unless set otherwise.
 */
package kz.torvelia.core.receipt

enum class RetailReceiptTextSize {
    BODY,
    HEADING,
    NOTE,
}
