/*
 * Shows a small notice in secondary theme colour saying that warehouses for the current branch
 * have not loaded yet, with the wording chosen through movementText from four translations.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun WarehousesNotLoadedItem(
    colors: OptioThemeColors,
) {
    // The notice is plain text with vertical padding and no click handler, so it never sends an
    // action; only its colour comes from the caller's theme.
    Text(
        text = movementText(
            ru = "Склады ещё не загружены для текущего филиала.",
            kk = "Ағымдағы филиал үшін қоймалар әлі жүктелмеді.",
            en = "Warehouses have not loaded for the current branch yet.",
            tr = "Mevcut şube için depolar henüz yüklenmedi.",
        ),
        modifier = Modifier.padding(vertical = 12.dp),
        color = colors.textSecondary,
        fontSize = 12.sp,
    )
}
