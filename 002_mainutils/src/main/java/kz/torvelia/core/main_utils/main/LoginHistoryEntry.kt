/*
 * Records one login's date, device and charge in tenge; the default status is a localized
 * "charged" label resolved whenever an entry is created.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.i18n.localizedUiText

data class LoginHistoryEntry(
    val date: String,
    val device: String,
    val chargeTenge: Long,
    val status: String = localizedUiText(
        "Списано",
        "Есептен шығарылды",
        "Charged",
        "Tahsil edildi",
    ),
)
