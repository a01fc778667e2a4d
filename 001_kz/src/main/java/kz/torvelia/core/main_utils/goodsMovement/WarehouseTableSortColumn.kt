/*
 * A fixed set of four column choices, declared in the order Name, Type, Code, Address.
 */
package kz.torvelia.core.main_utils.goodsMovement

private enum class WarehouseTableSortColumn { Name, Type, Code, Address }
