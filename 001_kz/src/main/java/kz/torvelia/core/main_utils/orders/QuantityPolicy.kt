/*
 * Three quantity contexts: sale, inbound and inventory count.
 */
package kz.torvelia.core.main_utils.orders

enum class QuantityPolicy {
    SALE,
    INBOUND,
    INVENTORY_COUNT
}
