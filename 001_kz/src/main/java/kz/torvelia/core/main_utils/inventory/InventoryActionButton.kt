/*
 * A button of the inventory top bar: an icon and a text, filled for the primary action and
 * outlined for the others, as wide as its slot.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun InventoryActionButton(text: String, primary: Boolean, icon: ImageVector, onClick: () -> Unit) {
    val content: @Composable () -> Unit = {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, maxLines = 1)
    }
    if (primary) Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { content() }
    else OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { content() }
}
