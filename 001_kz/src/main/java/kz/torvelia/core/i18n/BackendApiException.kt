/*
 * Backend failure as an IllegalStateException; the default message is localized from the details
 * as passed, before the code is canonicalized.
 */
package kz.torvelia.core.i18n

class BackendApiException(
    details: BackendErrorDetails,
    message: String = details.localizeBackendError(),
) : IllegalStateException(message) {
    // Stored with the error code normalized to its canonical form
    val details: BackendErrorDetails = details.copy(code = details.canonicalBackendErrorCode())
}
