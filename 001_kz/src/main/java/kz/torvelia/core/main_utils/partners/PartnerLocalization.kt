/*
 * Text lookups for the partner cards and forms: keyed texts go through OptioStrings, and fixed
 * Russian captions through the same table the partner form fields use.
 */
package kz.torvelia.core.main_utils.partners

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.partners.components.partnerFieldText

internal fun partnerText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun partnerUiText(value: String): String = partnerFieldText(value)

internal fun createPartnerUiText(value: String): String = partnerFieldText(value)
