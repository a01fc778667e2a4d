/*
 * Maps a BIN to fixed company details; only the one hard-coded twelve-digit value matches, and
 * every other input returns null.
 */
package kz.torvelia.core.utils.model.utils

import kz.torvelia.core.utils.model.data.CompanyInfo

fun simulateBinLookup(bin: String): CompanyInfo? = when (bin) {
    "111111111111" -> CompanyInfo(
        director = "Иванов Иван Иванович",
        address = "г. Шымкент, ул. Абая, 123",
        name = "ТОО «Мой Бизнес»",
    )
    else -> null
}
