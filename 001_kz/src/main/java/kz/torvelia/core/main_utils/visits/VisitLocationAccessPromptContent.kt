/*
 * Renders a full-screen prompt that asks for location access for visits. It has a skip label in
 * the top-right corner, a circular location badge, a title with an explanation, and an allow
 * button pinned to the bottom. The class only holds the theme colors and two callbacks, and it
 * keeps no state of its own. Content lays these out and forwards taps to onAllow or onSkip. Each
 * label passes four language variants to visitText, which supplies the string shown.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors

private class VisitLocationAccessPromptContent(
    private val colors: OptioThemeColors,
    private val onAllow: () -> Unit,
    private val onSkip: () -> Unit,
) {
    @Composable
    fun Content() {
        // fillMaxSize gives the column the full height that the weighted spacer below needs to
        // push the button down. The 26 dp horizontal inset also narrows the full-width button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 26.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The row spans the full width, and End arrangement pushes the single skip label to
            // the right edge while the column centers the rest.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Only the text itself is clickable, so the tap area is just the bounds of this 12
                // sp label.
                Text(
                    text = visitText(
                        ru = "ПРОПУСТИТЬ",
                        kk = "ӨТКІЗІП ЖІБЕРУ",
                        en = "SKIP",
                        tr = "ATLA",
                    ),
                    color = Color(0xFF4DBCCB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable(onClick = onSkip),
                )
            }

            Spacer(modifier = Modifier.height(80.dp))

            // A corner radius of 66 dp is half of the 132 dp size, so the surface is drawn as a
            // full circle.
            Surface(
                modifier = Modifier.size(132.dp),
                shape = RoundedCornerShape(66.dp),
                color = Color(0xFFE4F8FC),
                border = BorderStroke(1.dp, Color(0xFF78D1DF).copy(alpha = 0.45f)),
            ) {
                // The padding plus the icon size is 36 + 58 + 36 = 130 dp inside the 132 dp
                // circle, which leaves the icon almost centered. The icon is decorative, so it has
                // no content description.
                Icon(
                    imageVector = Icons.Outlined.LocationOn,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(36.dp)
                        .size(58.dp),
                    tint = Color(0xFF4DBCCB),
                )
            }

            Spacer(modifier = Modifier.height(36.dp))

            // maxLines = 1 keeps the title on a single line, so a longer translation is cut off
            // rather than wrapped.
            Text(
                text = visitText(
                    ru = "ВАША ГЕОЛОКАЦИЯ",
                    kk = "СІЗДІҢ ГЕОЛОКАЦИЯҢЫЗ",
                    en = "YOUR LOCATION",
                    tr = "KONUMUNUZ",
                ),
                color = colors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = visitText(
                    ru = "Включите геолокацию, чтобы автоматически обновлять позицию ТП, строить маршрут и начинать визит без ручного обновления.",
                    kk = "Сауда өкілінің орнын автоматты жаңарту, маршрут құру және сапарды қолмен жаңартусыз бастау үшін геолокацияны қосыңыз.",
                    en = "Enable location to update the sales representative's position, build a route, and start visits without manual refresh.",
                    tr = "Satış temsilcisinin konumunu otomatik güncellemek, rota oluşturmak ve manuel yenileme olmadan ziyaret başlatmak için konumu açın.",
                ),
                color = colors.textSecondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )

            // weight(1f) takes all the height left over in the column, so the allow button stays
            // at the bottom however many lines the description wraps to.
            Spacer(modifier = Modifier.weight(1f))

            // Only the container color is overridden, and the other button colors keep their
            // ButtonDefaults values.
            Button(
                onClick = onAllow,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4DBCCB)),
            ) {
                // No color is set here, so the label uses the button's content color.
                Text(
                    text = visitText(
                        ru = "РАЗРЕШИТЬ ДОСТУП",
                        kk = "ҚОЛЖЕТІМДІ РҰҚСАТ ЕТУ",
                        en = "ALLOW ACCESS",
                        tr = "ERİŞİME İZİN VER",
                    ),
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}
