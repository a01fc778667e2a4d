/*
 * Decides what a network inspector may show. Fixed sets of header names, path prefixes and query
 * keys mark sensitive data. shouldSuppressBody and isSensitiveHeader answer per request, and
 * sanitizedPath rewrites a query string so flagged values become the redacted marker. The object
 * holds only these constant sets, so calls need no order.
 */
package kz.torvelia.core.debug

object NetworkInspectorPolicy {
    const val temporaryMarker = "DEBUG_NETWORK_INSPECTOR_TEMPORARY"
    const val redactedValue = "<redacted>"

    private val sensitiveHeaders = setOf(
        "Authorization",
        "Proxy-Authorization",
        "Cookie",
        "Set-Cookie",
        "X-API-Key",
        "X-Admin-Token",
        "X-Api-Token",
        "OPTIO_ADMIN_TOKEN",
        "OPTIO_DOCS_PASSWORD",
        "apikey",
        "x-supabase-api-key",
        "x-supabase-auth",
    )

    private val sensitivePathPrefixes = setOf(
        "/api/auth/login",
        "/api/auth/2fa",
        "/api/auth/refresh",
        "/api/auth/session",
        "/api/employees",
        "/api/payments",
        "/api/integrations/credentials",
        "/api/uploads",
        "/api/media",
        "/api/admin",
        "/api/docs",
    )

    private val sensitiveQueryKeys = setOf(
        "token",
        "access_token",
        "refresh_token",
        "session",
        "password",
        "pin",
        "code",
        "phone",
        "email",
        "bin",
        "iin",
        "device",
        "installation",
    )

    fun getSensitiveHeaders(): Set<String> = sensitiveHeaders

    fun getSensitivePathPrefixes(): Set<String> = sensitivePathPrefixes

    fun getSensitiveQueryKeys(): Set<String> = sensitiveQueryKeys

    /**
     * The query is dropped and both sides are lowercased before the prefix test, so
     * "/API/Payments/7?x=1" returns true.
     */
    fun shouldSuppressBody(path: String): Boolean {
        val normalized = path.substringBefore('?').lowercase()
        return sensitivePathPrefixes.any { normalized.startsWith(it.lowercase()) }
    }

    /**
     * The match ignores case, so "authorization" matches "Authorization".
     */
    fun isSensitiveHeader(name: String): Boolean = sensitiveHeaders.any {
        it.equals(name, ignoreCase = true)
    }

    fun sanitizedPath(path: String): String {
        val route = path.substringBefore('?')
        // With no '?' the query is empty and the route comes back unchanged.
        val query = path.substringAfter('?', missingDelimiterValue = "")
        if (query.isBlank()) return route
        val sanitizedQuery = query.split('&')
            .filter { it.isNotBlank() }
            .joinToString("&") { pair ->
                val key = pair.substringBefore('=')
                // Any listed word inside the lowercased key triggers redaction, so "user_email=a"
                // becomes "user_email=<redacted>".
                if (sensitiveQueryKeys.any { key.lowercase().contains(it) }) {
                    "$key=$redactedValue"
                } else {
                    pair
                }
            }
        return "$route?$sanitizedQuery"
    }
}
