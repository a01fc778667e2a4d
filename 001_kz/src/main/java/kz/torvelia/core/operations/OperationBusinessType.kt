/*
 * Serializable enum of the two business types an operation may carry.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OperationBusinessType {
    IP,
    TOO
}
