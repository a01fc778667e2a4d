/*
 * Product input modes. Every mode except mobile search submits input as an exact code.
 */
package kz.torvelia.core.presentation

enum class RetailPosInputMode {
    MOBILE_SEARCH,
    EXACT_CODE,
    DESKTOP_SEARCH,
    ;

    /** Returns the trimmed input as an exact code, or null in mobile search mode or for empty input. */
    fun exactCodeOnSubmit(input: String): String? = input.trim().takeIf { this != MOBILE_SEARCH && it.isNotEmpty() }
}
