/*
 * Wraps the store's language saving as a function that takes the language code and returns
 * nothing.
 */
package kz.torvelia.core.i18n

internal class OptioSaveLanguageFunction(
    private val store: OptioLanguagePreferenceStore,
) : (String) -> Unit {
    override fun invoke(languageCode: String) {
        store.saveLanguage(languageCode)
    }
}
