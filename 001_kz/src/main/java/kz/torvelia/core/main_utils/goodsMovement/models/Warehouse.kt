/*
 * A warehouse as the goods-movement screens list and filter it.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

data class Warehouse(
    val id: String,
    val name: String,
    val type: String,
    val code: String,
    val address: String
)
