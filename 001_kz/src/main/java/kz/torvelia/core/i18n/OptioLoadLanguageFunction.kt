/*
 * Exposes the store's saved language code as a function that takes no arguments and returns it.
 */
package kz.torvelia.core.i18n

internal class OptioLoadLanguageFunction(
    private val store: OptioLanguagePreferenceStore,
) : () -> String? {
    override fun invoke(): String? = store.loadLanguage()
}
