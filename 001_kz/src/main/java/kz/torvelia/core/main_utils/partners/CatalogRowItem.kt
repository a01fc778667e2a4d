/*
 * Renders one row of a partners catalog lazy list. It takes the trade point at the given index and
 * builds that row's click action from the repository, API, coroutine scope and the shared screen
 * states, then draws the table row and a 1 dp divider. The MutableState holders are passed by
 * reference, so the click action writes into the same state the surrounding screen reads.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.PartnersRepository
import kz.torvelia.core.operations.OperationOptioTradePointDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

/** Пункт LazyList: строка таблицы + тонкий разделитель. */
class CatalogRowItem(
    private val items: List<OperationOptioTradePointDto>,
    private val canCreate: Boolean,
    private val repository: PartnersRepository,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val localPartners: List<OperationOptioTradePointDto>,
    private val colors: OptioThemeColors,
    private val catalogMessageState: MutableState<String>,
    private val uiStateState: MutableState<PartnersScreenState?>,
    private val activeTabState: MutableState<CatalogTab>,
    private val loadingState: MutableState<Boolean>,
    private val loadErrorState: MutableState<String?>,
    private val remoteLoadedState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must use this list's size as the
        // LazyList item count.
        val p = items[index]
        // The action is rebuilt only when one of these keys changes; the MutableState holders are
        // not keys, so the ones captured on first build stay in use.
        val rowClick = remember(canCreate, repository, scope, api, localPartners, p) {
            catalogRowClickAction(
                p,
                canCreate,
                repository,
                scope,
                catalogMessageState,
                uiStateState,
                activeTabState,
                api,
                loadingState,
                loadErrorState,
                remoteLoadedState,
                localPartners,
            )
        }
        CatalogTableRow(p = p, onClick = rowClick)
        HorizontalDivider(thickness = 1.dp, color = colors.border)
    }
}
