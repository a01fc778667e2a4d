/*
 * Serializable note flags; either one left out of the input decodes as false.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationHorecaNoteSettings(
    val enabled: Boolean = false,
    val canManage: Boolean = false,
)
