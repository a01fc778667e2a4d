/*
 * Serializable applied import batch of the import history.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterBatchDto(
    val id: String,
    val entityType: String = "",
    val fileName: String = "",
    val status: String = "",
    val createdCount: Int = 0,
    val updatedCount: Int = 0,
    val skippedCount: Int = 0,
    val createdAt: Long = 0,
)
