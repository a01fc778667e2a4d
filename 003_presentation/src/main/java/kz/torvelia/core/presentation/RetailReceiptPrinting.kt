/*
 * Status sets: receipts accept four values, returns only ACCEPTED and COMPLETED.
 */
package kz.torvelia.core.presentation

internal val POSTED_RECEIPT_STATUSES = setOf("ACCEPTED", "COMPLETED", "DELIVERED", "PAID")

internal val POSTED_RETURN_STATUSES = setOf("ACCEPTED", "COMPLETED")
