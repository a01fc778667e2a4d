/*
 * Private helpers that turn table cell text and numbers into string keys whose plain string order
 * follows their values, plus a centered message composable for screens without table content.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors
import kotlin.math.abs

// Numeric values (currency sign, spaces and comma decimals allowed) become zero-padded keys;
// anything else sorts by its trimmed lowercase text.
internal fun String.sortableTableValue(): String {
    // A successful parse returns from the whole function inside let, so "1 250,5 ₸" becomes 1250.5
    // and then "1250.5" left-padded with zeros to 24 characters.
    trim()
        .replace("\u20b8", "")
        .replace(" ", "")
        .replace(",", ".")
        .toDoubleOrNull()
        ?.let { number ->
            return number.toString().padStart(24, '0')
        }
    // Reached only when the cleaned text is not a number.
    return trim().lowercase()
}

// Sign prefix keeps negative values ahead of positive ones in string ordering.
internal fun Number.tableSortKey(): String {
    val number = toDouble()
    val sign = if (number < 0.0) "0" else "1"
    // For example, -3 gives "0" plus "3.0" padded to 30 characters.
    val magnitude = abs(number).toString().padStart(30, '0')
    return sign + magnitude
}

@Composable
internal fun MessageBox(text: String) {
    val colors = optioColors()
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the theme's secondary text color.
        Text(
            text = text,
            color = colors.textSecondary,
            fontSize = 15.sp
        )
    }
}
