/*
 * Turns backend error responses into localized, user-facing text and stable error codes.
 * parseBackendError reads a response body into BackendErrorDetails. The private kind() then sorts
 * those details into one BackendErrorKind by checking the code, the HTTP status and message
 * substrings in a fixed order. That kind drives three outputs: the message text in one of four
 * languages, the session-expiry check, and a canonical code string. The server's own message is
 * never shown to the user; it only helps choose the kind.
 */
package kz.torvelia.core.i18n

import java.util.Locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Shared parser configuration so every call reuses one Json instance instead of building a new
 * one.
 */
private val backendErrorJson = Json { ignoreUnknownKeys = true }

/**
 * Reads "code", falling back to "errorCode", and "message", falling back to "error", from a
 * top-level JSON object; statusCode is passed through unchanged. Anything that throws while
 * parsing drops to the fallback branch. That includes invalid JSON, a top-level array or string,
 * or a field holding an object or array. A JSON null field gives a null property rather than the
 * text "null", because contentOrNull is used.
 */
fun parseBackendError(body: String, statusCode: Int? = null): BackendErrorDetails {
    // Trimming here means both the JSON parse and the fallback's leading "<" check see the body
    // without surrounding whitespace.
    val trimmed = body.trim()
    return runCatching {
        // The jsonObject accessor throws when the root is not an object, for example the body
        // "[1]". runCatching catches that, so the raw body becomes the message.
        val json = backendErrorJson.parseToJsonElement(trimmed).jsonObject
        // Example: the body {"errorCode":"NOT_FOUND","error":"x"} gives code "NOT_FOUND" and
        // message "x". If both "code" and "errorCode" are present, "code" wins.
        BackendErrorDetails(
            code = json["code"]?.jsonPrimitive?.contentOrNull
                ?: json["errorCode"]?.jsonPrimitive?.contentOrNull,
            message = json["message"]?.jsonPrimitive?.contentOrNull
                ?: json["error"]?.jsonPrimitive?.contentOrNull,
            statusCode = statusCode,
        )
    }.getOrElse {
        // Not a JSON error payload: use the raw body as the message unless it looks like HTML.
        BackendErrorDetails(
            code = null,
            message = trimmed.take(500).takeIf { it.isNotBlank() && !it.startsWith("<") },
            statusCode = statusCode,
        )
    }
}

/**
 * The default language is read from OptioStrings.currentLanguage on each call, so the result
 * follows the language selected at that moment. It is not fixed when the details are built.
 */
fun BackendErrorDetails.localizeBackendError(
    language: OptioLanguage = OptioStrings.currentLanguage,
): String = backendErrorText(kind(), language)

/**
 * Convenience form for callers that hold loose fields rather than parsed details; it wraps them
 * and delegates to the extension above.
 */
fun localizeBackendError(
    code: String? = null,
    message: String? = null,
    statusCode: Int? = null,
    language: OptioLanguage = OptioStrings.currentLanguage,
): String = BackendErrorDetails(code = code, message = message, statusCode = statusCode).localizeBackendError(language)

/**
 * Runs the same classification as the localized text, so a caller deciding to sign the user out
 * agrees with the message shown.
 */
fun BackendErrorDetails.isSessionExpiredBackendError(): Boolean = kind() == BackendErrorKind.SESSION_EXPIRED

/**
 * These three codes are returned exactly as received, with a case-sensitive match. Every other
 * code goes through classification. For example "cashier_shift_not_open" in lower case does not
 * match here, so it goes on to kind() and is returned unchanged only if it ends up UNKNOWN.
 */
fun BackendErrorDetails.canonicalBackendErrorCode(): String? = when (code) {
    "CASHIER_SHIFT_NOT_OPEN",
    "POS_PRICE_CHANGED",
    "POS_PRICE_OVERRIDE_FORBIDDEN" -> code
    else -> canonicalBackendErrorKind()
}

/**
 * Maps each kind to one canonical code, so different inputs collapse to the same string. For
 * example code "RATE_LIMITED", or status 429 with no code, both give "TOO_MANY_REQUESTS". A
 * message "access denied" with no code gives "FORBIDDEN".
 */
