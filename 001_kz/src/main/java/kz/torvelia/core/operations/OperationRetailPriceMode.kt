/*
 * Two pricing modes, serialized by constant name, so renaming either one changes the serialized
 * form.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OperationRetailPriceMode {
    RETAIL,
    WHOLESALE
}
