/*
 * Renders a 50 dp square IconButton whose click calls onBack, and the size modifier fixes its
 * bounds whatever the content draws.
 */
package kz.torvelia.core.utils.arrow_back

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BackIconDesktop (onBack: () -> Unit) {

    IconButton(
        onClick = onBack,
        content = {},
        modifier = Modifier.size(50.dp)
    )

}
