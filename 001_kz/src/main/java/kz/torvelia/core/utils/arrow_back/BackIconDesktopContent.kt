/*
 * Stores one composable lambda that draws the back arrow at 50dp, untinted, with the same
 * localized description as the mobile bar. Because it is a val, every call reuses the same lambda
 * instance.
 */
package kz.torvelia.core.utils.arrow_back

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.torvelia.core.arrowBackIconPainter
import kz.torvelia.core.i18n.localizedUiText

internal val backIconDesktopContent: @Composable () -> Unit = {
  Icon(
      painter = arrowBackIconPainter,
      contentDescription = localizedUiText("Назад", "Артқа", "Back", "Geri"),
      modifier = Modifier.size(50.dp),
      tint = Color.Unspecified
  )
}
