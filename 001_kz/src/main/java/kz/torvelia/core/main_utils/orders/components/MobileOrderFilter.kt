/*
 * Enumerates the order filter choices for the mobile list, each carrying the string key for its
 * visible title.
 */
package kz.torvelia.core.main_utils.orders.components

import kz.torvelia.core.i18n.OptioStringKey

internal enum class MobileOrderFilter(val titleKey: OptioStringKey) {
    ALL(OptioStringKey.OrderFilterAll),
    NEW(OptioStringKey.OrderFilterNew),
    SYNC(OptioStringKey.OrderFilterSync),
    FAILED(OptioStringKey.OrderFilterFailed),
    DONE(OptioStringKey.OrderFilterDone),
}
