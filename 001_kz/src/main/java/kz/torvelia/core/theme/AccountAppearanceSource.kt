/*
 * Defines how appearance settings stored on a user account are read and how updates to them are
 * written.
 */
package kz.torvelia.core.theme

import kz.torvelia.core.appearance.AccountAppearance
import kz.torvelia.core.appearance.UpdateAccountAppearance

/** Source of the appearance settings owned by one user account. */
interface AccountAppearanceSource {
  suspend fun read(): AccountAppearance?

  suspend fun update(request: UpdateAccountAppearance): AppearanceWrite
}
