/*
 * Serializable marker of a partner's primary-sales data; no screen reads its fields.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

@Serializable
class DmsPrimary
