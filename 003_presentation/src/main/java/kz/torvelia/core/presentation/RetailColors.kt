/*
 * The retail screens' colour names, each one role of the current Optio palette; the button
 * colours put the palette's on-accent text on a filled accent or success button.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import kz.torvelia.core.theme.optioColors

@Composable fun retailTextPrimary() = optioColors().textPrimary
@Composable fun retailTextSecondary() = optioColors().textSecondary
@Composable fun retailTextMuted() = optioColors().textMuted
@Composable fun retailDanger() = optioColors().danger
@Composable fun retailSuccess() = optioColors().success
@Composable fun retailAccent() = optioColors().accent
@Composable fun retailDividerColor() = optioColors().border
@Composable fun retailCardContainer() = optioColors().card
@Composable fun retailPrimaryButtonColors() = optioColors().let { ButtonDefaults.buttonColors(containerColor = it.accent, contentColor = it.onAction) }
@Composable fun retailSuccessButtonColors() = optioColors().let { ButtonDefaults.buttonColors(containerColor = it.success, contentColor = it.onAction) }
