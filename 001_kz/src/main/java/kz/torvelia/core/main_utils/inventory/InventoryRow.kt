/*
 * Renders one inventory item as a full-width list row, laid out left to right as name, SKU and
 * detail chips, then weight and volume, then available and reserved quantity, then wholesale
 * price, then a stock badge and an optional edit button. The item's variantView() supplies the
 * displayed name and chips, while every other value is read directly from the item. Unit and label
 * strings pass through the private inventoryRowText helper, which forwards all four language
 * variants to localizedUiText. The edit button is the only interaction, and it hands the same item
 * back to the caller.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.theme.optioColors

// ──────────────────────────────────────────────────────────────────────────────
// Строка товара в списке
// ──────────────────────────────────────────────────────────────────────────────

@Composable
fun InventoryRow(
    item: InventoryItem,
    modifier: Modifier = Modifier,
    onEdit: ((InventoryItem) -> Unit)? = null
) {
    val colors = optioColors()
    // The name and the chip texts both come from this one view, while the SKU, brand and numbers
    // are read from the item itself.
    val variant = item.variantView()

    // The four weighted sections (2, 1, 1.5 and 1.2) share the width left after the badge and
    // button take their natural size. With a total weight of 5.7, the name column gets about 35%
    // of that width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Название + SKU
        Column(modifier = Modifier.weight(2f)) {
            Text(
                text = variant.baseName,
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "SKU: ${item.sku} | ${item.brand}",
                color = colors.textSecondary,
                fontSize = 11.sp
            )
            // When there are no details, the chip row is skipped entirely, so the row has no empty
            // padded strip.
            if (variant.details.isNotEmpty()) {
                // Horizontal scrolling keeps long chips on one line instead of growing the row's
                // height.
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // At most four chips are shown, so six details display only the first four.
                    variant.details.take(4).forEach { detail ->
                        Box(
                            modifier = Modifier
                                .background(colors.cardStrong, RoundedCornerShape(50))
                                .padding(horizontal = 7.dp, vertical = 3.dp)
                        ) {
                            Text(text = detail, color = colors.textSecondary, fontSize = 10.sp)
                        }
                    }
                }
            }
        }

        // Вес/объём
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The pair's key "value" names the {value} placeholder used in each language template.
            Text(
                text = inventoryText(
                    ru = "{value} кг",
                    kk = "{value} кг",
                    en = "{value} kg",
                    tr = "{value} kg",
                    "value" to item.weightBrutto.toString()
                ),
                color = colors.textPrimary,
                fontSize = 12.sp
            )
            Text(
                text = inventoryText(
                    ru = "{value} м³",
                    kk = "{value} м³",
                    en = "{value} m³",
                    tr = "{value} m³",
                    "value" to item.volumeM3.toString()
                ),
                color = colors.textSecondary,
                fontSize = 11.sp
            )
        }

        // Остаток
        Column(
            modifier = Modifier.weight(1.5f),
            horizontalAlignment = Alignment.End
        ) {
            // The quantity colour is chosen from isLowStock alone: low stock shows as danger,
            // otherwise as success.
            Text(
                text = "${item.availableQty} ${item.unit}",
                color = if (item.isLowStock) colors.danger else colors.success,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = inventoryText(
                    ru = "Резерв: {value}",
                    kk = "Резерв: {value}",
                    en = "Reserved: {value}",
                    tr = "Rezerve: {value}",
                    "value" to item.reservedQty.toString()
                ),
                color = colors.textSecondary,
                fontSize = 11.sp
            )
        }

        // Цена
        Text(
            text = "${item.wholesalePrice} ${item.currency}",
            modifier = Modifier.weight(1.2f),
            color = colors.textPrimary,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End
        )

        // Статус
        Box(modifier = Modifier.padding(start = 16.dp)) {
            // The padding keeps the badge from touching the weighted price column.
            InventoryStockBadge(item.stockStatus)
        }

        // Кнопка редактирования
        onEdit?.let { editCallback ->
            TextButton(onClick = { editCallback(item) }) {
                Text("✏️")
            }
        }
    }
}

/**
 * The pairs are spread back into a vararg so localizedUiText receives them as separate arguments,
 * not as one array.
 */
internal fun inventoryText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>
): String = localizedUiText(ru = ru, kk = kk, en = en, tr = tr, *values)

// Fills each {name} placeholder of the key's text with its paired value.
internal fun inventoryText(key: OptioStringKey, vararg values: Pair<String, String>): String =
    values.fold(OptioStrings.t(key)) { text, (name, value) -> text.replace("{$name}", value) }
