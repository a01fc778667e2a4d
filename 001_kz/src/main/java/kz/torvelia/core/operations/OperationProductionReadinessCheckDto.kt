/*
 * Serializable record of one production readiness check, where code, title and status must be
 * given and hint and evidence default to empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationProductionReadinessCheckDto(
    val code: String,
    val title: String,
    val status: String,
    val hint: String = "",
    val evidence: String = ""
)
