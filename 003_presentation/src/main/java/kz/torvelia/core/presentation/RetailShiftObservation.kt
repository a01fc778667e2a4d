/*
 * Holds the last known cashier shift and whether the latest fetch confirmed it. Each observe call
 * returns a new value instead of changing this one.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.operations.OperationCashierShiftDto

/**
 * Applies a fetched shift result: a backend 404 "shift not open" confirms that
 * no shift is open, any other failure keeps the last shift as unconfirmed.
 */
data class RetailShiftObservation(
    val shift: OperationCashierShiftDto? = null,
    val confirmed: Boolean = false,
) {
    /**
     * Any success counts as confirmed, even with a null shift. A 404 is treated as "no open shift"
     * if either the code or the exact message matches, and missing details give false. Any other
     * error keeps the previous shift unconfirmed. For example, a timeout after an open shift keeps
     * that shift with confirmed=false.
     */
    fun observe(result: Result<OperationCashierShiftDto?>): RetailShiftObservation = result.fold(
        onSuccess = { openShift -> RetailShiftObservation(openShift, confirmed = true) },
        onFailure = { error ->
            val noOpenShift =
                (error as? BackendApiException)?.details?.let { details ->
                    details.statusCode == 404 &&
                        (details.code == "CASHIER_SHIFT_NOT_OPEN"
                            || details.message == "Open cashier shift not found")
                } == true
            if (noOpenShift) RetailShiftObservation(confirmed = true)
            else copy(confirmed = false)
        },
    )
}
