package kz.torvelia.core.i18n

import kotlin.test.Test
import kotlin.test.assertEquals

class BackendErrorLocalizerTest {
    @Test
    fun signInErrorBodiesMapToTheirUserTexts() {
        val wrongPassword = parseBackendError("""{"code":"INVALID_CREDENTIALS","message":"Invalid phone or password"}""", 401)
        assertEquals("INVALID_CREDENTIALS", wrongPassword.canonicalBackendErrorCode())
        assertEquals(
            "Неверный номер телефона или пароль. Проверьте данные и повторите вход.",
            wrongPassword.localizeBackendError(OptioLanguage.Ru),
        )

        // A non-JSON body keeps only the status, which is enough for the rate limit.
        val throttled = parseBackendError("<html>Too Many Requests</html>", 429)
        assertEquals("TOO_MANY_REQUESTS", throttled.canonicalBackendErrorCode())
        assertEquals("Too many attempts. Wait a moment and try again.", throttled.localizeBackendError(OptioLanguage.En))

        // The billing code wins over the bare 403, which alone would mean "access denied".
        val balance = BackendApiException(parseBackendError("""{"errorCode":"branch_billing_balance_insufficient"}""", 403))
        assertEquals("BRANCH_BILLING_BALANCE_INSUFFICIENT", balance.details.code)
        assertEquals(
            "Giriş için şube bakiyesi yetersiz. Bakiye yüklemesi için işletme sahibine veya yöneticiye başvurun.",
            balance.details.localizeBackendError(OptioLanguage.Tr),
        )
    }
}
