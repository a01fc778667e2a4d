/*
 * The admin console's colour names, each one role of the current Optio palette.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.Composable
import kz.torvelia.core.theme.optioColors

/**
 * Each function reads optioColors() when it is called, so it works only inside a composable and
 * follows whatever palette the current theme supplies. Changing a role here recolours every admin
 * element that uses it.
 */
@Composable fun adminTextPrimary() = optioColors().textPrimary
@Composable fun adminTextSecondary() = optioColors().textSecondary
@Composable fun adminTextMuted() = optioColors().textMuted
@Composable fun adminAccent() = optioColors().accent
@Composable fun adminDanger() = optioColors().danger
@Composable fun adminSuccess() = optioColors().success
@Composable fun adminCard() = optioColors().card
@Composable fun adminCardStrong() = optioColors().cardStrong
@Composable fun adminBorder() = optioColors().border
