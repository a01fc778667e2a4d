/*
 * Picks what the balance history card shows from caller-owned state. It shows a centered loading
 * text only while a load runs and no entries are held yet. It shows a centered empty message when
 * the filtered list is empty. Otherwise it shows a lazy list of a header, one row per visible
 * entry, and a footer. The state holders, scope and api pass through unchanged to the footer
 * alone, while the header and rows receive only the target and entry data.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationBranchBillingLedgerDto
import kz.torvelia.core.operations.OperationBranchBillingLedgerEntryDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

// Card content of the balance history screen: loading state, empty state or the ledger list.
@Composable
internal fun ColumnScope.BalanceHistoryContent(
    visibleEntries: List<OperationBranchBillingLedgerEntryDto>,
    target: BalanceHistoryTarget,
    canLoadMore: Boolean,
    isLoadingDelegate: MutableState<Boolean>,
    errorDelegate: MutableState<String?>,
    ledgerDelegate: MutableState<OperationBranchBillingLedgerDto?>,
    entriesDelegate: MutableState<List<OperationBranchBillingLedgerEntryDto>>,
    lockedBranchId: String?,
    selectedBranchIdDelegate: MutableState<String?>,
    scope: CoroutineScope,
    api: OptioOperationsApi,
    selectedEmployeeUserIdDelegate: MutableState<String?>,
    operationTypeDelegate: MutableState<String?>,
    periodDelegate: MutableState<String>,
    colors: OptioThemeColors,
) {
    // The check reads entriesDelegate rather than visibleEntries, so once any page is held, a
    // later load keeps showing the list instead of the loading text. For example, loading=true
    // with 20 held entries falls through to the list branch.
    if (isLoadingDelegate.value && entriesDelegate.value.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                localizedUiText(
                    ru = "Загружаю историю…",
                    kk = "Тарих жүктелуде…",
                    en = "Loading history…",
                    tr = "Geçmiş yükleniyor…",
                ),
                color = colors.textSecondary,
            )
        }
    } else if (visibleEntries.isEmpty()) {
        // This branch is reached when the first-load case does not apply but visibleEntries is
        // empty. That can happen while entriesDelegate still holds items that the filters exclude,
        // or while a load is running.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                localizedUiText(
                    ru = "Операций по выбранным фильтрам нет.",
                    kk = "Таңдалған сүзгілер бойынша операциялар жоқ.",
                    en = "No operations match the selected filters.",
                    tr = "Seçili filtrelerle eşleşen işlem yok.",
                ),
                color = colors.textSecondary,
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            item {
                // The header is the first lazy item, so it scrolls away together with the entries.
                BalanceHistoryTargetHeader(target = target)
            }
            // Rows are keyed by entry id so Compose keeps each row's state with its entry when
            // items shift. Ids must be unique within visibleEntries, because LazyColumn throws on
            // a duplicate key.
            items(visibleEntries, key = { it.id }) { entry ->
                BalanceHistoryEntry(
                    entry = entry,
                    target = target,
                )
            }
            item {
                // The footer is the only child given the mutable state, scope and api, so any
                // further loading is driven from there. canLoadMore is decided by the caller, not
                // here.
                BalanceHistoryFooter(
                    canLoadMore = canLoadMore,
                    target = target,
                    isLoadingDelegate = isLoadingDelegate,
                    errorDelegate = errorDelegate,
                    ledgerDelegate = ledgerDelegate,
                    entriesDelegate = entriesDelegate,
                    lockedBranchId = lockedBranchId,
                    selectedBranchIdDelegate = selectedBranchIdDelegate,
                    scope = scope,
                    api = api,
                    selectedEmployeeUserIdDelegate = selectedEmployeeUserIdDelegate,
                    operationTypeDelegate = operationTypeDelegate,
                    periodDelegate = periodDelegate,
                    colors = colors,
                )
            }
        }
    }
}
