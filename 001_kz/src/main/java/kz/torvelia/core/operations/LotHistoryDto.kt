/*
 * Serializable record linking a lot to a document event, with a text delta and time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key, even nullable documentId.
 */
@Serializable
data class LotHistoryDto(
    val lotId: String,
    val documentId: String?,
    val documentNumber: String,
    val documentType: String,
    val documentStatus: String,
    val delta: String,
    val atMs: Long,
)
