/*
 * An error message shown in place under the part of the movement form it is about.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun MovementInlineError(message: String) {
    Text(text = message, color = optioColors().danger, fontSize = 12.sp)
}