private fun BackendErrorDetails.canonicalBackendErrorKind(): String? = when (kind()) {
    BackendErrorKind.INVALID_CREDENTIALS -> "INVALID_CREDENTIALS"
    BackendErrorKind.SESSION_EXPIRED -> "SESSION_EXPIRED"
    // The kind name differs from the code it returns; this code matches the one kind() checks for
    // this kind.
    BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT -> "BRANCH_BILLING_BALANCE_INSUFFICIENT"
    BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND -> "MOBILE_DEVICE_ALREADY_BOUND"
    BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED -> "TOTP_SETUP_APPROVAL_REQUIRED"
    BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED -> "TWO_FACTOR_CHALLENGE_EXPIRED"
    BackendErrorKind.TOO_MANY_ATTEMPTS -> "TOO_MANY_REQUESTS"
    BackendErrorKind.EMPLOYEE_PHONE_EXISTS -> "EMPLOYEE_PHONE_ALREADY_EXISTS"
    BackendErrorKind.EMPLOYEE_DATA_INVALID -> "EMPLOYEE_DATA_INVALID"
    BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE -> "REQUIRED_CHECKLIST_INCOMPLETE"
    BackendErrorKind.REQUIRED_PHOTO_MISSING -> "REQUIRED_PHOTO_MISSING"
    BackendErrorKind.ACCESS_DENIED -> "FORBIDDEN"
    BackendErrorKind.NOT_FOUND -> "NOT_FOUND"
    BackendErrorKind.VALIDATION -> "BAD_REQUEST"
    BackendErrorKind.CONFLICT -> "CONFLICT"
    BackendErrorKind.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
    // Unclassified errors keep whatever code the server sent, which may be null.
    BackendErrorKind.UNKNOWN -> code
}

/**
 * Branches are tested top to bottom and the first match wins, so order decides overlaps. Status
 * 500 with message "not found" is SERVICE_UNAVAILABLE. Status 404 with message "too many requests"
 * is TOO_MANY_ATTEMPTS. The broad "invalid" and "required" checks come near the end, so specific
 * messages such as "invalid phone or password" match their own kind first.
 */
