/*
 * Renders an editable product card as a vertical column of labelled inputs that write straight
 * into state the caller owns. Category and unit are kept as raw values but shown as localized
 * titles, so each dropdown maps a picked title back to its raw value. Opening stock and price are
 * kept as plain text.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.orders.FloatingDropdown
import kz.torvelia.core.main_utils.orders.LabelText

/**
 * Holds no state of its own. Every edit is written into the passed MutableState objects, so the
 * caller sees the changes and decides what to do with them.
 */
private class InlineProductCardContent(
    private val categoryValues: List<String>,
    private val unitValues: List<String>,
    private val category: MutableState<String>,
    private val unit: MutableState<String>,
    private val stock: MutableState<String>,
    private val price: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            LabelText(movementText("Категория", "Санат", "Category", "Kategori"))
            // The dropdown lists titles, not raw values. A picked label is matched against each
            // category's title and the first match is stored. If two categories share a title, the
            // earlier one always wins. If nothing matches, the category stays unchanged.
            FloatingDropdown(
                value = movementProductCategoryTitle(category.value),
                onValueChange = { label ->
                    categoryValues.firstOrNull { movementProductCategoryTitle(it) == label }
                        ?.let { category.value = it }
                },
                placeholder = movementText("Категория", "Санат", "Category", "Kategori"),
                items = categoryValues.map(::movementProductCategoryTitle),
                onSelect = { label ->
                    categoryValues.firstOrNull { movementProductCategoryTitle(it) == label }
                        ?.let { category.value = it }
                }
            )

            LabelText(movementText("Ед. измерения", "Өлшем бірлігі", "Unit", "Birim"))
            // Uses the same title-to-value lookup as the category dropdown, but over unitValues.
            FloatingDropdown(
                value = movementUnitTitle(unit.value),
                onValueChange = { label ->
                    unitValues.firstOrNull { movementUnitTitle(it) == label }
                        ?.let { unit.value = it }
                },
                placeholder = movementText("Ед.", "Бірл.", "Unit", "Birim"),
                items = unitValues.map(::movementUnitTitle),
                onSelect = { label ->
                    unitValues.firstOrNull { movementUnitTitle(it) == label }
                        ?.let { unit.value = it }
                }
            )

            LabelText(movementText("Начальный остаток", "Бастапқы қалдық", "Opening stock", "Açılış stoku"))
            // Whatever is typed, including empty or non-numeric text, is stored exactly as
            // entered. Parsing is left to whoever reads stock.
            GradientOutlinedTextField(
                value = stock.value,
                onValueChange = { stock.value = it },
                placeholder = "0"
            )

            LabelText(movementText("Цена", "Баға", "Price", "Fiyat"))
            // Like stock, the price is kept as raw text with no validation.
            GradientOutlinedTextField(
                value = price.value,
                onValueChange = { price.value = it },
                placeholder = "0"
            )
        }
    }
}
