/*
 * Serializable applied import batch of the import history.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterBatchDto(
    val id: String,
)