private fun BackendErrorDetails.kind(): BackendErrorKind {
    // Codes are compared in upper case with Locale.ROOT, so "session_expired" matches and the
    // result does not depend on the device locale. A null code becomes the empty string, which
    // matches no code branch.
    val normalizedCode = code.orEmpty().trim().uppercase(Locale.ROOT)
    // Messages are lowercased so the substring checks below, including the Cyrillic one, are
    // case-insensitive.
    val normalizedMessage = message.orEmpty().trim().lowercase(Locale.ROOT)
    return when {
        normalizedCode == "BRANCH_BILLING_BALANCE_INSUFFICIENT" ||
            normalizedMessage.contains("branch billing balance is insufficient") ->
            BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT

        normalizedCode == "INVALID_CREDENTIALS" ||
            normalizedMessage.contains("invalid phone or password") ->
            BackendErrorKind.INVALID_CREDENTIALS

        // A generic UNAUTHORIZED counts as session expiry only when the message mentions "session"
        // or "token". Code "UNAUTHORIZED" with message "bad signature" falls through and, with no
        // matching status, ends as UNKNOWN.
        normalizedCode == "SESSION_EXPIRED" ||
            (normalizedCode == "UNAUTHORIZED" && (normalizedMessage.contains("session") || normalizedMessage.contains("token"))) ||
            normalizedMessage.contains("session not found or expired") ||
            normalizedMessage.contains("session token is missing") ->
            BackendErrorKind.SESSION_EXPIRED

        normalizedCode == "MOBILE_DEVICE_ALREADY_BOUND" ||
            normalizedMessage.contains("mobile_device_already_bound") ||
            normalizedMessage.contains("mobile access is already bound") ->
            BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND

        normalizedCode == "TOTP_SETUP_APPROVAL_REQUIRED" ||
            normalizedMessage.contains("totp setup requires administrator approval") ->
            BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED

        normalizedCode == "TWO_FACTOR_CHALLENGE_EXPIRED" ||
            normalizedMessage.contains("two-factor challenge not found or expired") ||
            normalizedMessage.contains("two-factor challenge expired") ->
            BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED

        // A null statusCode is never in the range, so without a status only the listed codes
        // select this branch. Any 5xx status outranks all the later message checks.
        normalizedCode in setOf("SERVICE_UNAVAILABLE", "INTERNAL_ERROR", "INTERNAL_SERVER_ERROR") ||
            statusCode in 500..599 ->
            BackendErrorKind.SERVICE_UNAVAILABLE

        // The substring "too many" is broad, so any message containing it maps here unless an
        // earlier branch matched.
        normalizedCode == "RATE_LIMITED" ||
            normalizedCode == "TOO_MANY_REQUESTS" ||
            statusCode == 429 ||
            normalizedMessage.contains("too many") ||
            normalizedMessage.contains("слишком много") ->
            BackendErrorKind.TOO_MANY_ATTEMPTS

        normalizedCode == "EMPLOYEE_PHONE_ALREADY_EXISTS" ||
            normalizedMessage.contains("user with this phone already exists") ->
            BackendErrorKind.EMPLOYEE_PHONE_EXISTS

        // A message containing both "password" and "employee" lands here rather than in VALIDATION
        // below. An "invalid" message without those words reaches VALIDATION instead.
        normalizedCode == "EMPLOYEE_DATA_INVALID" ||
            normalizedMessage.contains("employee request is invalid") ||
            normalizedMessage.contains("phone must contain") ||
            (normalizedMessage.contains("password") && normalizedMessage.contains("employee")) ->
            BackendErrorKind.EMPLOYEE_DATA_INVALID

        normalizedCode == "REQUIRED_CHECKLIST_INCOMPLETE" ||
            normalizedMessage.contains("required_checklist_incomplete") ->
            BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE

        normalizedCode == "REQUIRED_PHOTO_MISSING" ||
            normalizedMessage.contains("required_photo_missing") ->
            BackendErrorKind.REQUIRED_PHOTO_MISSING

        // Status 403 is enough on its own. A 403 whose message says "not found" is still
        // ACCESS_DENIED, because this branch comes first.
        normalizedCode == "FORBIDDEN" ||
            statusCode == 403 ||
            normalizedMessage.contains("not allowed") ||
            normalizedMessage.contains("access denied") ||
            normalizedMessage.contains("permission required") ->
            BackendErrorKind.ACCESS_DENIED

        // Status 404 or any message containing "not found" lands here. Earlier specific phrases,
        // such as "session not found or expired", are caught first.
        normalizedCode == "NOT_FOUND" ||
            statusCode == 404 ||
            normalizedMessage.contains("not found") ->
            BackendErrorKind.NOT_FOUND

        // This is a catch-all for input errors. Any leftover message containing "invalid" or
        // "required" maps here even with no status, for example "field required" with statusCode
        // null.
        normalizedCode == "BAD_REQUEST" ||
            statusCode == 400 ||
            normalizedMessage.contains("invalid") ||
            normalizedMessage.contains("required") ->
            BackendErrorKind.VALIDATION

        // CONFLICT has no message check. A 409 whose message contains "invalid" is classified as
        // VALIDATION by the branch above.
        normalizedCode == "CONFLICT" ||
            statusCode == 409 ->
            BackendErrorKind.CONFLICT

        else -> BackendErrorKind.UNKNOWN
    }
}

/**
 * Both levels of when have no else branch, so adding a language or a kind stops compilation until
 * every table has a text for it.
 */
