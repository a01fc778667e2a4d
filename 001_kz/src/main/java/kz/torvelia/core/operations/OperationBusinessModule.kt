/*
 * Serializable enum naming the three business modules an operation can belong to.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OperationBusinessModule {
    DISTRIBUTION, RETAIL_OUTLET, MANUFACTURER
}
