/*
 * Turns raw error text from admin operations into a short localized message for the console. The
 * Throwable overload reduces the error to its message and passes it to the String overload. That
 * overload flattens and lowercases the text, then tests it against ordered keyword categories:
 * configuration, access, not found, rate limit, timeout, connection and server failure. Text that
 * matches no category is shown unchanged only when it has no sensitive or technical markers, is
 * short and contains Cyrillic. Everything else becomes the fallback.
 */
package kz.torvelia.core.main_utils.admin

import kz.torvelia.core.i18n.localizedUiText

/**
 * A null error, or one whose message is null, becomes an empty string, which the String overload
 * maps to the fallback.
 */
fun consoleOperationErrorMessage(error: Throwable?, fallback: String = localizedUiText("Операция не выполнена", "Операция орындалмады", "Operation failed", "İşlem tamamlanamadı")): String =
    consoleOperationErrorMessage(error?.message.orEmpty(), fallback)

/**
 * The default fallback is built by localizedUiText on each call that omits it.
 */
fun consoleOperationErrorMessage(details: String, fallback: String = localizedUiText("Операция не выполнена", "Операция орындалмады", "Operation failed", "İşlem tamamlanamadı")): String {
    // Line breaks become spaces so multi-line server bodies show on one line; this original-case
    // text is what gets returned when passed through.
    val cleaned = details.replace('\n', ' ').replace('\r', ' ').trim()
    // This lowercased copy is used only for matching, so a check like "http 401" also catches
    // "HTTP 401".
    val normalized = cleaned.lowercase()
    val sensitiveMarkers = listOf("password", "пароль", "token", "токен", "secret", "секрет", "credential", "authorization", "bearer", "api-key", "api_key", "x-api-token")
    val technicalMarkers = listOf(
        "sqlexception", "sqlstate", "postgres", "jdbc:", "database host", "db.internal", "stack trace",
        "exception at", "java.", "io.ktor", "<html", "expected response body", "unexpected json token",
    )
    // Branches are tested top to bottom and the first match wins. For example, "HTTP 503: read
    // timed out" gives the timeout message, not the server-unavailable one.
    return when {
        normalized.isBlank() -> fallback
        normalized.contains("admin api is not configured") -> localizedUiText(
            "Административный доступ не настроен на backend",
            "Backend жүйесінде әкімшілік қолжетімділік бапталмаған",
            "Administrative access is not configured on the backend",
            "Backend üzerinde yönetici erişimi yapılandırılmamış",
        )
        normalized.contains("admin access is required") || normalized.contains("unauthorized") ||
            normalized.contains("forbidden") || normalized.contains("http 401") || normalized.contains("http 403") -> localizedUiText(
            "Доступ отклонён. Проверьте административную сессию",
            "Қолжетімділік қабылданбады. Әкімшілік сессияны тексеріңіз",
            "Access denied. Check the administrative session",
            "Erişim reddedildi. Yönetici oturumunu kontrol edin",
        )
        normalized.contains("not found") || normalized.contains("http 404") -> localizedUiText(
            "Запрошенная функция отсутствует на текущей версии backend",
            "Сұралған функция backend жүйесінің ағымдағы нұсқасында жоқ",
            "The requested feature is unavailable in this backend version",
            "İstenen özellik bu backend sürümünde yok",
        )
        normalized.contains("too many") || normalized.contains("http 429") -> localizedUiText(
            "Слишком много запросов. Подождите и повторите операцию",
            "Сұраулар тым көп. Күтіп, әрекетті қайталаңыз",
            "Too many requests. Wait and try again",
            "Çok fazla istek var. Bekleyip yeniden deneyin",
        )
        normalized.contains("timeout") || normalized.contains("timed out") -> localizedUiText(
            "Backend не ответил вовремя. Данные не изменены; повторите операцию",
            "Backend уақытында жауап бермеді. Деректер өзгерген жоқ; әрекетті қайталаңыз",
            "Backend did not respond in time. Data was not changed; try again",
            "Backend zamanında yanıt vermedi. Veri değiştirilmedi; yeniden deneyin",
        )
        normalized.contains("connection refused") || normalized.contains("failed to connect") ||
            normalized.contains("connectexception") || normalized.contains("unresolvedaddress") -> localizedUiText(
            "Не удалось подключиться к backend. Проверьте адрес и доступность сервера",
            "Backend жүйесіне қосылу мүмкін болмады. Мекенжай мен сервер қолжетімділігін тексеріңіз",
            "Could not connect to the backend. Check the address and server availability",
            "Backend bağlantısı kurulamadı. Adresi ve sunucu erişimini kontrol edin",
        )
        // Matches "http 5" followed by any two digits, so "http 500", "http 502" and "http 503"
        // all land here.
        Regex("http 5\\d\\d").containsMatchIn(normalized) || normalized.contains("internal server error") ||
            normalized.contains("bad gateway") || normalized.contains("service unavailable") -> localizedUiText(
            "Backend временно недоступен. Данные не изменены; повторите позже",
            "Backend уақытша қолжетімсіз. Деректер өзгерген жоқ; кейінірек қайталаңыз",
            "Backend is temporarily unavailable. Data was not changed; try later",
            "Backend geçici olarak kullanılamıyor. Veri değiştirilmedi; daha sonra deneyin",
        )

        // Sensitive markers are checked only after the status categories, so "http 401 invalid
        // token" still yields the access-denied text. Otherwise such text never reaches the
        // screen. Ё and ё are tested separately because they lie outside the А..я range.
        sensitiveMarkers.any(normalized::contains) -> fallback
        // Only short, non-technical messages containing Cyrillic text are shown as-is
        technicalMarkers.none(normalized::contains) && cleaned.length <= 240 &&
            cleaned.any { it in 'А'..'я' || it == 'Ё' || it == 'ё' } -> cleaned

        else -> fallback
    }
}
