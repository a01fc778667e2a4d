/*
 * Describes one ERP connector's warehouse link, status and policies as a serializable value;
 * omitted optional fields decode to null or an empty list.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The record carries no credential value, only the hasCredential flag saying whether one exists.
 */
@Serializable
data class ErpConnector(
    val id: String,
    val name: String,
    val adapter: String,
    val warehouseId: String,
    val warehouseName: String,
    val active: Boolean,
    val hasCredential: Boolean,
    val webhookProfile: String? = null,
    val lastSuccessfulImport: String? = null,
    val lastSuccessfulExport: String? = null,
    val latestError: String? = null,
    val policies: List<ErpPolicy> = emptyList(),
)
