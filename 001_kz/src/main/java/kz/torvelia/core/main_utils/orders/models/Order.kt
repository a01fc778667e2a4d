/*
 * Plain record for one order: who placed it, its amount, timing, status, payment type, manager and
 * optional comment.
 */
package kz.torvelia.core.main_utils.orders.models

data class Order(
    val id: String,
    val workspace: String,
    val client: String,
    val amount: Double,
    val orderTime: String,
    val deliveryDate: String,
    val status: String,
    val paymentType: String,
    val manager: String,
    val comment: String? = null,
)
