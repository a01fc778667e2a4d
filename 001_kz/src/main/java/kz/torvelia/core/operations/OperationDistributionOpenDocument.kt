/*
 * Serializable record of an open source document's outstanding tenge amount; the due date may be
 * null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDistributionOpenDocument(
    val sourceNumber: String,
    val date: String,
    val dueDate: String?,
    val outstandingTenge: Long,
)
