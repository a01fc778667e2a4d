/*
 * Serializable partner record grouping identity, status, scopes, offers and mappings with optional
 * nested and numeric fields.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/**
 * Omitted nullable fields decode as null, but the lists have no default and must be present.
 */
@Serializable
data class DmsPartner(
    val id: String,
    val name: String,
    val status: String,
    val region: String,
    val territory: String,
    val scopes: List<String>,
    val primary: DmsPrimary? = null,
    val publication: DmsPublication? = null,
    val targetTenge: Long? = null,
    val offers: List<DmsOption>,
    val mappings: List<DmsMapping>,
    val attainmentPercent: Double? = null,
    val rank: Int? = null,
)
