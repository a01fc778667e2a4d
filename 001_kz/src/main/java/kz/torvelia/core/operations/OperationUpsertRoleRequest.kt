/*
 * Holds role data as a kotlinx-serializable value; only title is required, and every other field
 * falls back to its default when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationUpsertRoleRequest(
    val id: String? = null,
    val key: String = "",
    val title: String,
    val module: OperationBusinessModule? = null,
    val description: String = "",
    val permissions: List<String> = emptyList(),
    val isMobileOnly: Boolean = false,
    val rank: Int = 100,
)
