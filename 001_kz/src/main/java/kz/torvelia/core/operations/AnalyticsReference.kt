/*
 * Serializable id-and-name pair; branchId is optional and defaults to null when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsReference(
    val id: String,
    val name: String,
    val branchId: String? = null,
)
