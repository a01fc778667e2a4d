/*
 * Holds one serializable command whose fields are all nullable and default to null, so a payload
 * may carry any subset of them.
 */
package kz.torvelia.core.dms

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, keys missing from input decode to these null defaults.
 */
@Serializable
data class DmsCommand(
    val partnerId: String? = null,
    val buyerId: String? = null,
    val code: String? = null,
    val region: String? = null,
    val territory: String? = null,
    val month: String? = null,
    val productId: String? = null,
    val offeredProductId: String? = null,
    val mappingId: String? = null,
    val scopes: List<String>? = null,
    val targetTenge: Long? = null,
)
