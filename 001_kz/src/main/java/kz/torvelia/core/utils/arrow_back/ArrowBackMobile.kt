/*
 * Chooses the back control by platform name: a name containing "desktop" in any case gets
 * BackIconDesktop, and title is dropped.
 */
package kz.torvelia.core.utils.arrow_back

import androidx.compose.runtime.Composable
import kz.torvelia.core.platform

@Composable
fun ArrowBackMobile(
    onBack: () -> Unit,
    title: String,
) {
    val isDesktop = platform.name.lowercase().contains("desktop")

    if (isDesktop) {
        BackIconDesktop (onBack)
    } else {
        BackIconMobile (onBack, title)
    }
}
