/*
 * Carries one operation role's data in a form kotlinx.serialization can encode and decode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, every field except id, key and title may be absent and takes its default, such as
 * rank 100.
 */
@Serializable
data class OperationRoleDto(
    val id: String,
    val key: String,
    val title: String,
    val module: OperationBusinessModule? = null,
    val description: String = "",
    val permissions: List<String> = emptyList(),
    val isSystem: Boolean = false,
    val isMobileOnly: Boolean = false,
    val rank: Int = 100,
    val createdAt: Long = 0,
)
