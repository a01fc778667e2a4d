/*
 * Draws two shared buttons in one style: a rounded bordered button coloured from the optioColors
 * palette, which wraps its label on desktop and stretches across its parent on other platforms.
 * CustomOutlinedButton is a plain action button. MoreOptionsButton pairs the same style with a
 * dropdown of three translated entries. MoreOptionsButton keeps no state of its own: the caller
 * owns menuExpanded, flips it in onMenuToggle, clears it in onDismissMenu and gets the clicked
 * entry's label text back through onMenuItemClick.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.arrowDownIconPainter
import kz.torvelia.core.platform
import kz.torvelia.core.robotoLightFont
import kz.torvelia.core.theme.optioColors

/**
 * Вспомогательный компонент: внешний вид кнопки.
 */
@Composable
fun CustomOutlinedButton(
    text: String,
    onClick: () -> Unit,
    visible: Boolean = true,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // An early return emits nothing, so a hidden button takes no space in the layout.
    if (!visible) return
    // The check matches any platform name containing "desktop" in any letter case, such as
    // "Desktop".
    val isDesktop = platform.name.lowercase().contains("desktop")
    // The palette is read once per composition and feeds the border, the container, the content
    // and the label colours.
    val onAccent = optioColors()

    // The caller's modifier comes first, and wrapContentHeight plus the platform width rule are
    // appended after it. On desktop the button sizes to its label; elsewhere it fills the
    // available width.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        modifier =
            modifier.wrapContentHeight().then(
                if (isDesktop) Modifier.wrapContentWidth() else Modifier.fillMaxWidth(),
            ),
        border = BorderStroke(1.dp, onAccent.accent),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = onAccent.card,
                contentColor = onAccent.accent,
                disabledContainerColor = onAccent.cardStrong,
                disabledContentColor = onAccent.textMuted,
            ),
    ) {
        // The label sets its own colour and a 12sp light font, so its colour comes from
        // textPrimary and not from the button's content colour.
        Text(
            text = text,
            style =
                TextStyle(
                    fontSize = 12.sp,
                    fontFamily = robotoLightFont(),
                    color = onAccent.textPrimary,
                ),
        )
    }
}

/**
 * Вспомогательный компонент: кнопка с выпадающим меню.
 */
@Composable
fun MoreOptionsButton(
    text: String = kz.torvelia.core.i18n.OptioStrings.t(kz.torvelia.core.i18n.OptioStringKey.CommonMore),
    menuExpanded: Boolean,
    onMenuToggle: () -> Unit,
    onDismissMenu: () -> Unit,
    onMenuItemClick: (String) -> Unit,
    visible: Boolean = true
) {
    // As above, a hidden menu button emits nothing, and neither does its dropdown.
    if (!visible) return
    val isDesktop = platform.name.lowercase().contains("desktop")
    val onAccent = optioColors()
    // The labels are resolved on every composition. These exact strings are what onMenuItemClick
    // receives, so the caller must compare them against the same translated text to tell the
    // entries apart.
    val downloadConfig = kz.torvelia.core.i18n.OptioStrings.t(kz.torvelia.core.i18n.OptioStringKey.CommonDownloadConfiguration)
    val uploadConfig = kz.torvelia.core.i18n.OptioStrings.t(kz.torvelia.core.i18n.OptioStringKey.CommonUploadConfiguration)
    val dashboardSettings = kz.torvelia.core.i18n.OptioStrings.t(kz.torvelia.core.i18n.OptioStringKey.CommonDashboardSettings)

    // Wrapping the button and the menu in one Box anchors the dropdown to the button's position.
    Box(contentAlignment = Alignment.TopStart) {
        // Pressing the button only calls onMenuToggle, and the menu opens only after the caller
        // flips menuExpanded to true.
        Button(onClick = onMenuToggle,
            shape = RoundedCornerShape(12.dp),
            modifier =
                Modifier.wrapContentHeight().then(
                    if (isDesktop) Modifier.wrapContentWidth() else Modifier.fillMaxWidth(),
                ),
            border = BorderStroke(1.dp, onAccent.accent),
            colors = ButtonDefaults.buttonColors(
                containerColor = onAccent.card,
                contentColor = onAccent.accent,
            ),
        ) {
            // The Row keeps the label and the arrow side by side and centred inside the button.
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center) {
                Text(
                    text = text,
                    style =
                        TextStyle(
                            fontSize = 12.sp,
                            fontFamily = robotoLightFont(),
                            color = onAccent.textPrimary,
                        ),
                )
                // A null contentDescription makes the arrow decorative, so accessibility services
                // read only the label. The 6dp start padding lies inside the 20dp size, which
                // leaves 14dp for the arrow itself.
                Icon(
                    painter = arrowDownIconPainter,
                    contentDescription = null,
                    tint = onAccent.accent,
                    modifier =
                        Modifier
                            .size(20.dp)
                            .padding(start = 6.dp),
                )
            }
        }

        // Visibility follows menuExpanded alone. An outside tap or back press calls onDismissMenu,
        // and the menu closes only if the caller then sets the flag to false.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = onDismissMenu,
            containerColor = onAccent.card,
            modifier =
                Modifier
                    .padding(horizontal = 8.dp)
                    .background(
                        Color.Transparent,
                        RoundedCornerShape(20.dp),
                    ),
        ) {
            // Choosing an entry only reports its label; the menu does not close itself.
            DropdownMenuItem(
                text = { Text(text = downloadConfig, color = onAccent.textPrimary) },
                onClick = { onMenuItemClick(downloadConfig) },
            )
            DropdownMenuItem(
                text = { Text(text = uploadConfig, color = onAccent.textPrimary) },
                onClick = { onMenuItemClick(uploadConfig) },
            )
            DropdownMenuItem(
                text = { Text(text = dashboardSettings, color = onAccent.textPrimary) },
                onClick = { onMenuItemClick(dashboardSettings) },
            )
        }
    }
}
