/*
 * Keeps the app's current interface language as Compose-observable state and maps between language
 * codes and the OptioLanguage values. It loads and saves the chosen code through
 * OptioLanguagePreferenceStore. It reconciles the local choice with a profile language using
 * pending markers, each stored under a scope key. Localized text getters read the language each
 * time they are called. initializePersistence should run before the UI reads the language, or the
 * default Ru is shown.
 */
package kz.torvelia.core.i18n

import androidx.compose.runtime.mutableStateOf

object OptioStrings {
    /**
     * Backed by mutableStateOf so that composables reading currentLanguage recompose when it
     * changes. The value is Ru until a persisted code is loaded.
     */
    private val currentLanguageState = mutableStateOf(OptioLanguage.Ru)

    var currentLanguage: OptioLanguage
        get() = currentLanguageState.value
        /**
         * The setter is internal, so code outside the module changes the language through
         * setLanguage, which also persists it.
         */
        internal set(value) {
            currentLanguageState.value = value
        }

    val supportedLanguages = listOf(
        OptioLanguage.Kk,
        OptioLanguage.Ru,
        OptioLanguage.En,
        OptioLanguage.Tr
    )

    fun initializePersistence() {
        initializePersistence(load = OptioLoadLanguageFunction(OptioLanguagePreferenceStore))
    }

    /**
     * If load returns null, the current language is kept. Any non-null string is parsed, so an
     * unrecognised stored value becomes Ru.
     */
    internal fun initializePersistence(load: () -> String?) {
        load()?.let { persisted ->
            currentLanguage = parseLanguage(persisted)
        }
    }

    fun setLanguage(code: String) {
        setLanguage(code = code, persist = OptioSaveLanguageFunction(OptioLanguagePreferenceStore))
    }

    /**
     * State is written only when the language actually changes, but persist always runs. Example:
     * "kaz" is trimmed and uppercased to "KAZ", which maps to Kk and is saved as "KZ"; on the next
     * load, parseLanguage maps "KZ" back to Kk.
     */
    internal fun setLanguage(code: String, persist: (String) -> Unit) {
        val next = parseLanguage(code)
        if (currentLanguage != next) {
            currentLanguage = next
        }
        persist(displayCode(next))
    }

    /**
     * Null, blank or unrecognised codes fall back to Ru, the same as the initial state.
     */
    private fun parseLanguage(code: String?): OptioLanguage = when (code?.trim()?.uppercase()) {
        "KK", "KZ", "KAZ", "ҚАЗ" -> OptioLanguage.Kk
        "RU" -> OptioLanguage.Ru
        "EN", "ENG" -> OptioLanguage.En
        "TR", "TUR" -> OptioLanguage.Tr
        else -> OptioLanguage.Ru
    }

    fun displayCode(language: OptioLanguage = currentLanguage): String = when (language) {
        OptioLanguage.Kk -> "KZ"
        OptioLanguage.Ru -> "RU"
        OptioLanguage.En -> "EN"
        OptioLanguage.Tr -> "TR"
    }

    /**
     * Differs from displayCode only for Kazakh, giving "KK" instead of "KZ".
     */
    fun preferenceCode(language: OptioLanguage = currentLanguage): String = when (language) {
        OptioLanguage.Kk -> "KK"
        OptioLanguage.Ru -> "RU"
        OptioLanguage.En -> "EN"
        OptioLanguage.Tr -> "TR"
    }

    /**
     * Blank/null scope means "no trusted profile context"; the locally persisted language stays untouched.
     */
    fun applyProfileLanguagePreference(
        profileCode: String?,
        scopeKey: String?,
        localOnly: Boolean
    ) {
        // With localOnly set or no scope, this returns at once and leaves the language unchanged.
        if (localOnly || scopeKey.isNullOrBlank()) {
            return
        }
        // A pending marker for this scope takes priority over the profile's code, so a local
        // choice still waiting to be sent is not overwritten. If neither yields a code, nothing
        // changes.
        val selectedCode = pendingProfileLanguage(scopeKey) ?: canonicalProfileLanguageCode(profileCode)
            ?: return
        setLanguage(selectedCode)
    }

    /** Returns a canonical PATCH code for a confirmed different profile language and marks it as pending. */
    fun prepareProfileLanguagePatch(
        currentProfileCode: String?,
        scopeKey: String?,
        localOnly: Boolean
    ): String? {
        if (localOnly || scopeKey.isNullOrBlank()) {
            return null
        }
        val currentCode = canonicalProfileLanguageCode(currentProfileCode)
        val local = preferenceCode()
        // Example: profile "RU" with local Kk gives "KK", which differs. The marker is saved and
        // "KK" is returned. If saving the marker fails, takeIf returns null, so no patch code is
        // handed out without a marker.
        return if (currentCode == local) {
            null
        } else {
            local.takeIf { markPendingProfileLanguage(scopeKey, it) }
        }
    }

