/*
 * Reports whether the desktop system is dark, preferring a once-a-second macOS reading and
 * otherwise using the Compose default.
 */
package kz.torvelia.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * On a Mac with a visible window, polls [MacSystemAppearance] once a second; when no
 * value is known, falls back to [isSystemInDarkTheme].
 */
@Composable
fun desktopSystemIsDark(isMac: Boolean, windowVisible: Boolean): Boolean {
    val composeDefault = isSystemInDarkTheme()
    val pollingState = produceState<Boolean?>(initialValue = null, isMac, windowVisible) {
        // Off a Mac or with the window hidden, the state stays null, so the Compose default is
        // returned; changing either key restarts the producer.
        if (!isMac || !windowVisible) return@produceState
        while (true) {
            value = withContext(Dispatchers.IO) {
                MacSystemAppearance.darkOrNull()
            }
            delay(1_000)
        }
    }
    return pollingState.value ?: composeDefault
}
