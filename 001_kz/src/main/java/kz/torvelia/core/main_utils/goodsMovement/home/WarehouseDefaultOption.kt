/*
 * Renders a settings row where the user turns the default-warehouse flag on or off. The row shows
 * a bold title, a hint line whose wording follows the flag, and a switch at the end. The flag
 * lives in a MutableState passed in by the caller, who therefore owns it and sees every change.
 * Because the value is read during composition, the hint and the switch both update when it flips.
 */
package kz.torvelia.core.main_utils.goodsMovement.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.goodsMovement.movementText

/**
 * Private, so it can be built only within this file. It keeps no state of its own besides the
 * shared isDefault reference.
 */
internal class WarehouseDefaultOption(
    private val isDefault: MutableState<Boolean>
) {
    /**
     * This is an extension on ColumnScope, so it can only be called from inside a Column's
     * content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weight lets the text take whatever width the switch leaves, so long wording
            // wraps instead of pushing the switch out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = movementText(
                        "Основной склад",
                        "Негізгі қойма",
                        "Default warehouse",
                        "Varsayılan depo"
                    ),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // The hint is picked from isDefault on each recomposition. True gives the
                // default-use line, and false gives the manual-selection line.
                Text(
                    text = if (isDefault.value) {
                        movementText(
                            "Будет использоваться по умолчанию для документов филиала.",
                            "Филиал құжаттары үшін әдепкі бойынша пайдаланылады.",
                            "Used by default for branch documents.",
                            "Şube belgelerinde varsayılan olarak kullanılır."
                        )
                    } else {
                        movementText(
                            "Можно выбрать вручную в документах движения.",
                            "Қозғалыс құжаттарында қолмен таңдауға болады.",
                            "Can be selected manually in movement documents.",
                            "Hareket belgelerinde elle seçilebilir."
                        )
                    },
                    color = Color(0xFF9FB1C6),
                    fontSize = 13.sp
                )
            }
            // The switch and the hint read the same state. Writing the new value back into it
            // keeps them in sync and passes the choice to the caller.
            Switch(
                checked = isDefault.value,
                onCheckedChange = { isDefault.value = it }
            )
        }
    }
}
