/*
 * Serializable record of an unfinished return draft; if quantityInputs or step is missing when
 * decoded, it becomes an empty map or SELECT.
 */
package kz.torvelia.core.presentation

import kotlinx.serialization.Serializable

@Serializable
data class RetailReturnDraftSnapshot(
    val sourceReceiptId: String,
    val requestNumber: String,
    val reason: String,
    val quantityInputs: Map<String, String> = emptyMap(),
    val step: RetailReturnDraftStep = RetailReturnDraftStep.SELECT
)
