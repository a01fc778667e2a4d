/*
 * Serializable enum of the two business types an operation may carry, each with its short title.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OperationBusinessType(val title: String) {
    IP("ИП"),
    TOO("ТОО")
}
