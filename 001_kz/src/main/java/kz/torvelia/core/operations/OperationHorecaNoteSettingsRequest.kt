/*
 * Serializable request holding only the enabled flag, which must be present because it has no
 * default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationHorecaNoteSettingsRequest(
    val enabled: Boolean,
)
