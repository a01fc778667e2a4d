/*
 * Wraps the comment and cart-tab section in MobileOrderSection: values captured at construction go
 * unchanged to MobileCreateOrderDialogContent whenever invoke is composed.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.theme.OptioThemeColors

private class MobileCreateOrderCartSection(
    private val viewModel: OrderViewModel,
    private val comment: String,
    private val onCommentChange: (String) -> Unit,
    private val validationMessage: String?,
    private val colors: OptioThemeColors,
    private val cartTabs: List<OrderCategoryOption>,
    private val selectedCartTab: Int,
    private val onCartTabSelect: (Int, OrderCategoryOption) -> Unit,
    private val selectedStepDelegate: MutableState<MobileOrderStep>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MobileOrderSection {
            // selectedStepDelegate goes through as a MutableState, so the content can change the
            // current MobileOrderStep for every other reader of that state.
            MobileCreateOrderDialogContent(viewModel, comment, onCommentChange, validationMessage, colors, cartTabs, selectedCartTab, onCartTabSelect, selectedStepDelegate)
        }
    }
}