    /**
     * Passes the stored marker through canonicalProfileLanguageCode, so callers compare codes in
     * the same form that prepareProfileLanguagePatch uses.
     */
    internal fun pendingProfileLanguage(scopeKey: String?): String? {
        if (scopeKey.isNullOrBlank()) return null
        return canonicalProfileLanguageCode(
            OptioLanguagePreferenceStore.loadPendingProfileLanguage(scopeKey)
        )
    }

    /** Returns false on scope/code/storage problems. */
    internal fun markPendingProfileLanguage(scopeKey: String?, code: String): Boolean {
        if (scopeKey.isNullOrBlank()) return false
        val canonicalCode = canonicalProfileLanguageCode(code) ?: return false
        return OptioLanguagePreferenceStore.savePendingProfileLanguage(scopeKey, canonicalCode)
    }

    /**
     * A blank scope, or a code that does not canonicalize, returns false without calling the
     * store.
     */
    internal fun clearPendingProfileLanguage(scopeKey: String?, expectedCode: String): Boolean {
        if (scopeKey.isNullOrBlank()) return false
        val canonicalExpected = canonicalProfileLanguageCode(expectedCode) ?: return false
        return OptioLanguagePreferenceStore.clearPendingProfileLanguage(scopeKey, canonicalExpected)
    }

    /** Text of a key in the current language; a key without a table row shows its name split into words. */
    fun t(key: OptioStringKey): String =
        optioStringTexts[key]?.let { (en, ru, kk, tr) -> t(en, ru, kk, tr) }
            ?: key.name.replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), " ").lowercase().replaceFirstChar(Char::uppercase)

    /** Picks one of the four variants, given in the order en, ru, kk, tr. */
    fun t(en: String, ru: String, kk: String, tr: String): String = when (currentLanguage) {
        OptioLanguage.Kk -> kk
        OptioLanguage.Ru -> ru
        OptioLanguage.En -> en
        OptioLanguage.Tr -> tr
    }

    /** Fills the key's %s placeholders with args in order. */
    fun fmt(key: OptioStringKey, vararg args: Any): String = t(key).format(*args)

    /** Order status codes get their localized name; any other value is shown as written. */
    fun displayStatus(status: String): String = when (status.trim().uppercase()) {
        "NEW" -> t(OptioStringKey.OrderStatusNew)
        "SENT" -> t(OptioStringKey.OrderStatusSent)
        "QUEUED", "PENDING", "SYNCING" -> t(OptioStringKey.OrderStatusQueued)
        "FAILED", "ERROR" -> t(OptioStringKey.OrderStatusSyncError)
        else -> status
    }

    /** Payment method codes get their localized name; any other value is shown as written. */
    fun displayPaymentMethod(method: String): String = when (method.trim().uppercase()) {
        "CASH" -> t("Cash", "Наличные", "Қолма-қол", "Nakit")
        "CARD" -> t("Card", "Карта", "Карта", "Kart")
        "KASPI", "KASPI_QR", "QR", "KASPI.QR" -> t("Kaspi QR", "Kaspi QR", "Kaspi QR", "Kaspi QR")
        "TRANSFER", "BANK_TRANSFER" -> t("Bank transfer", "Перевод", "Аударым", "Havale")
        else -> method
    }

    /** A blank name shows the default manager text; words are joined by single spaces. */
    fun displayFullName(name: String): String =
        name.trim().split(Regex("\\s+")).joinToString(" ").ifBlank { t(OptioStringKey.OrderDefaultManager) }

    fun displayName(language: OptioLanguage): String = when (language) {
        OptioLanguage.Kk -> "Қазақша"
        OptioLanguage.Ru -> "Русский"
        OptioLanguage.En -> "English"
        OptioLanguage.Tr -> "Türkçe"
    }

    /**
     * Each text getter is evaluated on every access, so it follows a language switch without being
     * cached.
     */
    val languageSettingsTitle: String
        get() = t(
            en = "Choose app language",
            ru = "Выберите язык интерфейса",
            kk = "Қолданба тілін таңдаңыз",
            tr = "Uygulama dilini seçin"
        )

    val splashTitle: String
        get() = t(
            en = "Welcome!\nOpto is an app that unites people for shared activities.\nFind meetups near you and create new events that match your interests.",
            ru = "Добро пожаловать!\nOpto — это приложение для объединения людей в активности.\nНаходите встречи рядом и создавайте новые события по интересам.",
            kk = "Сәлем!\nOpto — адамдарды бірлескен активтерге біріктіретін қосымша.\nЖақын жердегі кездесулерді табыңыз және қызығушылыққа сай жаңа іс-шаралар жасаңыз.",
            tr = "Hoş geldiniz!\nOpto, insanları ortak etkinliklerde bir araya getiren bir uygulamadır.\nYakındaki buluşmaları bulun ve ilgi alanlarınıza uygun yeni etkinlikler oluşturun."
        )

    val splashSkipLabel: String
        get() = t("SKIP", "ПРОПУСТИТЬ", "ӨТКІЗІП ЖІБЕРУ", "ATLA")
}

fun optioString(key: OptioStringKey): String = OptioStrings.t(key)
