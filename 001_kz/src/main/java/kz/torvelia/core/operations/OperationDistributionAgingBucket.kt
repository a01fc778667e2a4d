/*
 * Serializable record pairing a bucket label with a count and a tenge total.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, using the property names as field names.
 */
@Serializable
data class OperationDistributionAgingBucket(
    val bucket: String,
    val count: Int,
    val amountTenge: Long,
)
