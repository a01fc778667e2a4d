/*
 * The header of the admin overview hero card: a gradient badge and the title over a subtitle.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText

// The badge runs diagonally from the first colour to the second, with a white icon on it.
@Composable
internal fun AdminHeroBadge(start: Color, end: Color) {
    // The gradient and the 14dp rounded shape are given to background together, so the fill is cut
    // to the rounded corners. The 26dp icon is centred in the 52dp box, which leaves (52 − 26) / 2
    // = 13dp on each side.
    Box(
        modifier = Modifier
            .size(52.dp)
            .background(Brush.linearGradient(listOf(start, end)), RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Icon(AdminIcons.Settings, contentDescription = null, modifier = Modifier.size(26.dp), tint = Color.White)
    }
}

/**
 * As a ColumnScope extension, this can only be called inside a Column, which stacks the two texts
 * in the order they are emitted: title first, then subtitle.
 */
@Composable
internal fun ColumnScope.AdminHeroText() {
    // The four arguments are the same title in Russian, Kazakh, English and Turkish.
    // localizedUiText picks one of them.
    Text(
        text = localizedUiText("Консоль платформы", "Платформа консолі", "Platform console", "Platform konsolu"),
        color = adminTextPrimary(),
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
    )
    // At 13sp in the secondary colour, the subtitle sits visibly below the 22sp bold title.
    Text(
        text = localizedUiText(
            "Организации, пользователи и модули в одном месте",
            "Ұйымдар, пайдаланушылар және модульдер бір жерде",
            "Organizations, users and modules in one place",
            "Kuruluşlar, kullanıcılar ve modüller tek yerde",
        ),
        color = adminTextSecondary(),
        fontSize = 13.sp,
    )
}
