/*
 * Serializable role preset: key, title and permission list, optionally tied to a module.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only key, title and permissions are required when decoding; module and description have
 * defaults.
 */
@Serializable
data class OperationRolePresetDto(
    val key: String,
    val title: String,
    val module: OperationBusinessModule? = null,
    val permissions: List<String>,
    val description: String = ""
)
