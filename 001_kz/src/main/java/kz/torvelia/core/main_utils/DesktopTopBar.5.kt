/*
 * Renders a compact account switcher for the desktop top bar, plus small text helpers for account
 * display. AccountSwitcher keeps one local expanded flag. Tapping the header card opens a dropdown
 * of every passed profile, and choosing one closes the menu before handing that profile to the
 * caller's onProfileSwitch. The header and the menu rows read their labels from different profile
 * fields, so the current account's title and its row name can differ. The helpers below regroup
 * phone numbers and filter branch names.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

@Composable
private fun AccountSwitcher(
    currentProfile: UserProfile,
    profiles: List<UserProfile>,
    onProfileSwitch: (UserProfile) -> Unit
) {
    val colors = optioColors()
    // remember keeps the flag across recompositions; without it the menu would close on every
    // redraw. Only the header click sets it true, while dismissal and item selection reset it.
    var expanded by remember { mutableStateOf(false) }
    // Blank company tags are skipped. A profile with companyTag "" and username "anna" shows
    // "anna", and with both null the localized fallback string is used.
    val currentTitle = currentProfile.companyTag?.takeIf { it.isNotBlank() }
        ?: currentProfile.username
        ?: OptioStrings.t(OptioStringKey.MobileAccountFallback)
    // The first non-blank of accessRole, subRole and the role's name is localized. Only when all
    // three are missing does the module's management context label appear.
    val currentRole = currentProfile.accessRole?.takeIf { it.isNotBlank() }?.let(::localizedProfileRole)
        ?: currentProfile.subRole?.takeIf { it.isNotBlank() }?.let(::localizedProfileRole)
        ?: currentProfile.role?.name?.let(::localizedProfileRole)
        ?: localizedManagementContext(currentProfile.module)
    // The Box anchors the dropdown to the header card, so the menu opens beneath it.
    Box {
        Surface(
            modifier = Modifier.widthIn(min = 168.dp, max = 230.dp),
            shape = RoundedCornerShape(14.dp),
            color = colors.cardStrong
        ) {
            TextButton(onClick = { expanded = true }) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The header avatar gets only the initial and no image URL, unlike the menu
                    // rows.
                    Avatar(text = accountInitialFor(currentTitle), size = 34, compact = true)
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            text = currentTitle,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                            color = colors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = currentRole,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.textTertiary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Text("âŒ„", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = colors.card
        ) {
            // Rows follow the list order, and an empty list opens an empty menu. The current
            // profile appears as a row too if the caller includes it.
            profiles.forEach { profile ->
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Avatar(
                                text = accountInitialFor(profile.name),
                                size = 28,
                                compact = true,
                                avatarUrl = profile.avatarUrl
                            )
                            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                Text(
                                    text = profile.name,
                                    color = colors.textPrimary,
                                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // A profile without a role shows an empty second line rather than
                                // a fallback.
                                Text(
                                    text = profile.role?.displayLabelLocalized().orEmpty(),
                                    color = colors.textTertiary,
                                    style = MaterialTheme.typography.labelSmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    },
                    onClick = {
                        expanded = false
                        onProfileSwitch(profile)
                    }
                )
            }
        }
    }
}

/**
 * Both the header and the menu rows take their initials through this wrapper.
 */
private fun accountInitialFor(name: String): String = avatarInitialFor(name)

/**
 * Keeps only digits and drops one leading 7, then regroups the number only if exactly ten digits
 * remain. For example, "+7 (701) 234-56-78" gives 77012345678, then 7012345678, then "+7 701 234
 * 56 78". Any other count, such as the eleven digits of "87012345678", returns the input
 * unchanged.
 */
internal fun formatAccountPhone(phone: String): String {
    val digits = phone.filter { it.isDigit() }.removePrefix("7")
    return if (digits.length == 10) {
        "+7 ${digits.take(3)} ${digits.substring(3, 6)} ${digits.substring(6, 8)} ${digits.substring(8)}"
    } else phone
}

// Значение похоже на сырой UUID, а не на читаемое имя.
private fun looksLikeUuid(s: String): Boolean = s.length >= 32 && s.count { it == '-' } >= 4

/**
 * A name counts only if it is non-blank, not UUID-shaped and not one of the two fixed labels,
 * compared ignoring case. UUID-shaped means at least 32 characters with four or more hyphens, as
 * in a standard 36-character UUID.
 */
private fun isRealBranchName(s: String): Boolean =
    s.isNotBlank() && !looksLikeUuid(s) && !s.equals("Без филиала", ignoreCase = true) &&
        !s.equals("Администрирование", ignoreCase = true)
