/*
 * Renders one audit log entry as children of a flow row: a decorative icon, a flexible text column
 * with the action and its context line, and an end-aligned column with timestamp and result. The
 * caller decides success, and this code only maps it to a colour.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.AdminAuditLogEntryDto
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.theme.OptioThemeColors

// Content of a single audit event row: icon, action with actor/organization/branch, and time with result.
@Composable
internal fun FlowRowScope.AuditEventRowContent(
    colors: OptioThemeColors,
    entry: AdminAuditLogEntryDto,
    success: Boolean
) {
    // With a null contentDescription, accessibility services skip the icon and the action text
    // carries the meaning.
    Icon(imageVector = Icons.Default.Description, contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.accent)
    // weight needs the FlowRowScope receiver, so this column takes the leftover row width, while
    // the 220.dp minimum can make the row wrap the time column on narrow screens.
    Column(modifier = Modifier.weight(1.0f).widthIn(min = 220.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(text = entry.action, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The branch segment is appended only when branchName has non-whitespace characters,
        // giving "actor • org" or "actor • org • branch", cut with an ellipsis to one line.
        Text(text = entry.actorName + " \u2022 " + entry.organizationName + (if (entry.branchName.isNotBlank()) " \u2022 " + entry.branchName else ""), color = colors.textSecondary, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        Text(text = formatPlatformDateTime(entry.createdAt), color = colors.textSecondary, fontSize = 11.sp)
        // Colour follows the success flag, not the text of entry.result.
        Text(text = entry.result, color = if (success) colors.success else colors.danger, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
