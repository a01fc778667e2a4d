/*
 * Shows a full-width lazy-list item with 12 sp text in the danger color, telling the admin that
 * backend data loaded only partially. The given error message is appended to each translated
 * variant.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText

internal class AdminOverviewPanelErrorItem(
    private val errorMessage: String,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Background is applied before padding, so the 14 dp inset sits inside the rounded card
        // fill rather than outside it.
        Text(
            localizedUiText(
                "Данные backend загружены не полностью: $errorMessage",
                "Backend деректері толық жүктелмеді: $errorMessage",
                "Backend data was only partially loaded: $errorMessage",
                "Backend verileri kısmen yüklendi: $errorMessage",
            ),
            color = adminDanger(),
            fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth().background(adminCard(), RoundedCornerShape(10.dp)).padding(14.dp),
        )
    }
}
