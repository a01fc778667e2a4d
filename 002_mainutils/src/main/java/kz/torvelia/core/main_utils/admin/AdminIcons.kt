/*
 * The icons of the admin overview's stat cards.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Stat cards refer to an icon by its role rather than by a Material icon name. Swapping the vector
 * here changes every place that uses that role.
 */
internal object AdminIcons {
    val Partners: ImageVector = Icons.Filled.Business
    val Plans: ImageVector = Icons.Filled.Layers
    val Signup: ImageVector = Icons.Filled.PersonAdd
    /**
     * The hero badge draws this same vector, so changing it changes the badge too.
     */
    val Settings: ImageVector = Icons.Filled.Settings
}