private fun backendErrorText(kind: BackendErrorKind, language: OptioLanguage): String = when (language) {
    OptioLanguage.Kk -> when (kind) {
        BackendErrorKind.INVALID_CREDENTIALS -> "Телефон нөмірі немесе құпиясөз қате. Деректерді тексеріп, қайта кіріңіз."
        BackendErrorKind.SESSION_EXPIRED -> "Сеанс аяқталды. Аккаунтқа қайта кіріңіз."
        BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT -> "Кіру үшін филиал балансында қаражат жеткіліксіз. Балансты толықтыру үшін иесіне немесе әкімшіге хабарласыңыз."
        BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND -> "Аккаунт басқа телефонға тіркелген. Ескі құрылғыны ажырату үшін иесіне немесе әкімшіге хабарласыңыз."
        BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED -> "Кіру үшін екі факторлы қорғауды қосу керек. Optio иесіне немесе әкімшісіне хабарласыңыз."
        BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED -> "Растау сұрауының мерзімі аяқталды. Жаңа сұрау алу үшін қайта кіріңіз."
        BackendErrorKind.TOO_MANY_ATTEMPTS -> "Әрекет тым көп жасалды. Біраз күтіп, қайталап көріңіз."
        BackendErrorKind.EMPLOYEE_PHONE_EXISTS -> "Бұл телефон нөмірі бар қызметкер бұрыннан тіркелген."
        BackendErrorKind.EMPLOYEE_DATA_INVALID -> "Қызметкердің аты-жөнін, телефон нөмірін, лауазымын және уақытша құпиясөзін тексеріңіз."
        BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE -> "Сапарды аяқтамас бұрын міндетті чек-парақты толтырыңыз."
        BackendErrorKind.REQUIRED_PHOTO_MISSING -> "Сапарды аяқтамас бұрын міндетті фотосуретті қосыңыз."
        BackendErrorKind.ACCESS_DENIED -> "Бұл әрекетке рұқсатыңыз жоқ. Таңдалған филиал мен құқықтарыңызды тексеріңіз."
        BackendErrorKind.NOT_FOUND -> "Деректер табылмады немесе қолжетімсіз. Экранды жаңартып, қайталап көріңіз."
        BackendErrorKind.VALIDATION -> "Енгізілген деректерді тексеріп, әрекетті қайталаңыз."
        BackendErrorKind.CONFLICT -> "Деректер өзгеріп кеткен. Экранды жаңартып, әрекетті қайталаңыз."
        BackendErrorKind.SERVICE_UNAVAILABLE -> "Қызмет уақытша қолжетімсіз. Кейінірек қайталап көріңіз."
        // Used for anything unclassified, including a null code and message with no status, so it
        // points the user to their connection as the likely cause.
        BackendErrorKind.UNKNOWN -> "Әрекетті орындау мүмкін болмады. Интернетті тексеріп, қайталап көріңіз."
    }

    OptioLanguage.Ru -> when (kind) {
        BackendErrorKind.INVALID_CREDENTIALS -> "Неверный номер телефона или пароль. Проверьте данные и повторите вход."
        BackendErrorKind.SESSION_EXPIRED -> "Сессия истекла. Войдите в аккаунт заново."
        BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT -> "На балансе филиала недостаточно средств для входа. Попросите владельца или администратора пополнить баланс."
        BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND -> "Аккаунт уже привязан к другому телефону. Попросите владельца или администратора отвязать старое устройство."
        BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED -> "Для входа нужно подключить двухфакторную защиту. Обратитесь к владельцу или администратору Optio."
        BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED -> "Срок подтверждения истёк. Закройте сообщение и снова нажмите «Войти», чтобы получить новый запрос."
        BackendErrorKind.TOO_MANY_ATTEMPTS -> "Слишком много попыток. Подождите немного и повторите действие."
        BackendErrorKind.EMPLOYEE_PHONE_EXISTS -> "Сотрудник с таким номером телефона уже существует."
        BackendErrorKind.EMPLOYEE_DATA_INVALID -> "Проверьте ФИО, номер телефона, должность и временный пароль сотрудника."
        BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE -> "Заполните обязательный чек-лист перед завершением визита."
        BackendErrorKind.REQUIRED_PHOTO_MISSING -> "Добавьте обязательное фото перед завершением визита."
        BackendErrorKind.ACCESS_DENIED -> "У вас нет доступа для этого действия. Проверьте выбранный филиал и свои права."
        BackendErrorKind.NOT_FOUND -> "Данные не найдены или недоступны. Обновите экран и повторите действие."
        BackendErrorKind.VALIDATION -> "Проверьте введённые данные и повторите действие."
        BackendErrorKind.CONFLICT -> "Данные уже изменились. Обновите экран и повторите действие."
        BackendErrorKind.SERVICE_UNAVAILABLE -> "Сервис временно недоступен. Попробуйте ещё раз позже."
        BackendErrorKind.UNKNOWN -> "Не удалось выполнить действие. Проверьте интернет и повторите попытку."
    }

    OptioLanguage.En -> when (kind) {
        BackendErrorKind.INVALID_CREDENTIALS -> "The phone number or password is incorrect. Check the details and try again."
        BackendErrorKind.SESSION_EXPIRED -> "Your session has expired. Sign in again."
        BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT -> "The branch balance is insufficient for sign-in. Ask the owner or administrator to top it up."
        BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND -> "The account is linked to another phone. Ask the owner or administrator to unlink the old device."
        BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED -> "Two-factor protection is required for sign-in. Contact the owner or an Optio administrator."
        BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED -> "The verification request has expired. Sign in again to request a new one."
        BackendErrorKind.TOO_MANY_ATTEMPTS -> "Too many attempts. Wait a moment and try again."
        BackendErrorKind.EMPLOYEE_PHONE_EXISTS -> "An employee with this phone number already exists."
        BackendErrorKind.EMPLOYEE_DATA_INVALID -> "Check the employee name, phone number, position, and temporary password."
        BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE -> "Complete the required checklist before finishing the visit."
        BackendErrorKind.REQUIRED_PHOTO_MISSING -> "Add the required photo before finishing the visit."
        BackendErrorKind.ACCESS_DENIED -> "You do not have access to this action. Check the selected branch and your permissions."
        BackendErrorKind.NOT_FOUND -> "The data was not found or is unavailable. Refresh and try again."
        BackendErrorKind.VALIDATION -> "Check the entered data and try again."
        BackendErrorKind.CONFLICT -> "The data has changed. Refresh and try again."
        BackendErrorKind.SERVICE_UNAVAILABLE -> "The service is temporarily unavailable. Try again later."
        BackendErrorKind.UNKNOWN -> "The action could not be completed. Check your connection and try again."
    }

    OptioLanguage.Tr -> when (kind) {
        BackendErrorKind.INVALID_CREDENTIALS -> "Telefon numarası veya şifre yanlış. Bilgileri kontrol edip tekrar deneyin."
        BackendErrorKind.SESSION_EXPIRED -> "Oturumunuzun süresi doldu. Tekrar giriş yapın."
        BackendErrorKind.BRANCH_BALANCE_INSUFFICIENT -> "Giriş için şube bakiyesi yetersiz. Bakiye yüklemesi için işletme sahibine veya yöneticiye başvurun."
        BackendErrorKind.MOBILE_DEVICE_ALREADY_BOUND -> "Hesap başka bir telefona bağlı. Eski cihazın bağlantısını kaldırması için işletme sahibine veya yöneticiye başvurun."
        BackendErrorKind.TWO_FACTOR_APPROVAL_REQUIRED -> "Giriş için iki faktörlü koruma gereklidir. İşletme sahibine veya Optio yöneticisine başvurun."
        BackendErrorKind.TWO_FACTOR_CHALLENGE_EXPIRED -> "Doğrulama isteğinin süresi doldu. Yeni bir istek almak için tekrar giriş yapın."
        BackendErrorKind.TOO_MANY_ATTEMPTS -> "Çok fazla deneme yapıldı. Biraz bekleyip tekrar deneyin."
        BackendErrorKind.EMPLOYEE_PHONE_EXISTS -> "Bu telefon numarasına sahip bir çalışan zaten var."
        BackendErrorKind.EMPLOYEE_DATA_INVALID -> "Çalışanın adını, telefon numarasını, görevini ve geçici şifresini kontrol edin."
        BackendErrorKind.REQUIRED_CHECKLIST_INCOMPLETE -> "Ziyareti tamamlamadan önce zorunlu kontrol listesini doldurun."
        BackendErrorKind.REQUIRED_PHOTO_MISSING -> "Ziyareti tamamlamadan önce zorunlu fotoğrafı ekleyin."
        BackendErrorKind.ACCESS_DENIED -> "Bu işlem için yetkiniz yok. Seçili şubeyi ve izinlerinizi kontrol edin."
        BackendErrorKind.NOT_FOUND -> "Veri bulunamadı veya kullanılamıyor. Ekranı yenileyip tekrar deneyin."
        BackendErrorKind.VALIDATION -> "Girilen bilgileri kontrol edip tekrar deneyin."
        BackendErrorKind.CONFLICT -> "Veriler değişti. Ekranı yenileyip tekrar deneyin."
        BackendErrorKind.SERVICE_UNAVAILABLE -> "Hizmet geçici olarak kullanılamıyor. Daha sonra tekrar deneyin."
        BackendErrorKind.UNKNOWN -> "İşlem tamamlanamadı. İnternet bağlantınızı kontrol edip tekrar deneyin."
    }
}
