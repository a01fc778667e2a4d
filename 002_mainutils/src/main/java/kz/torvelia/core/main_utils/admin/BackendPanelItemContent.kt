/*
 * Shows a card titled with a localized "Build and process" heading, followed by backend status
 * metrics in a wrapping row. The health snapshot and readiness state pass unchanged to
 * BackendStatusFlowRowContent, which fills that row.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.BackendHealthDto
import kz.torvelia.auth.api.BackendReadinessDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The body is a single expression, so the function returns whatever BackendPanelCard returns, with
 * the title and row as its content.
 */
@Composable
internal fun BackendPanelItemContent(
    colors: OptioThemeColors,
    currentHealth: BackendHealthDto,
    readinessState: MutableState<BackendReadinessDto>
) = BackendPanelCard {
    Text(
        localizedUiText(
            ru = "Сборка и процесс",
            kk = "Жинақ және процесс",
            en = "Build and process",
            tr = "Derleme ve süreç"
        ),
        color = colors.textPrimary,
        fontWeight = FontWeight.Bold,
        fontSize = 17.sp
    )
    // Metrics wrap onto new lines when the width runs out, with the 10 dp gap between items in a
    // line and between wrapped lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        BackendStatusFlowRowContent(
            currentHealth,
            colors,
            readinessState
        )
    }
}
