/*
 * Fills a button row with the localized open-organization label, an 8 dp gap and a 17 dp forward
 * arrow. It is a class implementing the composable RowScope lambda, so an instance can be passed
 * straight into a button's content slot.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DataStatusOpenOrganizationContent(
    private val copy: DataStatusCopy,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        outlinedButton: RowScope,
    ) {
        Text(text = copy.openOrganization)
        Spacer(Modifier.width(width = 8.dp))
        // The auto-mirrored arrow flips in right-to-left layouts. Its null description leaves
        // screen readers to announce only the label.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(size = 17.dp),
        )
    }
}
