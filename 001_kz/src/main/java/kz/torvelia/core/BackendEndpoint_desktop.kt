/*
 * Desktop base URL is production unless the QA system property is "true" (case ignored). In that
 * case the endpoint property must hold a loopback URL, or the call throws.
 */
package kz.torvelia.core

private const val PRODUCTION_BACKEND_BASE_URL = "https://api.backend.example"
private const val DESKTOP_QA_RUNTIME_PROPERTY = "optio.desktop.qa"
private const val DESKTOP_QA_ENDPOINT_PROPERTY = "optio.desktop.qa.endpoint"

fun platformBackendBaseUrl(): String {
    return resolveRequiredLoopbackQaBackend(
        productionUrl = PRODUCTION_BACKEND_BASE_URL,
        isQaRuntime = System.getProperty(DESKTOP_QA_RUNTIME_PROPERTY).toBoolean(),
        override = System.getProperty(DESKTOP_QA_ENDPOINT_PROPERTY),
    )
}
