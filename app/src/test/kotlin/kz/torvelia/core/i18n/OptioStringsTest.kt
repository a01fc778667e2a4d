/*
 * Sets the four language codes in turn and reads one key's text, checking RU, KZ, EN and TR in
 * order. The after-step restores Russian.
 */
package kz.torvelia.core.i18n

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class OptioStringsTest {
    @AfterTest
    fun restoreDefault() = OptioStrings.setLanguage("RU") {}

    @Test
    fun switchingLanguageSwitchesKeyTexts() {
        val texts = listOf("RU", "KZ", "EN", "TR").map { code ->
            OptioStrings.setLanguage(code) {}
            OptioStrings.t(OptioStringKey.OrderCartTitle)
        }
        assertEquals(listOf("Корзина", "Себет", "Cart", "Sepet"), texts)
    }
}
