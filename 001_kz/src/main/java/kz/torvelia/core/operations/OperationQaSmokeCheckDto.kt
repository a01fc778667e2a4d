/*
 * Serializable result of one smoke check: its name, status and message.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationQaSmokeCheckDto(
    val name: String,
    val status: String,
    val message: String = "",
)
