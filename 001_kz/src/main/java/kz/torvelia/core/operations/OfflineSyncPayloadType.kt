/*
 * Payload kinds for offline sync; kotlinx serialization stores each constant by its name.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncPayloadType {
    MOVEMENT_DOCUMENT,
    SALES_RECEIPT,
    ORDER,
    VISIT,
    TRADE_MARKETING,
    PHOTO,
    COUNTERPARTY,
    CLIENT_PAYMENT,
    CASH_OPERATION,
    WRITE_OFF,
    TRANSFER,
}
