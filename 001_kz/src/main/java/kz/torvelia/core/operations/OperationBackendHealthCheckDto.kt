/*
 * Serializable result of one named health check; message defaults to empty when absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBackendHealthCheckDto(
    val name: String,
    val status: String,
    val message: String = ""
)
