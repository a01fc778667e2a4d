/*
 * Keeps the floating dropdown's two gray icons, a clear cross and an open-list arrow, as fixed
 * composable lambdas that are built once and reused. Each passes its four-language label through
 * localizedUiText as the content description.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kz.torvelia.core.i18n.localizedUiText

object `ComposableSingletons$FloatingDropdownKt` {

    /**
     * Drawn at 20 dp, four dp smaller than the arrow below.
     */
    internal val `lambda$976414870`: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Close,
            localizedUiText("Очистить", "Тазалау", "Clear", "Temizle"),
            Modifier.size(20.dp),
            Color.Gray,
        )
    }

    /**
     * Arguments are positional: the icon, the content description, the modifier, then the tint.
     */
    internal val `lambda$-747808751`: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.ArrowDropDown,
            localizedUiText("Открыть список", "Тізімді ашу", "Open list", "Listeyi aç"),
            Modifier.size(24.dp),
            Color.Gray,
        )
    }
}
