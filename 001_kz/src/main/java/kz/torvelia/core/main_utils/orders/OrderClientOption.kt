package kz.torvelia.core.main_utils.orders

/**
 * Holds a client's name and id, plus a separate searchLabel text.
 */
private data class OrderClientOption(
    val name: String,
    val id: String,
    val searchLabel: String
)
