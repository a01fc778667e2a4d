/*
 * The four UI languages localizedUiText chooses templates among.
 */
package kz.torvelia.core.i18n

enum class OptioLanguage {
    Kk,
    Ru,
    En,
    Tr,
}
