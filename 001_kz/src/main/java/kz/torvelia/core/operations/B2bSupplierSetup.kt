/*
 * Holds supplier choices for warehouses and for customers; with no defaults, both lists are
 * required when decoding.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierSetup(
    val warehouses: List<B2bSupplierChoice>,
    val customers: List<B2bSupplierChoice>,
)
