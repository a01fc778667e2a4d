package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Quyền Retail-Wholesale: bật/tắt, xác nhận QR và danh sách quyền giá POS. */
@Serializable
data class OperationRetailWholesaleAccess(
    val enabled: Boolean,
    val confirmedQr: Boolean = false,
    val posPricePermissions: List<String> = emptyList(),
)
