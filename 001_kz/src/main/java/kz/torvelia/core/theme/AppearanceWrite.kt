/*
 * Pairs a written account appearance, which may be null, with a conflict flag.
 */
package kz.torvelia.core.theme

import kz.torvelia.core.appearance.AccountAppearance

data class AppearanceWrite(
    val appearance: AccountAppearance?,
    val conflicted: Boolean,
)
