/*
 * Renders the header of a distribution catalogue grid: a title with the product count, a search
 * field, optional price-list mode chips, a progress bar, and error, retry and empty-result
 * messages. The caller owns all state. This class reads the plain values it was built with and the
 * State holders, and writes only to queryState, priceModeState and refreshState. All retry buttons
 * increment the same refresh counter, so every retry sends one shared signal. Each text is given
 * in four languages through localizedUiText.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.inventory.CatalogPriceListButton
import kz.torvelia.core.operations.OperationPriceListMode
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The plain values (loading, products, loaded, mode and the permission flags) are fixed for each
 * instance. The State holders are read again at every composition. products drives the count and
 * the empty message, while loaded only decides which failure wording appears.
 */
internal class DistributionMobileCatalogItemContent(
    private val loading: Boolean,
    private val products: List<OperationProductDto>,
    private val focus: FocusManager,
    private val queryState: MutableState<String>,
    private val canReadPrices: Boolean,
    private val api: OptioOperationsApi,
    private val canReadStock: Boolean,
    private val loaded: List<OperationProductDto>,
    private val colors: OptioThemeColors,
    private val refreshState: MutableIntState,
    private val mode: OperationPriceListMode,
    private val priceModeState: MutableState<String>,
    private val sessionState: State<OptioCoreSessionSnapshot?>,
    private val pricesState: androidx.compose.runtime.MutableState<Result<Map<String, Long>>?>,
    private val stockState: androidx.compose.runtime.MutableState<Result<Map<String, Double>>?>,
    private val resultState: androidx.compose.runtime.MutableState<Result<List<OperationProductDto>>?>,
    private val packagingState: androidx.compose.runtime.MutableState<Result<List<ProductPackagingDto>>?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The count argument is null while loading, so no count appears until the products are
            // ready.
            DistributionSectionTitle(
                distributionCatalogTitle(),
                if (loading) null else products.size.toString(),
            )
            // The query is read once here and reused as the field value. The edit lambda writes
            // the capped text back into the same holder.
            val query = queryState.value
            OutlinedTextField(
                value = query,
                // Query length is capped at 256 characters
                onValueChange = { queryState.value = it.take(256) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(localizedUiText("Поиск", "Іздеу", "Search", "Ara")) },
                trailingIcon = if (queryState.value.isNotEmpty()) {
                    {
                        // The clear button appears only while the query is non-empty, and tapping
                        // it resets the query to an empty string.
                        IconButton(onClick = { queryState.value = "" }) {
                            Icon(Icons.Default.Clear, contentDescription = null)
                        }
                    }
                } else {
                    null
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { focus.clearFocus() }),
            )
            if (canReadPrices) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip is shown per enum entry, and a chip is selected when it equals
                    // mode. A click stores option.name as a String in priceModeState, so that
                    // holder carries enum names rather than enum values.
                    OperationPriceListMode.entries.forEach { option ->
                        FilterChip(
                            selected = option == mode,
                            onClick = { priceModeState.value = option.name },
                            label = { priceModeLabel(option) },
                        )
                    }
                }
                // The mode chips and this button appear only when prices are readable.
                CatalogPriceListButton(api, true)
            }
            // Show progress while the catalogue loads or while readable prices/stock are still pending for the session
            if (loading ||
                sessionState.value != null &&
                (
                    canReadPrices && pricesState.value == null ||
                        canReadStock && stockState.value == null
                    )
            ) {
                // Because && binds tighter than ||, this reads as loading || (session present &&
                // (prices pending || stock pending)), where pending counts only if it is readable.
                // For example, if loading is false, the session exists, canReadPrices is true and
                // pricesState is null, the bar shows. With no session, the bar never shows for
                // pending prices.
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // The catalogue load failed. If nothing was loaded, the plain failure text appears. If
            // earlier items exist in loaded, the text says the saved catalogue is being shown.
            if (resultState.value?.isFailure == true) {
                Text(
                    if (loaded.isEmpty()) {
                        localizedUiText(
                            "Не удалось загрузить каталог",
                            "Каталогты жүктеу мүмкін болмады",
                            "Could not load the catalogue",
                            "Katalog yüklenemedi",
                        )
                    } else {
                        localizedUiText(
                            "Показан сохранённый каталог",
                            "Сақталған каталог көрсетілді",
                            "Showing the saved catalogue",
                            "Kayıtlı katalog gösteriliyor",
                        )
                    },
                    color = colors.danger,
                )
                // Retry bumps the shared counter, for example from 3 to 4. Any change to that
                // value is the refresh signal.
                TextButton(onClick = { refreshState.intValue = refreshState.intValue + 1 }) {
                    Text(localizedUiText("Повторить", "Қайталау", "Retry", "Tekrar dene"))
                }
            }
            // A packaging failure is reported only when the catalogue result succeeded, so it
            // never stacks under the catalogue error.
            if (packagingState.value?.isFailure == true &&
                resultState.value?.isSuccess == true
            ) {
                Text(
                    localizedUiText(
                        "Не удалось загрузить дополнительные упаковки",
                        "Қосымша қаптамалар жүктелмеді",
                        "Could not load additional packages",
                        "Ek ambalajlar yüklenemedi",
                    ),
                    color = colors.danger,
                )
                TextButton(onClick = { refreshState.intValue = refreshState.intValue + 1 }) {
                    Text(localizedUiText("Повторить", "Қайталау", "Retry", "Tekrar dene"))
                }
            }
            // A failure of either prices or stock shows a single combined message with its own
            // retry.
            if (pricesState.value?.isFailure == true || stockState.value?.isFailure == true) {
                Text(
                    localizedUiText(
                        "Часть цен или остатков недоступна",
                        "Кейбір бағалар немесе қалдықтар қолжетімсіз",
                        "Some prices or stock levels are unavailable",
                        "Bazı fiyatlar veya stok bilgileri kullanılamıyor",
                    ),
                    color = colors.danger,
                )
                TextButton(onClick = { refreshState.intValue = refreshState.intValue + 1 }) {
                    Text(localizedUiText("Повторить", "Қайталау", "Retry", "Tekrar dene"))
                }
            }
            // The empty message is skipped while loading. It is also skipped when the catalogue
            // failed with nothing loaded, because the load error already covers that case. If the
            // catalogue failed but loaded is non-empty, an empty products list still shows this
            // message.
            if (!loading && (resultState.value?.isFailure != true || loaded.isNotEmpty()) && products.isEmpty()) {
                Text(
                    localizedUiText("Товары не найдены", "Тауарлар табылмады", "No products found", "Ürün bulunamadı"),
                    color = colors.textSecondary,
                )
            }
        }
    }
}
