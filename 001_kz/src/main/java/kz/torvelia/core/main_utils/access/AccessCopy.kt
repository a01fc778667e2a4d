/*
 * Bundles three text variants, kk, en and tr, into one value.
 */
package kz.torvelia.core.main_utils.access

internal data class AccessCopy(
    val kk: String,
    val en: String,
    val tr: String
)
