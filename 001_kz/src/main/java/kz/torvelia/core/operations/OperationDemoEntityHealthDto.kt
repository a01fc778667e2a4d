/*
 * Serializable record pairing one entity's count with its required minimum and status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Message defaults to empty, so decoding succeeds when input omits it.
 */
@Serializable
data class OperationDemoEntityHealthDto(
    val key: String,
    val title: String,
    val count: Int,
    val minimum: Int,
    val status: String,
    val message: String = ""
)
